/*
 * Shows a bottom sheet holding one button per action text plus a separate cancel button, and
 * reports the outcome to listeners found on the host. onAttach picks each of the three listeners
 * from the parent fragment first and the activity second. onCreate builds the adapter from the
 * action texts, so they must already be set (through newInstance or setActionItems) or come back
 * from saved state. onViewCreated then attaches that adapter and wires the cancel button. Item
 * taps flow from the view holder through OnClickInternalListener to the public OnClickListener,
 * while cancel taps go through the dialog to onCancel and then onDismiss.
 */
package fit.knowhatodo.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Arrays;
import java.util.List;

import me.galrara.enhancedlayout.recyclerview.EnhancedLinearLayoutManager;
import me.galrara.recyclerviewadapter.RecyclerArrayAdapter;
import me.galrara.utils.app.ThemeUtils;

/**
 * A fragment that displays a modal panel with a list of actions superimposed on
 * the current screen.
 */
public class ActionSheetDialogFragment extends BottomSheetDialogFragment {

    /**
     * Bundle keys that carry the action texts and cancel label across recreation, since both are
     * set on the instance rather than passed as fragment arguments.
     */
    private static final String SAVED_ACTION_ITEMS = "mds:action_items";
    private static final String SAVED_CANCEL_ACTION = "mds:action.cancel";

    public interface OnClickListener {
        void onClick(ActionSheetDialogFragment dialog, DialogInterface parent, int which);
    }

    public interface OnDismissListener {
        void onDismiss(ActionSheetDialogFragment dialog, DialogInterface parent);
    }

    public interface OnCancelListener {
        void onCancel(ActionSheetDialogFragment dialog, DialogInterface parent);
    }

    /**
     * Action texts in display order; an item's index here is the which value handed to
     * OnClickListener.
     */
    private CharSequence[] mActionItems;

    private CharSequence mCancelAction;

    private ActionAdapter mActionAdapter;

    private Button mCancelButton;

    private OnClickListener mOnClickListener;

    private OnDismissListener mOnDismissListener;

    private OnCancelListener mOnCancelListener;

    /**
     * The fragment framework re-creates the fragment through this constructor, after which
     * onCreate restores state from the saved bundle.
     */
    public ActionSheetDialogFragment() {
    }

    /**
     * The items are set on the instance directly, so after recreation they return only through
     * onSaveInstanceState. The cancel label is not set here and needs a separate setCancelAction
     * call.
     */
    public static ActionSheetDialogFragment newInstance(CharSequence[] actionItems) {
        ActionSheetDialogFragment fragment = new ActionSheetDialogFragment();
        fragment.setActionItems(actionItems);
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.MDSTheme_ActionSheetDialog);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // A listener on the parent fragment wins over one on the activity, and each of the three
        // interfaces is resolved separately, so they may come from different hosts.
        Fragment parent = getParentFragment();
        FragmentActivity activity = getActivity();

        if (parent instanceof OnClickListener) {
            mOnClickListener = (OnClickListener) parent;
        }
        else if (activity instanceof OnClickListener) {
            mOnClickListener = (OnClickListener) activity;
        }

        if (parent instanceof OnDismissListener) {
            mOnDismissListener = (OnDismissListener) parent;
        }
        else if (activity instanceof OnDismissListener) {
            mOnDismissListener = (OnDismissListener) activity;
        }

        if (parent instanceof OnCancelListener) {
            mOnCancelListener = (OnCancelListener) parent;
        }
        else if (activity instanceof OnCancelListener) {
            mOnCancelListener = (OnCancelListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created instance starts empty, so the saved texts are what the adapter and cancel
        // button will use.
        if (savedInstanceState != null) {
            mActionItems = savedInstanceState.getCharSequenceArray(SAVED_ACTION_ITEMS);
            mCancelAction = savedInstanceState.getCharSequence(SAVED_CANCEL_ACTION);
        }

        // The adapter is built before any view exists so that setActionItems can swap its list
        // later. A tap arrives as the row position, so tapping the second row gives which 1.
        mActionAdapter = new ActionAdapter(Arrays.asList(mActionItems), which -> {
            // Forwarding the tap and dismissing the sheet both depend on a listener having been
            // found in onAttach.
            if (mOnClickListener != null) {
                mOnClickListener.onClick(this, getDialog(), which);
                dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.action_sheet_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = requireContext();

        RecyclerView recyclerView = view.findViewById(R.id.actions);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new EnhancedLinearLayoutManager(context));
        DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ThemeUtils.getDrawable(context, android.R.attr.dividerVertical));
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(mActionAdapter);

        // The cancel button sits outside the list, and its text comes from setCancelAction or the
        // saved state.
        mCancelButton = view.findViewById(R.id.cancel);
        mCancelButton.setText(mCancelAction);
        mCancelButton.setOnClickListener((v) -> {
            Dialog dialog = getDialog();
            // Cancelling rather than dismissing makes the framework call onCancel before
            // onDismiss, which lets the host tell a cancel apart from a chosen action.
            dialog.cancel();
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(this, dialog);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(this, dialog);
        }
        super.onCancel(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequenceArray(SAVED_ACTION_ITEMS, mActionItems);
        outState.putCharSequence(SAVED_CANCEL_ACTION, mCancelAction);
    }

    /*
     * Basic operations
     */

    public void setActionItems(CharSequence[] items) {
        // This works before or after creation: with no adapter yet the array is only stored for
        // onCreate, and afterwards the adapter's list is replaced as well.
        mActionItems = items;
        if (mActionAdapter != null) {
            mActionAdapter.swap(Arrays.asList(items));
        }
    }

    public void setCancelAction(CharSequence action) {
        // The label is stored for onViewCreated, or shown at once if the button already exists.
        mCancelAction = action;
        if (mCancelButton != null) {
            mCancelButton.setText(action);
        }
    }

    // A listener interface exposed through adapter
    private interface OnClickInternalListener {
        /**
         * Carries only the row position; the lambda in onCreate adds the fragment and dialog
         * before calling the public listener.
         */
        void onClick(int which);
    }

    // The adapter that populate the actions list
    static class ActionAdapter extends RecyclerArrayAdapter<CharSequence, RecyclerView.ViewHolder> {

        private OnClickInternalListener mOnClickListener;

        public ActionAdapter(List<CharSequence> actionItems, OnClickInternalListener onClickListener) {
            super(actionItems);
            mOnClickListener = onClickListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // One click listener is set per holder when it is created. It reads the position at
            // tap time, so a holder rebound to another row reports that row's index.
            ViewHolder holder = ViewHolder.create(parent);
            holder.actionButton.setOnClickListener((v) -> {
                int index = holder.getAdapterPosition();
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(index);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ViewHolder) holder).bind(getItem(position));
        }

        static class ViewHolder extends RecyclerView.ViewHolder {

            Button actionButton;

            /**
             * The item is inflated with attachToRoot false because RecyclerView attaches item
             * views itself.
             */
            static ViewHolder create(ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.action_sheet_button_secondary, parent, false);
                return new ViewHolder(view);
            }

            public ViewHolder(View itemView) {
                super(itemView);
                actionButton = itemView.findViewById(R.id.action);
            }

            void bind(CharSequence action) {
                actionButton.setText(action);
            }
        }
    }
}
