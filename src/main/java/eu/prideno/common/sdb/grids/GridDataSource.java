/*
 * Operations a grid uses on a table of string cells addressed by column and row index: reading,
 * sorting, filtering and column summaries, while getValue reads from the row chosen by
 * setRowIndex.
 */
package eu.prideno.common.sdb.grids;

public interface GridDataSource {
	
	public enum SortOrder {  
		Ascending, 
		Descending
	}    	
	
	public int getRowCount(); 
	public String getData(int columnIndex, int rowIndex);
	public int getColumnCount(); 
	public ColumnInfo getColumnInfo(int index); 
	public ColumnInfo getColumnInfo(String columnName); 
	public void addClient(DataClient dataClient);  
	
	public void sort(int columnIndex, SortOrder order); 
	public void filter(String regex); 
	public void filter(String[] regex); 
	public boolean isEmpty(); 
	public String getSummary(int columnIndex);
	public String getValue(int columnIndex);
	public String getValue(String fieldName);     	
	public void setRowIndex(int index); 
	public String getMeta();
}
