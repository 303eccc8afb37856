/*
 * Formats distances as strings with a unit suffix. A value in its source unit is converted to
 * kilometres and rounded half-up with BigDecimal to DIMEN_SCALE_DEFAULT places. It is then printed
 * through a DecimalFormat pattern built from the scale and the static sScientificNotationEnabled
 * flag.
 */
package cn.belrimex.app4parents.util;

import android.content.Context;

import cn.belrimex.app4parents.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Arrays;

public class Measurements {

    public static final int DIMEN_SCALE_DEFAULT = 2;

    /**
     * The unit constants are metres per unit, so a value times its unit gives metres.
     */
    public static final int MILEAGE_M = 1;
    public static final int MILEAGE_KM = MILEAGE_M * 1000;

    private static boolean sScientificNotationEnabled;

    private Measurements() {
    }

    public static String formatMileage(Context context, double mileage, @Mileage int sourceUnit) {
        return formatMileage(context, mileage, sourceUnit, true);
    }

    public static String formatMileage(Context context, double mileage, @Mileage int sourceUnit,
            boolean withUnit) {
        final int unitResId = withUnit ? R.string.mileage_km : R.string.empty;
        // For example, 1234.5 with MILEAGE_M becomes 1.2345 km, rounds to 1.23 and prints "1.23"
        // followed by the km string.
        mileage = mileage * sourceUnit / MILEAGE_KM;
        return format(context, mileage, unitResId, DIMEN_SCALE_DEFAULT);
    }

    private static String format(Context context, double value, int unitResId, int dimenScale) {
        return format(context, value, unitResId, makeFormatString(dimenScale, sScientificNotationEnabled), dimenScale);
    }

    /**
     * Scale 2 gives "0.##" normally and ",###.##" with the flag set, which adds thousands
     * separators; '#' digits drop trailing zeros, so 1.50 prints as "1.5".
     */
    private static String makeFormatString(int dimenScale, boolean scientific) {
        StringBuilder builder = new StringBuilder(".");
        if (dimenScale > 0) {
            char[] cset = new char[dimenScale];
            Arrays.fill(cset, '#');
            builder.append(cset);
        }

        if (scientific) {
            builder.insert(0, ",###");
        } else {
            builder.insert(0, "0");
        }

        return builder.toString();
    }

    private static String format(Context context, double value, int unitResId, String pattern, int dimenScale) {
        DecimalFormat format = new DecimalFormat(pattern);
        // Rounding happens before formatting, so the half-up rule decides the last digit instead
        // of DecimalFormat's default half-even mode.
        double rounded = round(value, dimenScale, 0.0);
        return format.format(rounded) + context.getString(unitResId);
    }

    // 计算值转型处理方式：四舍五入
    private static double round(double input, int scale, double defaultResult) {
        // Any failure from BigDecimal, such as the NumberFormatException raised for NaN or
        // infinity, is printed and answered with defaultResult, which format passes as 0.0.
        BigDecimal bd;
        try {
            bd = BigDecimal.valueOf(input);
            bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
            return bd.floatValue();
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultResult;
    }

    /**
     * Source retention only: it marks int parameters that take the MILEAGE_* unit values, and
     * nothing checks it at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mileage {}
}
