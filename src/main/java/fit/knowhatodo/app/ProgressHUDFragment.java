/*
 * Shows a small dialog that either spins a progress bar or shows a still icon, always with a
 * message. Style, icon and message can be set before the view exists or while it is shown. Each
 * setter stores the value and applies it at once if the matching view is already there, and
 * onViewCreated applies whatever was stored. The style, icon and resolved message text survive
 * recreation through the saved bundle. A dismiss listener taken from the parent fragment, or else
 * the activity, hears when the dialog goes away.
 */
package fit.knowhatodo.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.belrimex.app4parents.R;

/**
 * Displays a progress HUD, either as a progress indicator or as a toast with an
 * icon, together with a message.
 */
public class ProgressHUDFragment extends DialogFragment {

    /**
     * Style values for setHUDStyle; any value other than HUD_STYLE_TOAST is drawn like
     * HUD_STYLE_PROGRESS.
     */
    public static final int HUD_STYLE_PROGRESS = 0;

    public static final int HUD_STYLE_TOAST = 1;

    private static final String SAVED_HUD_STYLE = "mds:hud_style";
    private static final String SAVED_ICON = "mds:icon";
    private static final String SAVED_MESSAGE = "mds:message";

    /**
     * Callback interface invoked when the dialog is dismissed.
     */
    public interface OnDismissListener {
        void onDismiss(ProgressHUDFragment dialog);
    }

    private OnDismissListener mOnDismissListener;

    /**
     * Holds 0, the progress style, until a style is set.
     */
    private int mHUDStyle;

    private ContentLoadingProgressBar mProgressBar;

    @DrawableRes
    private int mIconResId;

    private ImageView mIconImage;

    /**
     * When non-zero, this pending string resource is resolved into mMessage in onViewCreated. Zero
     * means mMessage holds the text itself.
     */
    @StringRes
    private int mMessageStrResId;

    private CharSequence mMessage;

    private TextView mMessageText;

    public ProgressHUDFragment() {
    }

    public static ProgressHUDFragment newInstance() {
        return new ProgressHUDFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        Fragment parent = getParentFragment();
        FragmentActivity activity = getActivity();

        if (parent instanceof OnDismissListener) {
            mOnDismissListener = (OnDismissListener) parent;
        }
        else if (activity instanceof OnDismissListener) {
            mOnDismissListener = (OnDismissListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mHUDStyle = savedInstanceState.getInt(SAVED_HUD_STYLE);
            mIconResId = savedInstanceState.getInt(SAVED_ICON);
            mMessage = savedInstanceState.getCharSequence(SAVED_MESSAGE);
            // The saved text is already resolved, so the resource id is cleared to keep
            // onViewCreated from replacing it.
            mMessageStrResId = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_progress_hud, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mIconImage = view.findViewById(android.R.id.icon);
        mIconImage.setImageResource(mIconResId);

        mProgressBar = view.findViewById(android.R.id.progress);

        // HUD_STYLE_TOAST (1) shows the icon and hides the spinner, while 0 or any other value
        // does the reverse.
        if (mHUDStyle == HUD_STYLE_TOAST) {
            mIconImage.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
        else {
            mProgressBar.setVisibility(View.VISIBLE);
            mIconImage.setVisibility(View.GONE);
        }

        mMessageText = view.findViewById(android.R.id.message);
        // A resource given before the view existed is resolved now and replaces any stored text.
        if (mMessageStrResId != 0) {
            mMessage = getText(mMessageStrResId);
        }
        mMessageText.setText(mMessage);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(this);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVED_HUD_STYLE, mHUDStyle);
        outState.putInt(SAVED_ICON, mIconResId);
        outState.putCharSequence(SAVED_MESSAGE, mMessage);
    }

    /*
     * Basic operations
     */

    public void setHUDStyle(int style) {
        // The style is stored even when the views are missing so that onViewCreated can apply it
        // later. The visibilities chosen here mirror those in onViewCreated.
        mHUDStyle = style;

        int iconVisibility;
        int progressVisibility;
        if (style == HUD_STYLE_TOAST) {
            iconVisibility = View.VISIBLE;
            progressVisibility = View.GONE;
        } else {
            iconVisibility = View.GONE;
            progressVisibility = View.VISIBLE;
        }

        if (mIconImage != null) {
            mIconImage.setVisibility(iconVisibility);
        }

        if (mProgressBar != null) {
            mProgressBar.setVisibility(progressVisibility);
        }
    }

    public void setIcon(@DrawableRes int iconResId) {
        mIconResId = iconResId;
        if (mIconImage != null) {
            mIconImage.setImageResource(iconResId);
        }
    }

    public void setMessage(@StringRes int resId) {
        // Before the view exists, only the id is kept and the text is cleared, leaving
        // onViewCreated to resolve it. Once the view is shown, the text is resolved right away.
        mMessageStrResId = resId;
        mMessage = null;
        if (mMessageText != null) {
            mMessage = getText(resId);
            mMessageText.setText(mMessage);
        }
    }

    public void setMessage(CharSequence message) {
        // Clearing the id stops an earlier resource message from replacing this text when the view
        // is created.
        mMessage = message;
        mMessageStrResId = 0;
        if (mMessageText != null) {
            mMessageText.setText(message);
        }
    }

}
