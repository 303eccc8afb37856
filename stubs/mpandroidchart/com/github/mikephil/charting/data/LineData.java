/* Stand-in for MPAndroidChart's LineData (the library is not served): only what this app calls. */
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {
}
