/*
 * Receives a data source's notices that its cells or its columns changed.
 */
package eu.prideno.common.sdb.grids;

public interface DataClient { 
	  public void dataChanged(); 
	  public void modelChanged(); 
}
