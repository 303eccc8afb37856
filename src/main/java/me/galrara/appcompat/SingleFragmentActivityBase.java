/*
 * Base for activities that show one fragment in a fixed container: subclasses supply
 * createFragment, and back presses go to that fragment first.
 */
package me.galrara.appcompat;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public abstract class SingleFragmentActivityBase extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_fragment);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment, so a new one is
        // made only when the container is empty, and no duplicate is added.
        if (getFragment() == null) {
            Fragment fragment = createFragment();
            fm.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    protected Fragment getFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected abstract Fragment createFragment();

    @Override
    public void onBackPressed() {
        Fragment fragment = getFragment();
        // A fragment implementing NavigateControl consumes the press by returning true; otherwise
        // the activity handles it normally.
        if (fragment instanceof NavigateControl
                && ((NavigateControl) fragment).backPressed()) {
            return;
        }
        super.onBackPressed();
    }

    public interface NavigateControl {
        boolean backPressed();
    }
}
