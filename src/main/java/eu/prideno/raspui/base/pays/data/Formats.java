/*
 * Shared number formats and currency text. Amounts use a space as the thousands separator and a
 * dot as the decimal separator. The currency symbol is read from a database property and
 * translated on each call.
 */
package eu.prideno.raspui.base.pays.data;

import eu.prideno.common.logging.Log;
import eu.prideno.raspui.base.RaspuiApplication;
import eu.prideno.raspui.components.lang.Language;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class Formats {
    private static DecimalFormat 
            formatDefault,
            formatFine;
    private static String
            currencySymbol;

    static{
        DecimalFormatSymbols fs = new DecimalFormatSymbols();
        fs.setGroupingSeparator(' ');
        fs.setDecimalSeparator('.');
        
        formatDefault = new DecimalFormat ("#,##0.00", fs );
        formatFine = new DecimalFormat ("#,####0.0000", fs );
        currencySymbol = null;
    }
    
    public static DecimalFormat getDecimalFormat(){
        return formatDefault;
    }
    
    public static DecimalFormat getDecimalFineFormat(){
        return formatFine;
    }

    /**
     * Reads 'com.currency.symbol' on every call. A read error is logged and, like a missing or
     * empty value, falls back to '$' before translation.
     */
    public static String getCurrencySymbol() {
        String
            symbolKey = null;
        
        try
        {
            symbolKey = RaspuiApplication.getDb().getPropertyStr("com.currency.symbol");
        }
        catch(Exception ex){
            Log.warning(ex);
        }
        
        if (symbolKey == null || symbolKey.isEmpty())
            symbolKey = "$";

        currencySymbol = Language.get("currency:" + symbolKey, symbolKey);
        return currencySymbol;
    }
    
    /**
     * value is in hundredths: 123456 formats as '1 234.56'. '$' and '£' go in front of the amount;
     * any other symbol follows it after a space.
     */
    public static String formatCurrency(int value){
        String 
                cs = getCurrencySymbol(),
                cash = getDecimalFormat().format(value/100.00);
            
        return 
                "$".equals(cs) || "£".equals(cs) ?
                        cs + cash
                :           
                        cash + " " + cs;
    }
}
