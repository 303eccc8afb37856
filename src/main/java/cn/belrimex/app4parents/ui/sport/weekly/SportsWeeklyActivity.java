/*
 * Hosts the weekly sports report in a single-fragment screen with an up arrow, passing an optional
 * start date from the launching intent to the fragment.
 */
package cn.belrimex.app4parents.ui.sport.weekly;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.belrimex.app4parents.AppIntents;

import java.util.Date;

import me.galrara.appcompat.SingleFragmentActivityBase;

public class SportsWeeklyActivity extends SingleFragmentActivityBase {

    public static final String EXTRA_INITIAL_DATE = AppIntents.EXTRA("INITIAL_DATE");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyHomeAsUpIndicator();
    }

    @Override
    protected Fragment createFragment() {
        Intent intent = getIntent();
        // The extra may be absent, which gives null; the fragment then keeps its calendar's own
        // starting time.
        Date initialDate = (Date) intent.getSerializableExtra(EXTRA_INITIAL_DATE);
        return SportsWeeklyFragment.newInstance(initialDate);
    }

}
