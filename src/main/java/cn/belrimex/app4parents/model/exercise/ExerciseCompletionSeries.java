/*
 * Holds two lists, dates and completion, plus the constants 0 for no data and 100 for completed.
 */
package cn.belrimex.app4parents.model.exercise;

import java.util.List;

public class ExerciseCompletionSeries {

    /**
     * 无数据
     */
    public static final int NO_DATA = 0;

    /**
     * 达成
     */
    public static final int COMPLETED = 100;

    public List<Long> dates;
    public List<Integer> completion;

}
