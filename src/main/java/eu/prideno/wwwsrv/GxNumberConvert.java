package eu.prideno.wwwsrv;

import java.util.Locale;

/**
 * Byte counts of the @{key!size-si} and @{key!size-iec} modifiers. A value that is no number is
 * left as it is.
 */
public enum GxNumberConvert {
    SI(1000, "kB", "MB", "GB", "TB"), IEC(1024, "KiB", "MiB", "GiB", "TiB");

    private final double unit;
    private final String[] names;

    GxNumberConvert(double unit, String... names) {
        this.unit = unit;
        this.names = names;
    }

    public String convert(String value) {
        long bytes;
        try {
            bytes = Long.parseLong(value.trim());
        } catch (RuntimeException ex) {
            return value;
        }
        if (Math.abs(bytes) < unit)
            return bytes + " B";
        double size = bytes;
        int i = -1;
        do {
            size /= unit;
            i++;
        } while (Math.abs(size) >= unit && i < names.length - 1);
        return String.format(Locale.ROOT, "%.1f %s", size, names[i]);
    }
}
