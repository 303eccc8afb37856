/*
 * Shows a bottom sheet of media actions. Rows 0, 1 and 2 start image capture, video capture and a
 * gallery pick. Both capture actions first need the storage write permission through
 * EasyPermissions; once it is granted, the same start method runs again. A capture writes to a new
 * file URI from `OutputFileUris`, which is kept in `mLastOutputFileUri` and saved in instance
 * state so it outlives recreation while the camera app runs. `onActivityResult` passes the chosen
 * URI(s) to the parent fragment or activity listener, then closes the sheet.
 */
package me.galrara.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.galrara.appcompat.Intents;
import me.galrara.fragment.BottomSheetDialogListFragment;
import me.galrara.utils.app.DocumentCompat;
import me.galrara.utils.app.ThemeUtils;
import me.galrara.utils.mediastore.MediaStoreUtils;

import pub.devrel.easypermissions.EasyPermissions;

public class MediaActionChooserFragment extends BottomSheetDialogListFragment
        implements EasyPermissions.PermissionCallbacks {

    /**
     * The capture actions are the platform `MediaStore` ones that any camera app can answer.
     */
    private static final String ACTION_IMAGE_CAPTURE = MediaStore.ACTION_IMAGE_CAPTURE;
    private static final String ACTION_VIDEO_CAPTURE = MediaStore.ACTION_VIDEO_CAPTURE;
    private static final String ACTION_IMAGE_PICK = Intents.EXTRA(".IMAGE_PICK");
    private static final String ACTION_VIDEO_PICK = Intents.EXTRA(".VIDEO_PICK");

    /**
     * Each code serves as both the permission request code and the activity request code, so one
     * value names the action in both callbacks.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 256;
    private static final int REQUEST_VIDEO_CAPTURE = 257;

    private static final int REQUEST_GALLEY_PICK = 512;

    /**
     * The only permission checked before either capture action.
     */
    private final String[] PERMISSIONS_REQUIRED = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String ARG_ALLOW_MULTIPLE = "allow_multiple";
    public static final String ARG_CHECKED_ITEMS = "checked_items";

    /**
     * Single-selection mode: a pick reports one `Uri` through `onSingleItemSelected`.
     */
    public static MediaActionChooserFragment newInstance() {
        MediaActionChooserFragment f = new MediaActionChooserFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_ALLOW_MULTIPLE, false);
        f.setArguments(args);

        return f;
    }

    /**
     * Multiple-selection mode; `checkedItems` goes on to the picker so those items start out
     * checked.
     */
    public static MediaActionChooserFragment newInstance(ArrayList<Uri> checkedItems) {
        MediaActionChooserFragment f = new MediaActionChooserFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_ALLOW_MULTIPLE, true);
        args.putParcelableArrayList(ARG_CHECKED_ITEMS, checkedItems);
        f.setArguments(args);

        return f;
    }

    public interface OnMediaItemsSelectListener {
        void onSingleItemSelected(Uri mediaFileUri);
        void onMultipleItemsSelected(ArrayList<Uri> mediaItems);
    }

    /**
     * Set in `onAttach`; if neither the parent fragment nor the activity implements it, results
     * are dropped but the sheet still closes.
     */
    private OnMediaItemsSelectListener mOnItemsSelectListener;

    /**
     * Stays true only when there is no arguments bundle, since both factories set the flag.
     */
    private boolean mAllowMultiple = true;
    private ArrayList<Uri> mCheckedItems;
    /**
     * The file the last capture was told to write to; it is the fallback when the capture app
     * returns no data URI.
     */
    private Uri mLastOutputFileUri;

    private static final String STATE_LAST_OUTPUT_FILE_URI = "last_output_file_uri";

    public MediaActionChooserFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listening parent fragment takes precedence over the host activity.
        Fragment parent = getParentFragment();
        if (parent instanceof OnMediaItemsSelectListener) {
            mOnItemsSelectListener = (OnMediaItemsSelectListener) parent;
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof OnMediaItemsSelectListener) {
                mOnItemsSelectListener = (OnMediaItemsSelectListener) activity;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored so a capture result that arrives after recreation can still find its output
            // file.
            mLastOutputFileUri = savedInstanceState.getParcelable(STATE_LAST_OUTPUT_FILE_URI);
        }
        Bundle args = getArguments();
        if (args != null) {
            mAllowMultiple = args.getBoolean(ARG_ALLOW_MULTIPLE, true);
            mCheckedItems = args.getParcelableArrayList(ARG_CHECKED_ITEMS);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_LAST_OUTPUT_FILE_URI, mLastOutputFileUri);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Context context = getContext();
        RecyclerView recyclerView = getRecyclerView();
        // The number of rows comes from a resource array and does not change while the sheet is
        // shown.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new Adapter(context));
    }

    private DividerItemDecoration creanteDividerItemDecoration() {
        Context context = getContext();
        DividerItemDecoration decoration = new DividerItemDecoration(
                context, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ThemeUtils.getDrawable(context, android.R.attr.dividerVertical));
        return decoration;
    }

    protected void startImageCaptureActivity() {
        // When permission is already granted, capture starts at once; otherwise the request uses
        // the same code so `onPermissionsGranted` can resume the right action.
        if (EasyPermissions.hasPermissions(getContext(), PERMISSIONS_REQUIRED)) {
            onImageCaptureAction();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.prompt_permissions_required),
                    REQUEST_IMAGE_CAPTURE,
                    PERMISSIONS_REQUIRED);
        }
    }

    private void onImageCaptureAction() {
        Intent intent = new Intent();
        intent.setAction(ACTION_IMAGE_CAPTURE);
        // A fresh timestamped file such as "IMG_<time>.jpg", stored in the field before launch so
        // the result handler can fall back to it.
        mLastOutputFileUri = OutputFileUris.fromType(getContext(), "IMG_", "jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mLastOutputFileUri);
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
    }

    protected void startImagePickActivity() {
        onImagePickAction();
    }

    private void onImagePickAction() {
        Intent intent = new Intent(getContext(), GalleryPickerActivity.class);
        // The picker receives the selection mode and the pre-checked items; its reply comes back
        // under `REQUEST_GALLEY_PICK`.
        intent.putExtra(GalleryPickerActivity.EXTRA_ALLOW_MULTIPLE, mAllowMultiple);
        intent.putExtra(GalleryPickerActivity.EXTRA_CHECKED_ITEMS, mCheckedItems);
        startActivityForResult(intent, REQUEST_GALLEY_PICK);
    }

    protected void startVideoCaptureActivity() {
        // Same permission gate as image capture, under the video request code.
        if (EasyPermissions.hasPermissions(getContext(), PERMISSIONS_REQUIRED)) {
            onVideoCaptureAction();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.prompt_permissions_required),
                    REQUEST_VIDEO_CAPTURE,
                    PERMISSIONS_REQUIRED);
        }
    }

    private void onVideoCaptureAction() {
        Intent intent = new Intent();
        intent.setAction(ACTION_VIDEO_CAPTURE);
        // Output file "VIDEO_<time>.mp4", kept for the result handler in the same way.
        mLastOutputFileUri = OutputFileUris.fromType(getContext(), "VIDEO_", "mp4");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mLastOutputFileUri);
        startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the platform result to EasyPermissions, which calls `onPermissionsGranted` or
        // `onPermissionsDenied`.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // All required permissions are checked again, since the callback can report a partial
        // grant. The start method then runs again and now takes its granted branch.
        if (EasyPermissions.hasPermissions(getContext(), PERMISSIONS_REQUIRED)) {
            switch (requestCode) {
                case REQUEST_IMAGE_CAPTURE:
                    startImageCaptureActivity();
                    break;
                case REQUEST_VIDEO_CAPTURE:
                    startVideoCaptureActivity();
                    break;
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Any denial simply closes the sheet.
        dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_IMAGE_CAPTURE:
            case REQUEST_VIDEO_CAPTURE:
                if (resultCode == Activity.RESULT_OK) {
                    Uri output = null;
                    if (data != null) {
                        // Prefer the uri returned by the capture app, fall back to the one
                        // passed into EXTRA_OUTPUT.
                        output = data.getData();
                    }
                    if (output == null) {
                        output = mLastOutputFileUri;
                    }
                    File sourceFile = DocumentCompat.getFile(getContext(), output);
                    Uri mediaFileUri = Uri.fromFile(sourceFile);
                    MediaStoreUtils.scanFile(getContext(), mediaFileUri);
                    if (mOnItemsSelectListener != null) {
                        mOnItemsSelectListener.onSingleItemSelected(mediaFileUri);
                    }
                }
                break;
            case REQUEST_GALLEY_PICK:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The result's form follows the selection mode: a `Uri` list in multiple mode,
                    // a single `Uri` otherwise, both under `Intents.EXTRA_RESULT`.
                    if (mAllowMultiple) {
                        ArrayList<Uri> mediaItems = data.getParcelableArrayListExtra(Intents.EXTRA_RESULT);
                        if (mOnItemsSelectListener != null) {
                            mOnItemsSelectListener.onMultipleItemsSelected(mediaItems);
                        }
                    } else {
                        Uri mediaFileUri = data.getParcelableExtra(Intents.EXTRA_RESULT);
                        if (mOnItemsSelectListener != null) {
                            mOnItemsSelectListener.onSingleItemSelected(mediaFileUri);
                        }
                    }
                }
                break;
        }
        // Runs for every request code and outcome, including cancellations, so the sheet never
        // stays open after a launched activity returns.
        dismiss();
    }

    /**
     * The row view for one action label, built on the platform's `simple_list_item_1` layout.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView actionNameView;
        public ViewHolder(View itemView) {
            super(itemView);
            actionNameView = (TextView) itemView.findViewById(android.R.id.text1);
            // Setup the height
            Context context = itemView.getContext();
            // Reads the theme's `listPreferredItemHeight`; if it resolves to 0 or is missing, the
            // row keeps its layout height.
            int[] attrs = new int[]{android.R.attr.listPreferredItemHeight};
            int itemHeight = 0;
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
            itemHeight = ta.getDimensionPixelOffset(0, 0);
            // Gives the `TypedArray` back to the theme once its single value has been read.
            ta.recycle();
            if (itemHeight > 0) {
                actionNameView.setMinHeight(itemHeight);
            }
        }

        public void bind(String text) {
            actionNameView.setText(text);
        }
    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {

        private final Context mContext;
        private final LayoutInflater mInflater;
        private String[] mActions;

        public Adapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);

            Resources res = mContext.getResources();
            // The label order in `media_actions` must match the click switch: 0 image capture, 1
            // video capture, 2 pick.
            mActions = res.getStringArray(R.array.media_actions);
        }

        @Override
        public int getItemCount() {
            return mActions.length;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = mInflater.inflate(android.R.layout.simple_list_item_1,
                    parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            holder.bind(mActions[position]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the holder's position at click time rather than the bound position; any
                    // position past 2 does nothing.
                    switch (holder.getAdapterPosition()) {
                        case 0:
                            startImageCaptureActivity();
                            break;
                        case 1:
                            startVideoCaptureActivity();
                            break;
                        case 2:
                            startImagePickActivity();
                            break;
                    }
                }
            });
        }
    }
}
