/*
 * Hosts the steps screens as three tabs, day, week and month, and gives each the same starting
 * date, taken from the launching intent or, failing that, the current time.
 */
package cn.belrimex.app4parents.ui.sport.steps;

import android.content.Intent;
import android.os.Bundle;

import cn.belrimex.app4parents.AppIntents;
import cn.belrimex.app4parents.R;

import fit.knowhatodo.app.StyledTabsActivity;

import java.util.Date;

import me.galrara.fragment.SimpleFragmentPagerAdapter;

public class StepsActivity extends StyledTabsActivity {

    /**
     * Intent extra holding a serializable Date; read by getInitialDateFromExtras.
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

        Bundle dailyArgs = new Bundle();
        dailyArgs.putSerializable(DailyFragment.ARG_INITIAL_DATE, initialDate);
        builder.addFragment(R.string.date_type_day, DailyFragment.class, dailyArgs);

        Bundle weeklyArgs = new Bundle();
        // Uses the literal key initial_date, the same value as the ARG_INITIAL_DATE constants of
        // the other two tabs.
        weeklyArgs.putSerializable("initial_date", initialDate);
        builder.addFragment(R.string.date_type_week, WeeklyFragment.class, weeklyArgs);

        Bundle monthlyArgs = new Bundle();
        monthlyArgs.putSerializable(MonthlyFragment.ARG_INITIAL_DATE, initialDate);
        builder.addFragment(R.string.date_type_month, MonthlyFragment.class, monthlyArgs);
    }

    /**
     * Returns the Date extra, or a new Date for the current moment when the extra is missing, so
     * none of the three tabs gets a null starting date.
     */
    public Date getInitialDateFromExtras() {
        Intent intent = getIntent();
        Date initialDate = (Date) intent.getSerializableExtra(EXTRA_INITIAL_DATE);
        return initialDate != null ? initialDate : new Date();
    }
}
