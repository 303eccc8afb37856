/*
 * Two lists, one of completion values and one of date values, read from JSON.
 */
package cn.belrimex.app4parents.model.homework;

import java.util.List;

public class HomeworkCompletionSeries {

    public List<Integer> completion;
    public List<Long> dates;

}
