/* Stand-in for MPAndroidChart's YAxis (the library is not served): only what this app calls. */
package com.github.mikephil.charting.components;

/**
 * A value axis: left or right of bar and line charts, the radius of a radar chart.
 */
public class YAxis extends AxisBase {
}
