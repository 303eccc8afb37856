/* Stand-in for MPAndroidChart's IBarDataSet (the library is not served): only what this app calls. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * A data set of bars, as BarData hands it out.
 */
public interface IBarDataSet {

    List<BarEntry> getValues();
}
