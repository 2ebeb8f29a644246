/*
 * Supplies one fixed size for both the preferred and the minimum layout queries and ignores
 * component add and remove notifications. Subclasses only have to arrange the children in
 * layoutContainer.
 */
package eu.prideno.common.components;

/**
 * Default empty Java Layout interface implementation.
 */
public abstract class LayoutAdapter implements java.awt.LayoutManager
{
    /**
     * Create default layout manager.
     * 
     * @param defaultDimension default dimension.
     */
    public LayoutAdapter(java.awt.Dimension defaultDimension)
    {
        this.defaultDimension = defaultDimension;
    }
    
    /**
     * Create default layout manager.
     * 
     * @param width default width.
     * @param height default height.
     */
    public LayoutAdapter(int width, int height)
    {
        this.defaultDimension = new java.awt.Dimension(width, height);
    }
    
    /**
     * Create default layout manager.
     */
    public LayoutAdapter()
    {
        // With no arguments, both the preferred and the minimum size default to 10 by 10.
        this.defaultDimension = new java.awt.Dimension(10, 10);
    }

    @Override
    public void addLayoutComponent(String string, java.awt.Component cmpnt) {}

    @Override
    public void removeLayoutComponent(java.awt.Component cmpnt) { }

    @Override
    public java.awt.Dimension preferredLayoutSize(java.awt.Container cntnr)
    {
        // Returns the stored Dimension object itself, which is the same instance minimumLayoutSize
        // returns, whatever the container holds.
        return defaultDimension;
    }

    @Override
    public java.awt.Dimension minimumLayoutSize(java.awt.Container cntnr)
    {
        return defaultDimension;
    }

    /**
     * Subclasses must position the container's children here, because the sizing queries never
     * look at them.
     */
    @Override
    public abstract void layoutContainer(java.awt.Container cntnr);
    
    /** Default dimension of this layout manager. */
    java.awt.Dimension defaultDimension;   
}
