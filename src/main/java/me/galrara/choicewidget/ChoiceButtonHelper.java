/*
 * Stores a button's choice in the view itself. The selected flag tells whether the button has a
 * choice, and the level of its first non-null relative compound drawable is the value, copied to
 * the other compound drawables and the background. getChoice reads this state; toggleChoice,
 * setChoice and clearChoice write it.
 */
package me.galrara.choicewidget;

import android.graphics.drawable.Drawable;
import android.widget.Button;

import androidx.core.widget.TextViewCompat;

class ChoiceButtonHelper {
    /** The highest drawable level. */
    private static final int MAX_LEVEL = 10000;

    /**
     * Returns -1 when unselected; otherwise it returns the first non-null drawable's level in
     * start, top, end, bottom order, or 0 when there is none.
     */
    public int getChoice(Button button) {
        if (!button.isSelected()) {
            return -1;
        }

        Drawable[] drawables = TextViewCompat.getCompoundDrawablesRelative(button);
        for (Drawable drawable : drawables) {
            if (null != drawable) {
                return drawable.getLevel();
            }
        }

        // Selected but without any compound drawable
        return 0;
    }

    public void toggleChoice(Button button) {
        if (!button.isSelected()) {
            button.setSelected(true);
        } else {
            // A selected button advances its first drawable's level, and the other drawables and
            // the background are set to match.
            Drawable firstNonNullDrawable = null;
            Drawable[] drawables = TextViewCompat.getCompoundDrawablesRelative(button);
            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    if (firstNonNullDrawable != null) {
                        drawable.setLevel(firstNonNullDrawable.getLevel());
                    } else {
                        toggleDrawableLevel(drawable);
                        firstNonNullDrawable = drawable;
                    }
                }
            }

            Drawable background = button.getBackground();
            if (background != null && firstNonNullDrawable != null) {
                // Set background to the new level
                background.setLevel(firstNonNullDrawable.getLevel());
            }
        }
    }

    /**
     * A drawable that is its own current leaf is left alone, since no level changes what it shows.
     * Otherwise levels from level+1 upward are tried until the resolved leaf differs. A null leaf
     * means no leaf covers that level, so the search restarts at 0; e.g. with leaves for levels 0
     * and 1, stepping from 1 meets a null leaf at 2 and lands back on the level-0 leaf.
     */
    private void toggleDrawableLevel(Drawable d) {
        Drawable dCurrent = recursiveGetCurrentDrawable(d);
        if (dCurrent == d) {
            // Nothing to be done
            return;
        }

        int level = d.getLevel();
        int dLevel = level + 1;
        while (true) {
            // setLevel returns false when the level did not change or the drawable ignored it, and
            // such a level is skipped.
            boolean setSuccess = d.setLevel(dLevel);
            Drawable newCurrent = recursiveGetCurrentDrawable(d);
            boolean stateChanged = setSuccess && (dCurrent != newCurrent);
            if (stateChanged) {
                if (newCurrent != null) {
                    return;
                }
                // No new current has returned:
                // level has looped back to start, reset it
                dLevel = 0;
            } else if (dLevel > MAX_LEVEL) {
                // No level switches the leaf, as with a state list of plain images, so the level
                // is left alone.
                d.setLevel(level);
                return;
            } else {
                dLevel++;
            }
            dCurrent = newCurrent;
        }
    }

    /**
     * Unlike toggleChoice, writes the given level directly, whether or not it switches the leaf,
     * then marks the button selected.
     */
    public void setChoice(Button button, int choice) {
        Drawable firstNonNullDrawable = null;
        Drawable[] drawables = TextViewCompat.getCompoundDrawablesRelative(button);
        for (Drawable drawable : drawables) {
            if (null != drawable) {
                if (firstNonNullDrawable != null) {
                    drawable.setLevel(firstNonNullDrawable.getLevel());
                } else {
                    // Set the choice to drawable
                    drawable.setLevel(choice);
                    firstNonNullDrawable = drawable;
                }
            }
        }

        // Set background level
        Drawable background = button.getBackground();
        if (null != background && null != firstNonNullDrawable) {
            background.setLevel(firstNonNullDrawable.getLevel());
        }

        if (!button.isSelected()) {
            button.setSelected(true);
        }
    }

    /**
     * Follows getCurrent until a drawable returns itself; a null input or a null current at any
     * depth yields null.
     */
    private Drawable recursiveGetCurrentDrawable(Drawable d) {
        if (d == null) {
            return null;
        }

        Drawable c = d.getCurrent();
        if (d != d.getCurrent()) {
            return recursiveGetCurrentDrawable(c);
        } else {
            return d;
        }
    }

    /**
     * Every level returns to 0, so reselecting later starts from level 0.
     */
    public void clearChoice(Button button) {
        button.setSelected(false);
        Drawable background = button.getBackground();
        if (background != null) {
            // Reset background level
            background.setLevel(0);
        }

        Drawable[] drawables = TextViewCompat.getCompoundDrawablesRelative(button);
        for (Drawable drawable : drawables) {
            if (null != drawable) {
                // Reset the choice level for each drawable
                drawable.setLevel(0);
            }
        }
    }
}
