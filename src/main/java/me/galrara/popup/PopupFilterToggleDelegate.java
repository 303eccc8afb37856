/*
 * Handles a click by hiding each of the other filters in its group and then toggling its own. It
 * also disables the clicked view for the system short animation time, so repeated taps cannot
 * toggle again while the animation runs.
 */
package me.galrara.popup;

import android.view.View;

public class PopupFilterToggleDelegate implements View.OnClickListener {

    private PopupFilter mPopupFilter;
    private PopupFilter[] mOtherFilters;
    private long mDelayed;  // duration that the button is not clickable

    public PopupFilterToggleDelegate(PopupFilter popupFilter, PopupFilter... otherFilters) {
        mPopupFilter = popupFilter;
        mOtherFilters = otherFilters;
    }

    @Override
    public void onClick(final View v) {
        togglePopupFilter();

        // anti shake
        if (mDelayed == 0) {
            // The delay is read from resources once and cached; zero means it has not been loaded
            // yet.
            mDelayed = v.getResources().getInteger(android.R.integer.config_shortAnimTime);
        }
        v.setClickable(false);
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(true);
            }
        }, mDelayed);
    }

    private void togglePopupFilter() {
        if (mOtherFilters != null) {
            for (int i = 0; i < mOtherFilters.length; ++i) {
                PopupFilter popupFilter = mOtherFilters[i];
                // Null entries in the varargs array are skipped, and the delegate's own filter is
                // toggled only after all the others are hidden.
                if (popupFilter != null) {
                    popupFilter.hide();
                }
            }
        }
        mPopupFilter.toggle();
    }
}
