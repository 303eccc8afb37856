/*
 * Flat view data for one homework row, bound by HomeworkBinder: title, content, expected duration
 * and heart-rate range, completion, expansion state, purpose, assignment flag, date, thumbnail and
 * remark.
 */
package cn.belrimex.app4parents.model.homework.rowspec;

import cn.belrimex.app4parents.model.homework.rowspec.rowbinder.HomeworkBinder;

import java.util.Date;

import me.galrara.fragment.BaseDetailsFragment;

public class HomeworkSpec {

    public String title;
    public String content;
    public int effectiveDurationExpected;
    public int heartRateMinExpected;
    public int heartRateMaxExpected;
    /**
     * Boxed, so it may be null.
     */
    public Integer completion;
    public boolean expanded;

    public String purpose;
    public boolean assigned;
    public Date date;
    public String videoThumbnail;
    public String remark;

    public static BaseDetailsFragment.RowBinder createBinder() {
        return HomeworkBinder.create();
    }

}
