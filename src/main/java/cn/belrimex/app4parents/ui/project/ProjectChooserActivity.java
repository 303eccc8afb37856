/*
 * Hosts one ProjectChooserFragment in a screen that shows the up indicator, and implements the
 * AnonymouslyAccessible marker interface.
 */
package cn.belrimex.app4parents.ui.project;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.belrimex.app4parents.ui.common.AnonymouslyAccessible;

import me.galrara.appcompat.SingleFragmentActivityBase;

public class ProjectChooserActivity extends SingleFragmentActivityBase implements AnonymouslyAccessible {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyHomeAsUpIndicator();
    }

    @Override
    protected Fragment createFragment() {
        return ProjectChooserFragment.newInstance();
    }
}
