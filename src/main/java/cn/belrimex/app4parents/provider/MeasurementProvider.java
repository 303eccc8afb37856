/*
 * Formats distances as kilometre strings, rounding half up to two decimals and optionally adding
 * the unit text. E.g. formatMileage(1234, MILEAGE_M) gives 1234 * 1 / 1000 = 1.234, which rounds
 * to 1.23, which pattern "0.##" shows as "1.23", followed by the mileage_km string.
 */
package cn.belrimex.app4parents.provider;

import android.content.Context;

import androidx.annotation.IntDef;

import cn.belrimex.app4parents.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Arrays;

public class MeasurementProvider {
    public static final int DIMEN_SCALE_DEFAULT = 2;

    /**
     * Chooses the leading part of the format pattern: ",###" when true, "0" when false.
     */
    private static boolean sScientificNotationEnabled = false;

    @IntDef({MILEAGE_M, MILEAGE_KM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mileage {
    }

    /**
     * Metres per unit, so value times unit is always in metres.
     */
    public static final int MILEAGE_M  = 1;
    public static final int MILEAGE_KM = 1000;

    public String formatMileage(double mileage,
                                @Mileage int unit) {
        return formatMileage(mileage, unit, true);
    }

    public String formatMileage(double mileage,
                                @Mileage int unit,
                                boolean hasUnit) {
        int unitRes = (hasUnit ? R.string.mileage_km : R.string.empty);
        // Converts to kilometres first; e.g. 2.5 with MILEAGE_KM stays 2.5, and 500 with MILEAGE_M
        // becomes 0.5.
        return format(mileage * unit / MILEAGE_KM, unitRes, DIMEN_SCALE_DEFAULT);
    }

    private Context mContext;

    private MeasurementProvider(Context ctx) {
        mContext = ctx;
    }

    private String format(double val, int unitStringId, int scale) {
        return format(val, unitStringId, makeFormatString(scale, sScientificNotationEnabled), scale);
    }

    /**
     * Builds a DecimalFormat pattern with scale optional digits; e.g. scale 2 gives "0.##", or
     * ",###.##" with the flag set, and scale 0 gives "0.".
     */
    private static String makeFormatString(int scale, boolean scientific) {
        final StringBuilder buffer = new StringBuilder(".");
        if (scale > 0) {
            char[] array = new char[scale];
            Arrays.fill(array, '#');
            buffer.append(array);
        }

        if (scientific) {
            buffer.insert(0, ",###");
        } else {
            buffer.insert(0, "0");
        }

        return buffer.toString();
    }

    private String format(double val, int unitStringId, String format, int scale) {
        final DecimalFormat dFormat = new DecimalFormat(format);
        // The value is rounded half up before DecimalFormat sees it, so the format step only trims
        // digits. The pattern uses the default locale's symbols, so the decimal mark can differ by
        // device.
        return dFormat.format(round(val, scale, 0d)) + mContext.getString(unitStringId);
    }

    /**
     * Rounds half-up to scale digits, then narrows through float, so results carry float
     * precision. NaN or infinity makes BigDecimal.valueOf throw, which returns defValue.
     */
    private double round(final double val,
                         final int scale,
                         final double defValue) {
        double valRounded = defValue;
        try {
            BigDecimal decimal = BigDecimal.valueOf(val);
            decimal = decimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
            valRounded = decimal.floatValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return valRounded;
    }

    public static MeasurementProvider create(Context ctx) {
        return new MeasurementProvider(ctx.getApplicationContext());
    }
}
