/* Stand-in for MPAndroidChart's DefaultAxisValueFormatter (the library is not served): only what this app calls. */
package com.github.mikephil.charting.formatter;

/**
 * Axis labels with a fixed number of decimals.
 */
public class DefaultAxisValueFormatter extends DefaultValueFormatter {

    public DefaultAxisValueFormatter(int digits) {
        super(digits);
    }
}
