package eu.prideno.raspui.components.keyboards.extended;

/**
 * One cell of an extended keyboard. The keyboard creates a key for its row and column, the layout
 * fills in caption, action, span and visibility, and the key button reads them.
 */
public class KeyboardKey
{
    private final int row;
    private final int column;
    private KeyboardListener action = null;
    private String displayValue = "";
    private int span = 1;
    private boolean visible = true;

    public KeyboardKey(int row, int column)
    {
        this.row = row;
        this.column = column;
    }

    public int getRow()
    {
        return row;
    }

    public int getColumn()
    {
        return column;
    }

    public KeyboardListener getAction()
    {
        return action;
    }

    public void setAction(KeyboardListener action)
    {
        this.action = action;
    }

    public String getDisplayValue()
    {
        return displayValue;
    }

    public void setDisplayValue(String displayValue)
    {
        this.displayValue = displayValue;
    }

    public int getSpan()
    {
        return span;
    }

    public void setSpan(int span)
    {
        this.span = span;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }
}
