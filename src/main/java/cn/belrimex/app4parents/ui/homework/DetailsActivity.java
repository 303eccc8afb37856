/*
 * Single-fragment host for DetailsFragment. It passes the date from EXTRA_DATE to the fragment and
 * uses the current time when the extra is missing. That fallback means the fragment never receives
 * a null date from this activity.
 */
package cn.belrimex.app4parents.ui.homework;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.belrimex.app4parents.AppIntents;

import java.util.Date;

import me.galrara.appcompat.SingleFragmentActivityBase;

public class DetailsActivity extends SingleFragmentActivityBase {
    public static final String EXTRA_DATE = AppIntents.EXTRA("DATE");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyHomeAsUpIndicator();
    }

    @Override
    protected Fragment createFragment() {
        return DetailsFragment.newInstance(getInitialDateFromExtras());
    }

    public Date getInitialDateFromExtras() {
        Intent intent = getIntent();
        Date date = (Date) intent.getSerializableExtra(EXTRA_DATE);
        return date != null ? date : new Date();
    }
}
