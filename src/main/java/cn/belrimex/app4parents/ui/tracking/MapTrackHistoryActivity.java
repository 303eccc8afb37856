/*
 * Opens the track history screen as one hosted fragment built from the timestamp passed in the
 * intent, and adds the home-as-up indicator.
 */
package cn.belrimex.app4parents.ui.tracking;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.belrimex.app4parents.AppIntents;

import me.galrara.appcompat.SingleFragmentActivityBase;

public class MapTrackHistoryActivity extends SingleFragmentActivityBase {
    public static final String EXTRA_TIMESTAMP = AppIntents.EXTRA("TIMESTAMP");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyHomeAsUpIndicator();
    }

    @Override
    protected Fragment createFragment() {
        // A missing extra yields -1.
        long timestamp = getIntent().getLongExtra(EXTRA_TIMESTAMP, -1L);
        return MapTrackHistoryFragment.newInstance(timestamp);
    }
}
