/* Stand-in for MPAndroidChart's DefaultValueFormatter (the library is not served): only what this app calls. */
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/**
 * Values with a fixed number of decimals, e.g. 12.6 with 0 digits gives "13".
 */
public class DefaultValueFormatter extends ValueFormatter {

    private final DecimalFormat mFormat;

    public DefaultValueFormatter(int digits) {
        StringBuilder pattern = new StringBuilder("0");
        for (int i = 0; i < digits; i++) {
            pattern.append(i == 0 ? ".0" : "0");
        }
        mFormat = new DecimalFormat(pattern.toString());
    }

    @Override
    public String getFormattedValue(float value) {
        return mFormat.format(value);
    }
}
