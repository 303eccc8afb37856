/* Stand-in for MPAndroidChart's ILineDataSet (the library is not served): only what this app calls. */
package com.github.mikephil.charting.interfaces.datasets;

/**
 * A data set of a line, as LineData hands it out.
 */
public interface ILineDataSet {
}
