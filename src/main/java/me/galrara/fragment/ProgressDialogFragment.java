/*
 * Shows a non-cancelable ProgressDialog whose title and message can be set before or after the
 * dialog exists and are kept across recreation. setTitle and setMessage store the text and push it
 * into the live dialog when there is one; onSaveInstanceState writes the stored text and onCreate
 * reads it back before onCreateDialog applies it.
 */
package me.galrara.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

    private static final String SAVED_TITLE = "jlib:title";
    private static final String SAVED_MESSAGE = "jlib:message";

    private CharSequence mTitle;
    private CharSequence mMessage;

    public static ProgressDialogFragment newInstance() {
        return new ProgressDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Missing keys fall back to an empty string, so a restored dialog gets empty text
            // rather than null.
            mTitle = savedInstanceState.getCharSequence(SAVED_TITLE, "");
            mMessage = savedInstanceState.getCharSequence(SAVED_MESSAGE, "");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();

        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(mTitle);
        dialog.setMessage(mMessage);
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        // The fragment-level flag is set too, because DialogFragment applies its own cancelable
        // flag to the dialog and would override the dialog-level setting.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(null);

        return dialog;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
        // getDialog is null before onCreateDialog has run, in which case the text is only stored
        // for onCreateDialog to apply.
        ProgressDialog dialog = (ProgressDialog)getDialog();
        if (dialog != null) {
            dialog.setTitle(title);
        }
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
        ProgressDialog dialog = (ProgressDialog)getDialog();
        if (dialog != null) {
            dialog.setMessage(message);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Null text is not written, leaving onCreate's empty-string fallback for that key on
        // restore.
        if (mTitle != null) {
            outState.putCharSequence(SAVED_TITLE, mTitle);
        }
        if (mMessage != null) {
            outState.putCharSequence(SAVED_MESSAGE, mMessage);
        }
    }
}
