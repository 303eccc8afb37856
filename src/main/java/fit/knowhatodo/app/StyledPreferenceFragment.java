/*
 * Base preference fragment that wraps the preference content view in a StyledUI, built from the
 * inflater and container, and returns that wrapper as the fragment's view.
 */
package fit.knowhatodo.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import fit.knowhatodo.widget.StyledUI;

import me.galrara.autodispose.preference.AutoDisposePreferenceFragment;

public abstract class StyledPreferenceFragment extends AutoDisposePreferenceFragment {

    protected StyledUI mStyledUI;

    public StyledPreferenceFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        StyledUI.Builder builder = new StyledUI.Builder(inflater);
        builder.setParent(container);
        builder.setContentView(contentView);
        // The wrapper is kept for subclasses, and the view returned is its root rather than the
        // preference list itself.
        mStyledUI = builder.apply(this);

        return mStyledUI.getView();
    }

}
