/* Stand-in for MPAndroidChart's XAxis (the library is not served): only what this app calls. */
package com.github.mikephil.charting.components;

/**
 * The horizontal axis of bar and line charts; the corner labels of a radar chart.
 */
public class XAxis extends AxisBase {
}
