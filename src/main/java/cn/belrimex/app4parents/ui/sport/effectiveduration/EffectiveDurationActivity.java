/*
 * Hosts the effective-exercise screens as three tabs (day, week and month), each a fragment given
 * the same starting date. That date comes from the launching intent, or is the current time when
 * the intent carries none.
 */
package cn.belrimex.app4parents.ui.sport.effectiveduration;

import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.belrimex.app4parents.AppIntents;
import cn.belrimex.app4parents.R;

import fit.knowhatodo.app.StyledTabsActivity;

import java.util.Date;

import me.galrara.fragment.SimpleFragmentPagerAdapter;

public class EffectiveDurationActivity extends StyledTabsActivity {

    public static String EXTRA_INITIAL_DATE = AppIntents.EXTRA("INITIAL_DATE");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyHomeAsUpIndicator();
    }

    @Override
    protected void onCreateFragments(SimpleFragmentPagerAdapter.Builder builder) {
        super.onCreateFragments(builder);

        final Date initialDate = getInitialDateFromExtras();

        Bundle args;
        // 按天
        args = new Bundle();
        // Each tab gets its own new Bundle, so the three fragments never share one arguments
        // object.
        args.putSerializable(DailyFragment.ARG_INITIAL_DATE, initialDate);
        builder.addFragment(R.string.date_type_day, DailyFragment.class, args);
        // 按周
        args = new Bundle();
        args.putSerializable("initial_date", initialDate);
        builder.addFragment(R.string.date_type_week, WeeklyFragment.class, args);
        // 按月
        args = new Bundle();
        args.putSerializable("initial_date", initialDate);
        builder.addFragment(R.string.date_type_month, MonthlyFragment.class, args);
    }

    public Date getInitialDateFromExtras() {
        Date date = (Date) getIntent().getSerializableExtra(EXTRA_INITIAL_DATE);
        // A missing extra falls back to now, so every tab always receives a non-null date.
        return date == null ? new Date() : date;
    }
}
