/*
 * Runs a camera screen that scans QR codes through a decorated barcode view, and can also decode a
 * QR code from an image the user picks. Startup sets the layout and toolbar, then initViews adds a
 * placeholder, a label and an action button to the scanner decor, limits decoding to
 * getBarcodeFormats() and arms one decode. onResume restarts the camera unless it is frozen;
 * activate first makes sure the camera permission is held, and a denial closes the screen. A valid
 * result plays the notification sound and freezes the camera; tapping the frozen scanner view
 * resumes it and arms a new decode. Camera state callbacks are final and forward to overridable
 * no-op hooks, and previewSized also sizes the placeholder to the framing rect.
 */
package fit.knowhatodo.app.barcode;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import cn.belrimex.app4parents.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.journeyapps.barcodescanner.Size;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.io.File;
import java.util.Collections;
import java.util.List;

import me.galrara.autodispose.appcompat.AutoDisposeActivity;
import me.galrara.barcode.BarcodeDecoder;
import me.galrara.enhancedlayout.OnInsetsCallback;
import me.galrara.enhancedlayout.ScrimInsetsFrameLayout;
import me.galrara.utils.app.AppBarCompat;
import me.galrara.utils.app.DocumentCompat;
import me.galrara.utils.view.ToastUtils;
import me.galrara.utils.view.ViewUtils;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Subclasses customise the screen through the public on* hooks, onInflateDecorView and
 * onBarcodeResult; the StateListener methods are final, so the placeholder sizing in previewSized
 * always runs.
 */
