/*
 * Plain data for a radar chart: indicators name each axis with its min and max, and each series
 * holds a named list of integer values.
 */
package cn.belrimex.app4parents.model.chart;

import java.util.List;

/**
 * The data for radar chart.
 */
public class Radar {

    public List<Indicator> indicators;
    public List<Series> series;

    public static class Indicator {
        public String name;
        public int min;
        public int max;
    }

    public static class Series {
        public String name;
        public List<Integer> value;
    }
}
