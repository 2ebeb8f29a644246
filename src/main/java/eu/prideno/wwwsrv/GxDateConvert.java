package eu.prideno.wwwsrv;

import eu.prideno.common.data.DateTime;

/**
 * Date formats of the @{key!date-...} modifiers. A value that is no date (at least year, month and day) is
 * left as it is.
 */
public enum GxDateConvert {
    ISO, ISONoSeconds, ISOMilliseconds, Time24, Time24NoSeconds, Time24Milliseconds, SmartRelative, SmartAbsolute;

    public String convert(String value) {
        if (!value.replaceAll("[-\\sTZ:.]", "").matches("\\d{8,}"))
            return value;
        DateTime dt = new DateTime(value);
        switch (this) {
            case ISO:
                return dt.toString();
            case ISONoSeconds:
                return dt.toDateString() + " " + noSeconds(dt);
            case ISOMilliseconds:
                return dt.toString(true);
            case Time24:
                return dt.toTimeString(false);
            case Time24NoSeconds:
                return noSeconds(dt);
            case Time24Milliseconds:
                return dt.toTimeString(true);
            case SmartAbsolute:
                if (dt.toDateString().equals(DateTime.now().toDateString()))
                    return noSeconds(dt);
                return dt.toDateString() + " " + noSeconds(dt);
            default:
                return relative(dt);
        }
    }

    private static String noSeconds(DateTime dt) {
        return dt.toTimeString(false).substring(0, 5);
    }

    private static String relative(DateTime dt) {
        long seconds = (System.currentTimeMillis() - dt.getDate().getTime()) / 1000;
        boolean past = seconds >= 0;
        seconds = Math.abs(seconds);
        String amount;
        if (seconds < 60)
            amount = seconds + " s";
        else if (seconds < 3600)
            amount = (seconds / 60) + " min";
        else if (seconds < 86400)
            amount = (seconds / 3600) + " h";
        else
            amount = (seconds / 86400) + " days";
        return past ? amount + " ago" : "in " + amount;
    }
}
