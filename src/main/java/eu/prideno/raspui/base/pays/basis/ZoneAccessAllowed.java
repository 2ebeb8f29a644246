/*
 * Empty marker interface that types can implement as a tag.
 */
package eu.prideno.raspui.base.pays.basis;

public interface ZoneAccessAllowed 
{
}
