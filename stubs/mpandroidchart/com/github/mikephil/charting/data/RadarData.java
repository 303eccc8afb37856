/* Stand-in for MPAndroidChart's RadarData (the library is not served): only what this app calls. */
package com.github.mikephil.charting.data;

public class RadarData extends ChartData<RadarDataSet> {
}
