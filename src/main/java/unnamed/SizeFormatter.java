package unnamed;

import java.util.Locale;

/** Formats a byte count for people. */
public class SizeFormatter {

    /** In steps of 1000 (kB, MB) when si, else of 1024 (KiB, MiB), with one decimal. */
    public static String format(long bytes, boolean si) {
        int step = si ? 1000 : 1024;
        double value = bytes;
        int unit = -1;
        while (value >= step && unit < 5) {
            value /= step;
            unit++;
        }
        if (unit < 0) return bytes + " B";
        return String.format(Locale.US, "%.1f %s%sB", value, (si ? "kMGTPE" : "KMGTPE").charAt(unit), si ? "" : "i");
    }
}
