/*
 * Measures file or directory sizes in bytes and renders them as short strings in 1024-based units.
 * getBytes walks a directory tree recursively and sums file lengths. toHumanReadableString picks
 * the largest unit that the count reaches, divides with BigDecimal and rounds up to one decimal
 * place.
 */
package me.galrara.utils.io;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;

public class FileSizeUtils {
    private static final String TAG = "FileSizeUtils";

    public static final long UNIT_BYTE = 1;
    public static final long UNIT_KB = UNIT_BYTE * 1024;
    public static final long UNIT_MB = UNIT_KB * 1024;
    public static final long UNIT_GB = UNIT_MB * 1024;

    public static String getHumanReadableFileSize(File file) {
        return toHumanReadableString(getBytes(file));
    }

    public static String toHumanReadableString(long bytes) {
        // The "#.0" pattern forces one fractional digit, so 2048 bytes prints as "2.0KB".
        DecimalFormat df = new DecimalFormat("#.0");
        // Example: 1536 bytes is below UNIT_MB but at least UNIT_KB, so divide gives 1.5 and the
        // result is "1.5KB". Counts under 1024 bytes print as a whole number of bytes.
        if (bytes >= UNIT_GB) {
            return df.format(divide(bytes, UNIT_GB)) + "GB";
        } else if (bytes >= UNIT_MB) {
            return df.format(divide(bytes, UNIT_MB)) + "MB";
        } else if (bytes >= UNIT_KB) {
            return df.format(divide(bytes, UNIT_KB)) + "KB";
        } else {
            return bytes + "B";
        }
    }

    /**
     * Provide (more) precise decimal division
     * @param dividend the dividend value
     * @param divisor the divisor value
     * @return the resulting quotient
     */
    private static double divide(long dividend, long divisor) {
        BigDecimal a = new BigDecimal(dividend);
        BigDecimal b = new BigDecimal(divisor);
        // ROUND_UP at scale 1 rounds away from zero, so 1025 bytes (1.00097 KB) becomes 1.1 rather
        // than 1.0.
        BigDecimal c = a.divide(b, 1, BigDecimal.ROUND_UP);
        return c.doubleValue();
    }

    public static long getBytes(File file) {
        long result = 0;

        // A null or missing file counts as zero bytes instead of throwing.
        if (null == file) {
            return result;
        }
        if (!file.exists()) {
            return result;
        }

        if (file.isDirectory()) {
            // listFiles returns null when the directory cannot be read, and that case adds nothing
            // to the total.
            File[] children = file.listFiles();

            if (children != null) {
                for (File sub : children) {
                    result += getBytes(sub);
                }
            }
        } else {
            result = file.length();
        }
        return result;
    }

}
