/*
 * Hosts the calories detail screen as three tabs (day, week, month), and each tab's fragment gets
 * the same starting date under the "initial_date" argument key. The date comes from the launching
 * intent's extra, or is the current moment when that extra is absent.
 */
package cn.belrimex.app4parents.ui.sport.calories;

import android.content.Intent;
import android.os.Bundle;

import cn.belrimex.app4parents.AppIntents;
import cn.belrimex.app4parents.R;

import fit.knowhatodo.app.StyledTabsActivity;

import java.util.Date;

import me.galrara.fragment.SimpleFragmentPagerAdapter;

/**
 * 消耗热量的详情 Activity。
 */
public class CaloriesActivity extends StyledTabsActivity {

    /**
     * Key of the intent extra read by getInitialDateFromExtras; its value must be a
     * java.util.Date, or the cast there throws ClassCastException.
     */
    public static String EXTRA_INITIAL_DATE = AppIntents.EXTRA("INITIAL_DATE");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyHomeAsUpIndicator();
    }

    @Override
    protected void onCreateFragments(SimpleFragmentPagerAdapter.Builder builder) {
        super.onCreateFragments(builder);
        Date initialDate = getInitialDateFromExtras();

        // Each tab gets its own argument Bundle, but all three carry the same Date instance; the
        // key matches ARG_INITIAL_DATE in DailyFragment and MonthlyFragment.
        Bundle daily = new Bundle();
        daily.putSerializable("initial_date", initialDate);
        builder.addFragment(R.string.date_type_day, DailyFragment.class, daily);

        Bundle weekly = new Bundle();
        weekly.putSerializable("initial_date", initialDate);
        builder.addFragment(R.string.date_type_week, WeeklyFragment.class, weekly);

        Bundle monthly = new Bundle();
        monthly.putSerializable("initial_date", initialDate);
        builder.addFragment(R.string.date_type_month, MonthlyFragment.class, monthly);
    }

    public Date getInitialDateFromExtras() {
        Intent intent = getIntent();
        Date date = (Date) intent.getSerializableExtra(EXTRA_INITIAL_DATE);
        // A missing extra falls back to now, so the tabs open on the current day, week and month.
        if (date == null) {
            date = new Date();
        }
        return date;
    }

}
