package me.galrara.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * A DialogFragment that encapsulates {@link AlertDialog} with its behaviors,
 * to provide a convenient way of implementing {@link AlertDialog}.
 *
 */
public class AlertDialogFragment extends DialogFragment implements
        DialogInterface.OnClickListener, DialogInterface.OnShowListener {

    /**
     * Bundle keys for the texts. Renaming them loses texts saved under the old names.
     */
    private static final String SAVED_TITLE     = "nexus:title";
    private static final String SAVED_MESSAGE   = "nexus:message";
    private static final String SAVED_POSITIVE  = "nexus:positive";
    private static final String SAVED_NEGATIVE  = "nexus:negative";
    private static final String SAVED_NEUTRAL   = "nexus:neutral";

    /**
     * Callback interface for notifying when the dialog is dismissed.
     */
    public interface OnDismissListener {

        /**
         * This method will be called when the dialog is dismissed.
         *
         * @param fragment fragment that notifies the event.
         * @param dialog   the dialog that was dismissed will be passed into the method
         */
        void onDismiss(AlertDialogFragment fragment, DialogInterface dialog);
    }

    /**
     * Callback interface for notifying when the dialog is shown.
     */
    public interface OnShowListener {

        /**
         * This method will be called when the dialog is shown.
         *
         * @param fragment fragment that notifies the event.
         * @param dialog   the dialog that was shown will be passed into the method
         */
        void onShow(AlertDialogFragment fragment, DialogInterface dialog);
    }

    /**
     * Callback interface for notifying when a button of the dialog is clicked.
     *
     * @see DialogInterface.OnClickListener
     */
    public interface OnClickListener {

        /**
         * This method will be called when a button of the dialog is clicked. A button here
         * means a positive button, negative button, or a neutral button.
         *
         * @param fragment    fragment that notifies the event.
         * @param dialog      the dialog that was clicked will be passed into the method.
         * @param which       the button that was clicked, for example,
         *                    {@link DialogInterface#BUTTON_POSITIVE}.
         */
        void onClick(AlertDialogFragment fragment, DialogInterface dialog, int which);
    }

    /**
     * Callback interface for notifying when the dialog is canceled.
     */
    public interface OnCancelListener {

        /**
         * This method will be called when the dialog is canceled.
         *
         * @param fragment fragment that notifies the event.
         * @param dialog   the dialog that was canceled will be passed into the method
         */
        void onCancel(AlertDialogFragment fragment, DialogInterface dialog);
    }



    /**
     * Listeners are not saved. onAttach() looks them up again on every attach.
     */
    private OnDismissListener mOnDismissListener;
    private OnShowListener mOnShowListener;
    private OnClickListener mOnClickListener;
    private OnCancelListener mOnCancelListener;

    private CharSequence mTitle;
    private CharSequence mMessage;
    private CharSequence mPositive;
    private CharSequence mNegative;
    private CharSequence mNeutral;

    /**
     * Takes no arguments. The texts come from the setters and, after recreation, from the saved
     * state.
     */
    public static AlertDialogFragment newInstance() {
        return new AlertDialogFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parentFragment = getParentFragment();
        FragmentActivity activity = getActivity();
        // Each listener is resolved on its own, preferring the parent fragment over the activity,
        // so the listeners may come from different hosts. If neither host implements one, its
        // field keeps its current value.
        if (parentFragment instanceof AlertDialogFragment.OnDismissListener) {
            mOnDismissListener = (OnDismissListener) parentFragment;
        } else if (activity instanceof AlertDialogFragment.OnDismissListener) {
            mOnDismissListener = (OnDismissListener) activity;
        }

        if (parentFragment instanceof AlertDialogFragment.OnShowListener) {
            mOnShowListener = (OnShowListener) parentFragment;
        } else if (activity instanceof AlertDialogFragment.OnShowListener) {
            mOnShowListener = (OnShowListener) activity;
        }

        if (parentFragment instanceof AlertDialogFragment.OnClickListener) {
            mOnClickListener = (OnClickListener) parentFragment;
        } else if (activity instanceof AlertDialogFragment.OnClickListener) {
            mOnClickListener = (OnClickListener) activity;
        }

        if (parentFragment instanceof OnCancelListener) {
            mOnCancelListener = (OnCancelListener) parentFragment;
        } else if (activity instanceof OnCancelListener) {
            mOnCancelListener = (OnCancelListener) activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A saved bundle replaces all five texts, including the null ones.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getCharSequence(SAVED_TITLE);
            mMessage= savedInstanceState.getCharSequence(SAVED_MESSAGE);
            mPositive = savedInstanceState.getCharSequence(SAVED_POSITIVE);
            mNegative = savedInstanceState.getCharSequence(SAVED_NEGATIVE);
            mNeutral = savedInstanceState.getCharSequence(SAVED_NEUTRAL);
        }

        Context context = requireContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, getTheme());
        // A button with null text is not shown.
        builder.setTitle(mTitle)
                .setMessage(mMessage)
                .setPositiveButton(mPositive, this)
                .setNegativeButton(mNegative, this)
                .setNeutralButton(mNeutral, this);

        AlertDialog dialog = builder.create();
        // DialogFragment hooks cancel and dismiss on the dialog itself, so showing has to be
        // forwarded here.
        dialog.setOnShowListener(this);
        return dialog;
    }

    /**
     * Returns the dialog managed by this dialog fragment.
     *
     * @deprecated use {@link #getDialog()} instead
     */
    @Deprecated
    public AlertDialog getAlertDialog() {
        // Returns null while no dialog exists. Throws if a subclass builds a dialog that is not an
        // AlertDialog.
        return (AlertDialog) getDialog();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first, so the fragment's own dismiss handling is done before the listener is
        // told.
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(this, dialog);
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (mOnShowListener != null) {
            mOnShowListener.onShow(this, dialog);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mOnClickListener != null) {
            mOnClickListener.onClick(this, dialog, which);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel is followed by a dismiss, so a canceled dialog reaches both listeners.
        super.onCancel(dialog);
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(this, dialog);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The current texts are saved, including changes made through the setters after the dialog
        // was built.
        outState.putCharSequence(SAVED_TITLE, mTitle);
        outState.putCharSequence(SAVED_MESSAGE, mMessage);
        outState.putCharSequence(SAVED_POSITIVE, mPositive);
        outState.putCharSequence(SAVED_NEGATIVE, mNegative);
        outState.putCharSequence(SAVED_NEUTRAL, mNeutral);
    }

    public void setTitle(CharSequence title) {
        // The field feeds the next build and the saved state. The live dialog, if any, is updated
        // too.
        mTitle = title;

        // The cast assumes onCreateDialog() built an AlertDialog.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null)
            dialog.setTitle(title);
    }

    public void setMessage(CharSequence message) {
        mMessage = message;

        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null)
            dialog.setMessage(message);
    }

    public void setPositive(CharSequence positive) {
        mPositive = positive;

        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null)
            updateButton(dialog, DialogInterface.BUTTON_POSITIVE, positive);
    }

    public void setNegative(CharSequence negative) {
        mNegative = negative;

        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null)
            updateButton(dialog, DialogInterface.BUTTON_NEGATIVE, negative);
    }

    public void setNeutral(CharSequence neutral) {
        mNeutral = neutral;

        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null)
            updateButton(dialog, DialogInterface.BUTTON_NEUTRAL, neutral);
    }

    private void updateButton(AlertDialog dialog, int which, CharSequence text) {
        dialog.setButton(which, text, this);
        Button button = dialog.getButton(which);
        if (button != null) {
            button.setText(text);
            button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }
}
