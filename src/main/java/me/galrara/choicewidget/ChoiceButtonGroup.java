/*
 * Lays out Button children in a LinearLayout and tracks one selected button by id. The button's
 * current choice lives in the button itself: ChoiceButtonHelper keeps it as the selected flag and
 * a drawable level. Clicks, toggle and setChoice first clear the previously selected button, then
 * change the target's choice, then call setSelectedId. The *ForView helpers record in
 * mChoiceChanged whether a choice value moved, and setSelectedId consumes that flag together with
 * any id change to decide whether OnChoiceChangeListener fires. A wrapping hierarchy listener
 * gives each added button an id and the group's click handler.
 */
package me.galrara.choicewidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

public class ChoiceButtonGroup extends LinearLayout {
    /**
     * Id of the selected button, or View.NO_ID; it may come from the selectedButton attribute
     * before that button exists, and is acted on in onFinishInflate.
     */
    private int mSelectedId = View.NO_ID;

    /**
     * The group stores no choice value of its own; every read and write of a button's choice goes
     * through this helper.
     */
    private ChoiceButtonHelper mHelper;

    private OnChoiceChangeListener mOnChoiceChangeListener;

    /**
     * Registered once with the superclass, so child add/remove handling keeps working after
     * callers set their own hierarchy listener.
     */
    private PassThroughHierarchyChangeListener mPassThroughListener;

    /**
     * Pending-change flag: each *ForView method assigns whether that button's choice moved, and
     * setSelectedId reads and clears it.
     */
    private boolean mChoiceChanged;

    private View.OnClickListener mChildOnClickListener;

    public interface OnChoiceChangeListener {
        public void onChoiceChanged(ChoiceButtonGroup group, int checkedId);
    }