public class BarcodeScanActivity extends AutoDisposeActivity implements
        OnInsetsCallback,
        EasyPermissions.PermissionCallbacks,
        CameraPreview.StateListener,
        BarcodeCallback,
        View.OnClickListener {
    /**
     * Request code for the chooser started by pickBarcodeImage; onActivityResult sends only this
     * code to onBarcodeImagePickResult.
     */
    private static final int REQUEST_PICK_BARCODE_IMAGE = 256;

    /**
     * Request code handed to EasyPermissions; onPermissionsGranted and onPermissionsDenied act
     * only when it matches.
     */
    private static final int REQUEST_PERMISSIONS = 256;

    private static final String[] PERMISSIONS_REQUIRED = {
            Manifest.permission.CAMERA
    };

    /**
     * Used for camera decoding through DefaultDecoderFactory and for picked images through
     * BarcodeDecoder, so both paths accept only QR codes.
     */
    private static final List<BarcodeFormat> BARCODE_FORMATS = Collections.singletonList(BarcodeFormat.QR_CODE);

    /**
     * Set once a result is accepted; while true, onResume leaves the camera paused so the scan
     * stays frozen until the user taps the scanner view.
     */
    private boolean mCameraFrozen;

    /**
     * Read by onBarcodeResult; the picked-image path clears it for a single call and then restores
     * it.
     */
    private boolean mRingtoneEnabled = true;

    private DecoratedBarcodeView mBarcodeScannerView;

    private ViewfinderView mViewfinderView;

    private TextView mLabelText;

    /**
     * Resized in previewSized to the framing rect, so the label above it and the action area below
     * it line up with the scan area.
     */
    private Space mPlaceholder;

    private FloatingActionButton mActionButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitoring_device_qr_scan);
        // Runs after setContentView because it looks up the root view.
        applySystemUiTheme();

        Toolbar toolbar = findViewById(R.id.toolbar);
        AppBarCompat.setActionBar(this, toolbar);
        applyHomeAsUpIndicator();

        initViews(savedInstanceState);
    }

    private void applySystemUiTheme() {
        // The SYSTEM_UI_FLAG_LAYOUT_* flags need API 16, so older devices keep the default layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }

        View rootView = findViewById(R.id.root_view);
        // Lets content draw under the status bar; onInsetsChanged then pads the app bar by the top
        // inset so the toolbar is not covered.
        int sysVis = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        rootView.setSystemUiVisibility(sysVis);
    }

    private void initViews(Bundle savedInstanceState) {
        ScrimInsetsFrameLayout rootView = findViewById(R.id.root_view);
        rootView.setWillMeasureByDefault(true);
        rootView.setOnInsetsCallback(this);

        mBarcodeScannerView = findViewById(R.id.barcode_scanner);
        mViewfinderView = findViewById(R.id.zxing_viewfinder_view);
        // The inflater is cloned in the scanner view's context, so the decor views are inflated
        // with that context's theme.
        onInflateDecorView(getLayoutInflater().cloneInContext(mBarcodeScannerView.getContext()),
                findViewById(R.id.zxing_barcode_decor), savedInstanceState);

        mPlaceholder = findViewById(R.id.barcode_finder_placeholder);
        mLabelText = findViewById(R.id.barcode_finder_label);
        mActionButton = findViewById(R.id.barcode_finder_action);
        // The action button is checked for null because an overriding onInflateDecorView does not
        // have to add it.
        if (mActionButton != null) {
            mActionButton.setOnClickListener(v -> pickBarcodeImage());
        }

        mBarcodeScannerView.setDecoderFactory(new DefaultDecoderFactory(getBarcodeFormats()));
        mBarcodeScannerView.getBarcodeView().addStateListener(this);
        // Arms a single decode: barcodeResult is called once, and decoding then stops until
        // decodeSingle is called again.
        mBarcodeScannerView.decodeSingle(this);
    }

    public List<BarcodeFormat> getBarcodeFormats() {
        return BARCODE_FORMATS;
    }

    /**
     * The ABOVE and BELOW rules resolve against the placeholder id, so the placeholder layout has
     * to keep that id for the label and action area to be placed around it.
     */
    protected void onInflateDecorView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View finderPlaceholder = inflater.inflate(R.layout.barcode_finder_placeholder, parent, false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        parent.addView(finderPlaceholder, layoutParams);

        View finderLabel = inflater.inflate(R.layout.barcode_finder_label, parent, false);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.barcode_finder_placeholder);
        parent.addView(finderLabel, layoutParams);

        View finderAction = inflater.inflate(R.layout.barcode_finder_action, parent, false);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.barcode_finder_placeholder);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parent.addView(finderAction, layoutParams);

        // Fields are refreshed from the activity's hierarchy now that the decor views are
        // attached.
        mLabelText = findViewById(R.id.barcode_finder_label);
        mPlaceholder = findViewById(R.id.barcode_finder_placeholder);
        mActionButton = findViewById(R.id.barcode_finder_action);
    }

    @Override
    public void onInsetsChanged(Rect insets) {
        // Only the top padding is replaced, not added to, so repeated callbacks do not stack; e.g.
        // padding (0, 8, 0, 0) with an inset top of 24 becomes (0, 24, 0, 0).
        View appBarLayout = findViewById(R.id.appbar_layout);

        Rect padding = ViewUtils.getViewPadding(appBarLayout);
        padding.top = insets.top;
        ViewUtils.setViewPadding(appBarLayout, padding);
    }

    @Override
    public final void previewSized() {
        // Runs once the preview is sized; e.g. a 600x600 framing rect gives a 600x600 placeholder,
        // and onPreviewSize then gets the same values, either of which may be null.
        BarcodeView barcodeView = mBarcodeScannerView.getBarcodeView();
        Rect framingRect = barcodeView.getFramingRect();
        Size previewSize = barcodeView.getPreviewSize();

        if (mPlaceholder != null && framingRect != null && previewSize != null) {
            ViewGroup.LayoutParams params = mPlaceholder.getLayoutParams();
            params.width = framingRect.width();
            params.height = framingRect.height();
            mPlaceholder.setLayoutParams(params);
        }

        onPreviewSize(framingRect, previewSize);
    }

    public void onPreviewSize(Rect framingRect, Size previewSize) {
    }

    @Override
    public final void previewStarted() {
        onPreviewStarted();
    }

    public void onPreviewStarted() {
    }

    @Override
    public final void previewStopped() {
        onPreviewStopped();
    }

    public void onPreviewStopped() {
    }

    @Override
    public final void cameraError(Exception e) {
        onCameraError(e);
    }

    public void onCameraError(Exception e) {
    }

    @Override
    public final void cameraClosed() {
        onCameraClosed();
    }

    public void onCameraClosed() {
    }

    public void pickBarcodeImage() {
        // The chosen image comes back as a content Uri in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_BARCODE_IMAGE);
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        // A result counts only with non-empty text and a known format; anything else resumes the
        // camera, rearms decoding after this callback and shows a toast.
        if (result != null
                && !TextUtils.isEmpty(result.getText())
                && result.getBarcodeFormat() != null) {
            onBarcodeResult(result);
        } else {
            // Plain activate() is used because decodeSingle is rearmed by the posted call below.
            activate();
            // The view stops single decoding once this callback returns, so it is set up again then.
            mBarcodeScannerView.post(() -> mBarcodeScannerView.decodeSingle(this));
            ToastUtils.show(this, R.string.prompt_barcode_not_fount);
        }
    }

    public void onBarcodeResult(BarcodeResult result) {
        // The sound is followed by a freeze that pauses the camera and makes the scanner view a
        // tap target for resuming.
        if (mRingtoneEnabled) {
            playRingtone();
        }

        setCameraFrozen(true);
    }

    public void playRingtone() {
        // Any failure, including a null ringtone, is caught and printed, so onBarcodeResult still
        // goes on to freeze the camera.
        try {
            Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Context context = getApplicationContext();
            Ringtone ringtone = RingtoneManager.getRingtone(context, notificationUri);
            ringtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key first; the activity handles it only if the view did not
        // consume it.
        return mBarcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A frozen camera stays paused across pause and resume; only an unfrozen one restarts.
        if (!mCameraFrozen) {
            activate();
        }
    }

    public void activate() {
        activate(false);
    }

    public void activate(boolean once) {
        // Without camera permission a request is shown and nothing else happens;
        // onPermissionsGranted calls activate again and onPermissionsDenied closes the screen.
        if (!EasyPermissions.hasPermissions(this, PERMISSIONS_REQUIRED)) {
            EasyPermissions.requestPermissions(this, getString(R.string.prompt_permissions_required), REQUEST_PERMISSIONS,
                    PERMISSIONS_REQUIRED);
            return;
        }

        mBarcodeScannerView.resume();
        // once rearms single decoding; callers that have already armed it pass false.
        if (once) {
            mBarcodeScannerView.decodeSingle(this);
        }

        // Laser and default label show that scanning is live; deactivate clears both.
        mViewfinderView.setLaserVisibility(true);
        mLabelText.setText(R.string.barcode_finder_label_default);
    }

    public void deactivate() {
        mBarcodeScannerView.pause();
        mViewfinderView.setLaserVisibility(false);
        mLabelText.setText(null);
    }

    public void setCameraFrozen(boolean frozen) {
        // Frozen pauses the camera and registers the scanner view as a click target; unfrozen
        // resumes with a fresh decodeSingle, because the previous single decode ended with the
        // last result, and removes the target.
        mCameraFrozen = frozen;
        if (frozen) {
            deactivate();
            mBarcodeScannerView.setOnClickListener(this);
        } else {
            activate(true);
            mBarcodeScannerView.setOnClickListener(null);
        }
    }

    /**
     * Text set before a freeze is cleared by deactivate, and activate replaces it with the default
     * label.
     */
    public void setLabelText(CharSequence labelText) {
        mLabelText.setText(labelText);
    }

    @Override
    public void onClick(View v) {
        // The scanner view is registered with this listener only while frozen.
        if (R.id.barcode_scanner == v.getId()) {
            setCameraFrozen(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is paused whenever the activity pauses, frozen or not.
        mBarcodeScannerView.pause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_PICK_BARCODE_IMAGE) {
            onBarcodeImagePickResult(resultCode, data);
        }
    }

    private void onBarcodeImagePickResult(int resultCode, @Nullable Intent data) {
        // A cancelled pick is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        Uri barcodeImageUri = data.getData();
        if (barcodeImageUri == null) {
            return;
        }
        // The Uri is resolved to a File for the decoder, and decoding runs inline in this
        // callback.
        File barcodeImage = DocumentCompat.getFile(this, barcodeImageUri);
        BarcodeDecoder decoder = new BarcodeDecoder.Builder()
                .setFormats(getBarcodeFormats())
                .build();

        Result result = decoder.decode(barcodeImage);
        // When the image holds no code, nothing is shown and the camera state is unchanged.
        if (result != null) {
            // A picked image gets no ringtone
            boolean ringtoneEnabled = mRingtoneEnabled;
            mRingtoneEnabled = false;
            // A picked image has no camera frame, so the source data is null; the camera still
            // freezes as it does for a live scan.
            onBarcodeResult(new BarcodeResult(result, null));
            mRingtoneEnabled = ringtoneEnabled;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions then calls onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // All required permissions are checked again, because the granted list may cover only part
        // of them.
        if (requestCode == REQUEST_PERMISSIONS && EasyPermissions.hasPermissions(this, PERMISSIONS_REQUIRED)) {
            activate();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == REQUEST_PERMISSIONS) {
            // Any denial of this request closes the screen.
            finish();
        }
    }
}
