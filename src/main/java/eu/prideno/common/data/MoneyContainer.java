/*
 * Holds a double amount with currency settings and one optional PropertyChangeListener, which is
 * called when the value is set through either setValue overload. Amounts go out as text through
 * two lazily built static DecimalFormats with identical settings: space grouping, a dot decimal
 * point and exactly two fraction digits rounded toward negative infinity. Text comes back in
 * through setValue(String), which strips the spaces and parses with Double.parseDouble.
 * Constructors assign the value directly and send no event.
 */
package eu.prideno.common.data;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

@Deprecated
public class MoneyContainer
{

    /**
     * Both start null and are created on first call to their getters, then shared by every
     * instance; read them through the getters, not these fields.
     */
    static DecimalFormat displayFormat=null;
    static DecimalFormat exportFormat=null;

    /**
     * Only one listener is kept; setting another replaces it.
     */
    PropertyChangeListener changeListener=null;

    public PropertyChangeListener getChangeListener()
    {
        return changeListener;
    }

    public void setChangeListener(PropertyChangeListener changeListener)
    {
        this.changeListener=changeListener;
    }

    public static DecimalFormat getDisplayFormat()
    {
        if (displayFormat==null)
        {
            // getNumberInstance uses the default locale; its symbols are then replaced by a fresh
            // set with only the decimal and grouping characters overridden.
            displayFormat=(DecimalFormat)DecimalFormat.getNumberInstance();
            displayFormat.setGroupingUsed(true);
            displayFormat.setGroupingSize(3);
            DecimalFormatSymbols dfs=new DecimalFormatSymbols();
            dfs.setDecimalSeparator('.');
            dfs.setGroupingSeparator(' ');
            displayFormat.setDecimalFormatSymbols(dfs);
            displayFormat.setMaximumFractionDigits(2);
            displayFormat.setMinimumFractionDigits(2);
            displayFormat.setMinimumIntegerDigits(1);
            // FLOOR rounds toward negative infinity, so 1.999 shows as 1.99 and -1.001 as -1.01.
            displayFormat.setRoundingMode(RoundingMode.FLOOR);
            displayFormat.setDecimalSeparatorAlwaysShown(true);
        }
        return displayFormat;
    }

    public static DecimalFormat getExportFormat()
    {
        if (exportFormat==null)
        {
            // Grouping is on with a plain space, as on display, so setValue(String) reads the export
            // back whatever the default locale's grouping character is.
            exportFormat=(DecimalFormat)DecimalFormat.getNumberInstance();
            exportFormat.setGroupingUsed(true);
            exportFormat.setGroupingSize(3);
            DecimalFormatSymbols dfs=new DecimalFormatSymbols();
            dfs.setDecimalSeparator('.');
            dfs.setGroupingSeparator(' ');
            exportFormat.setDecimalFormatSymbols(dfs);
            exportFormat.setMaximumFractionDigits(2);
            exportFormat.setMinimumFractionDigits(2);
            exportFormat.setMinimumIntegerDigits(1);
            exportFormat.setRoundingMode(RoundingMode.FLOOR);
            exportFormat.setDecimalSeparatorAlwaysShown(true);
        }
        return exportFormat;
    }

    /**
     * Starts at 0.0. currencyVisible is switched on only by the constructor that takes a symbol,
     * or by its setter.
     */
    double value=0.0;
    boolean currencyVisible=false;

    String currencySymbol="PLN";

    public boolean isCurrencyVisible()
    {
        return currencyVisible;
    }

    public void setCurrencyVisible(boolean currencyVisible)
    {
        this.currencyVisible=currencyVisible;
    }

    public String getCurrencySymbol()
    {
        return currencySymbol;
    }

    public void setCurrencySymbol(String curencySymbol)
    {
        this.currencySymbol=curencySymbol;
    }

    public double getValue()
    {
        return value;
    }

    public void setValue(double value)
    {
        // The old value is captured before assignment so the event carries both; the listener is
        // called directly, so it fires even when old and new are equal.
        double old=this.value;
        this.value=value;
        if (changeListener!=null)
        {
            changeListener.propertyChange(new PropertyChangeEvent(this, "value", old, value));
        }
    }

    /**
     * Sets the fields directly rather than through setValue, so no event fires; no listener can be
     * attached before construction anyway.
     */
    public MoneyContainer(double value, String currencySymbol)
    {
        super();
        currencyVisible=true;
        this.currencySymbol=currencySymbol;
        this.value=value;
    }

    public MoneyContainer(double value)
    {
        super();
        this.value=value;
    }

    public MoneyContainer()
    {
        super();
    }

    public String getDisplayString()
    {
        // E.g. 1234567.5 formats as 1 234 567.50.
        return getDisplayFormat().format(this.value);
    }

    public String getExportString()
    {
        return getExportFormat().format(this.value);
    }

    /**
     * Only plain spaces are removed, matching the display and export grouping; a comma, or a comma
     * as decimal separator, makes parseDouble throw NumberFormatException. A null argument throws
     * NullPointerException.
     */
    public void setValue(String value)
    {
        // "1 234.50" becomes "1234.50" and is stored as 1234.5, notifying the listener through
        // setValue(double).
        value=value.replace(" ", "");
        setValue(Double.parseDouble(value));
    }

}
