/* Stand-in for MPAndroidChart's RadarEntry (the library is not served): only what this app calls. */
package com.github.mikephil.charting.data;

/**
 * One value of a radar series; its axis is its position in the data set.
 */
public class RadarEntry extends Entry {

    public RadarEntry(float value) {
        super(0f, value);
    }
}