    public ChoiceButtonGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        init();
    }

    public ChoiceButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(
                attrs, R.styleable.ChoiceButtonGroup, 0, 0);
        int selectedId = attributes.getResourceId(
                R.styleable.ChoiceButtonGroup_selectedButton, View.NO_ID);
        if (selectedId != View.NO_ID) {
            mSelectedId = selectedId;
        }
        setOrientation(attributes.getInt(R.styleable.ChoiceButtonGroup_android_orientation, HORIZONTAL));
        attributes.recycle();

        init();
    }

    /**
     * Called by both constructors after super, so the helper and listeners exist before any child
     * is added.
     */
    private void init() {
        mHelper = new ChoiceButtonHelper();
        mChildOnClickListener = new ChildOnClickListener();

        mPassThroughListener = new PassThroughHierarchyChangeListener();
        super.setOnHierarchyChangeListener(mPassThroughListener);
    }

    /**
     * Only records the caller's listener, which the internal one forwards to; passing null stops
     * the forwarding.
     */
    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        mPassThroughListener.mOnHierarchyChangeListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // XML children exist now, so findViewById can resolve the attribute's id. setSelectedId
        // gets the unchanged id, so the listener fires only if the toggle changed the choice.
        if (mSelectedId != View.NO_ID) {
            toggleChoiceForView(mSelectedId);

            setSelectedId(mSelectedId);
        }
    }

    @Override
    public void addView(View child, int index,
                        ViewGroup.LayoutParams params) {
        // A button that is already selected when added takes over the selection: it gets an id if
        // it has none, and the previous selection is cleared.
        if (child instanceof Button) {
            final Button button = (Button) child;
            if (mHelper.getChoice(button) != -1) {
                if (button.getId() == View.NO_ID) {
                    button.setId(ViewCompat.generateViewId());
                }
                if (mSelectedId != button.getId()) {
                    if (mSelectedId != View.NO_ID) {
                        clearChoiceForView(mSelectedId);
                    }

                    setSelectedId(button.getId());
                }
            }
        }

        super.addView(child, index, params);
    }

    /**
     * The old selection is cleared only for a different id; toggling the already selected id
     * advances its level instead. NO_ID clears the selection and reports NO_ID if something was
     * selected.
     */
    public void toggle(int buttonId) {
        if (mSelectedId != buttonId) {
            if (mSelectedId != View.NO_ID) {
                clearChoiceForView(mSelectedId);
            }
        }

        if (buttonId != View.NO_ID) {
            toggleChoiceForView(buttonId);
        }

        setSelectedId(buttonId);
    }

    /**
     * Ids that are not found or are not Buttons are ignored and leave mChoiceChanged as it was.
     */
    private void toggleChoiceForView(int buttonId) {
        final View v = findViewById(buttonId);
        if (v != null && v instanceof Button) {
            final Button button = (Button) v;

            int oldChoice = mHelper.getChoice(button);
            mHelper.toggleChoice(button);
            int newChoice = mHelper.getChoice(button);

            // Assigned, not ORed, so it replaces the result of a clear just before; that clear
            // only happens when the selected id changes, which setSelectedId reports anyway.
            boolean changed = oldChoice != newChoice;
            mChoiceChanged = changed;
        }
    }

    public void setChoice(int buttonId, int choice) {
        if (mSelectedId != buttonId) {
            if (mSelectedId != View.NO_ID) {
                clearChoiceForView(mSelectedId);
            }
        }

        if (buttonId != View.NO_ID) {
            setChoiceForView(buttonId, choice);

            setSelectedId(buttonId);
        }
    }

    private void setChoiceForView(int buttonId, int choice) {
        final View v = findViewById(buttonId);
        if (v != null && v instanceof Button) {
            final Button button = (Button) v;

            // Set the choice
            int oldChoice = mHelper.getChoice(button);
            mHelper.setChoice(button, choice);

            // Compared against the requested value: an unselected button reads -1, so setting any
            // level such as 2 counts as a change.
            boolean changed = oldChoice != choice;
            mChoiceChanged = changed;
        }
    }

    private void clearChoiceForView(int buttonId) {
        final View v = findViewById(buttonId);
        if (v != null && v instanceof Button) {
            final Button button = (Button) v;

            int oldChoice = mHelper.getChoice(button);
            mHelper.clearChoice(button);

            boolean changed = oldChoice != -1;
            mChoiceChanged = changed;
        }
    }

    /**
     * Fires the listener at most once per call, when the id moved or a preceding *ForView step
     * changed a choice; e.g. clicking the selected button keeps the id but still fires if its
     * level advanced.
     */
    private void setSelectedId(int selectedId) {
        boolean changed = selectedId != mSelectedId;

        if (changed) {
            mChoiceChanged = true;
        }
        mSelectedId = selectedId;

        if (takeChoiceChanged()) {
            if (mOnChoiceChangeListener != null) {
                mOnChoiceChangeListener.onChoiceChanged(this, mSelectedId);
            }
        }
    }

    private boolean takeChoiceChanged() {
        boolean choiceChanged = mChoiceChanged;
        if (choiceChanged) {
            mChoiceChanged = false;
        }
        return choiceChanged;
    }

    public int getSelectedButtonId() {
        return mSelectedId;
    }

    /**
     * Returns -1 for an unselected button and also for an id that is not found or not a Button.
     */
    public int getButtonChoice(int buttonId) {
        final View v = findViewById(buttonId);
        if (v instanceof Button) {
            final Button button = (Button) v;
            return mHelper.getChoice(button);
        }
        return -1;
    }

    public void clearChoice() {
        toggle(View.NO_ID);
    }

    public void setOnChoiceChangeListener(OnChoiceChangeListener onChoiceChangeListener) {
        mOnChoiceChangeListener = onChoiceChangeListener;
    }

    @Override
    public ChoiceButtonGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ChoiceButtonGroup.LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof ChoiceButtonGroup.LayoutParams;
    }

    @Override
    protected ChoiceButtonGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return ChoiceButtonGroup.class.getName();
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        public LayoutParams(int w, int h, float initWeight) {
            super(w, h, initWeight);
        }

        public LayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        /**
         * Missing layout_width or layout_height default to WRAP_CONTENT, so children in XML may
         * omit them.
         */
        @Override
        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }
    }

    private class PassThroughHierarchyChangeListener implements
            ViewGroup.OnHierarchyChangeListener {
        private ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener;

        /**
         * {@inheritDoc}
         */
        @Override
        public void onChildViewAdded(View parent, View child) {
            // Only direct Button children are wired. Each gets an id, since selection is tracked
            // by id, and the group's click listener, which replaces any click listener it had.
            if (parent == ChoiceButtonGroup.this && child instanceof Button) {
                int id = child.getId();
                // generates an id if it's missing
                if (id == View.NO_ID) {
                    id = ViewCompat.generateViewId();
                    child.setId(id);
                }
                ((Button) child).setOnClickListener(mChildOnClickListener);
            }

            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener.onChildViewAdded(parent, child);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onChildViewRemoved(View parent, View child) {
            if (parent == ChoiceButtonGroup.this && child instanceof Button) {
                ((Button) child).setOnClickListener(null);
            }

            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener.onChildViewRemoved(parent, child);
            }
        }
    }

    private class ChildOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int buttonId = v.getId();

            // A click on another button clears the old one and selects the clicked one at its
            // current level; a click on the selected button advances its level.
            if (mSelectedId != buttonId) {
                if (mSelectedId != View.NO_ID) {
                    clearChoiceForView(mSelectedId);
                }
            }

            toggleChoiceForView(buttonId);

            setSelectedId(buttonId);
        }
    }
}
