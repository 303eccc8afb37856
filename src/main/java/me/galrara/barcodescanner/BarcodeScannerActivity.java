/*
 * Scans QR codes with the camera through a decorated barcode view, or decodes an image the user
 * picks, and returns the decoded text to the caller as a RESULT_OK extra. onCreate builds a
 * theme-overlaid context, inflates the scanner and decor views through overridable hooks and arms
 * a single decode. onResume then starts the camera once the camera permission is held. A result
 * either re-arms scanning when it is empty, or passes through handleBarcodeResult, where the
 * onBarcodeResult hook may keep the activity open. mCameraFrozen and mRingtoneEnabled carry state
 * between these paths, and the camera-state callbacks are forwarded to empty hooks for subclasses.
 */
package me.galrara.barcodescanner;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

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

import me.galrara.appcompat.Intents;
import me.galrara.autodispose.appcompat.AutoDisposeActivity;
import me.galrara.barcode.BarcodeDecoder;
import me.galrara.enhancedlayout.OnInsetsCallback;
import me.galrara.enhancedlayout.ScrimInsetsFrameLayout;
import me.galrara.utils.app.AppBarCompat;
import me.galrara.utils.app.DocumentCompat;
import me.galrara.utils.view.ToastUtils;
import me.galrara.utils.view.ViewUtils;

import pub.devrel.easypermissions.EasyPermissions;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class BarcodeScannerActivity extends AutoDisposeActivity
        implements OnInsetsCallback, EasyPermissions.PermissionCallbacks, CameraPreview.StateListener,
        BarcodeCallback, View.OnClickListener {

    private static final int REQUEST_PERMISSIONS = 0x100;

    /**
     * Shares the value 0x100 with REQUEST_PERMISSIONS, but it arrives through onActivityResult
     * while the permission code arrives through onRequestPermissionsResult.
     */
    private static final int REQUEST_PICK_BARCODE_IMAGE = REQUEST_PERMISSIONS;

    private static final String[] PERMISSIONS_REQUIRED = new String[] {
        Manifest.permission.CAMERA
    };

    /**
     * Only QR codes by default; getBarcodeFormats returns this list to both the live decoder and
     * the picked-image decoder.
     */
    private static final List<BarcodeFormat> BARCODE_FORMATS = Collections.singletonList(BarcodeFormat.QR_CODE);

    /**
     * Carries the theme overlay that every scanner and decor view is inflated with; it is set by
     * initStyledContext.
     */
    private Context mStyledContext;

    private DecoratedBarcodeView mBarcodeScannerView;

    private ViewfinderView mViewfinderView;

    private TextView mLabelText;

    private Space mPlaceholder;

    private FloatingActionButton mActionButton;

    /**
     * True after a result has paused the camera; it stops onResume from restarting it until the
     * user taps the scanner view.
     */
    private boolean mCameraFrozen;

    /**
     * Read by onBarcodeResult; it is cleared only for the duration of a picked-image result.
     */
    private boolean mRingtoneEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanner);
        applySystemUiTheme();
        AppBarCompat.setActionBar(this, (Toolbar) findViewById(R.id.toolbar));
        applyHomeAsUpIndicator();
        // Must run before initViews, which clones the layout inflater with mStyledContext.
        initStyledContext();
        initViews(savedInstanceState);
    }

    private void applySystemUiTheme() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            return;
        // Lets content draw behind the status bar; onInsetsChanged then moves the app bar down by
        // the top inset.
        findViewById(R.id.root_view).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    private void initStyledContext() {
        TypedValue attrs = new TypedValue();
        Resources.Theme theme = getTheme();
        // If the theme does not define the attribute, resourceId stays 0, so the code falls back
        // to getDefaultThemeOverlay.
        theme.resolveAttribute(R.attr.barcodeScannerTheme, attrs, true);
        int themeOverlayId = attrs.resourceId;
        if (themeOverlayId == 0) {
            themeOverlayId = getDefaultThemeOverlay();
        }
        mStyledContext = new ContextThemeWrapper(this, themeOverlayId);
    }

    private void initViews(Bundle savedInstanceState) {
        ScrimInsetsFrameLayout rootView = (ScrimInsetsFrameLayout) findViewById(R.id.root_view);
        rootView.setWillMeasureByDefault(true);
        // From here on, inset changes on the root view are reported to onInsetsChanged.
        rootView.setOnInsetsCallback(this);
        LayoutInflater inflater = getLayoutInflater().cloneInContext(mStyledContext);
        ViewGroup contentContainer = findViewById(R.id.content_container);
        // The inflated view must contain ids barcode_scanner and zxing_viewfinder_view, because
        // both lookups below are dereferenced later without a null check.
        onInflateDecoratedBarcodeView(inflater, contentContainer, savedInstanceState);
        mBarcodeScannerView = findViewById(R.id.barcode_scanner);
        mViewfinderView = findViewById(R.id.zxing_viewfinder_view);
        ViewGroup decorLayer = findViewById(R.id.zxing_barcode_decor);
        onInflateDecorView(inflater, decorLayer, savedInstanceState);
        // The decor fields are looked up again after the hook, so a subclass override that does
        // not assign them still gets them; mPlaceholder and mActionButton are null-checked, but
        // mLabelText is used directly by activate and deactivate.
        mPlaceholder = findViewById(R.id.barcode_finder_placeholder);
        mLabelText = findViewById(R.id.barcode_finder_label);
        mActionButton = findViewById(R.id.barcode_finder_action);
        if (mActionButton != null) {
            mActionButton.setOnClickListener(v -> pickBarcodeImage());
        }
        mBarcodeScannerView.setDecoderFactory(new DefaultDecoderFactory(getBarcodeFormats()));
        mBarcodeScannerView.getBarcodeView().addStateListener(this);
        // Only arms a single decode; the camera itself starts later in activate, which onResume
        // calls.
        mBarcodeScannerView.decodeSingle(this);
    }

    public int getDefaultThemeOverlay() {
        return R.style.BarcodeScannerThemeThemeOverlay;
    }

    public List<BarcodeFormat> getBarcodeFormats() {
        return BARCODE_FORMATS;
    }

    protected void onInflateDecoratedBarcodeView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // By default the scanner layout fills the whole content container.
        parent.addView(inflater.inflate(R.layout.include_decorated_barcode_view, parent, false),
                new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
    }

    protected void onInflateDecorView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View placeholder = inflater.inflate(R.layout.barcode_finder_placeholder, parent, false);
        // The placeholder is centred in the decor layer, the label sits above it, and the action
        // sits below it at the bottom; the RelativeLayout params mean the parent must be a
        // RelativeLayout.
        RelativeLayout.LayoutParams placeholderParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        placeholderParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        parent.addView(placeholder, placeholderParams);
        View label = inflater.inflate(R.layout.barcode_finder_label, parent, false);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.ABOVE, R.id.barcode_finder_placeholder);
        parent.addView(label, labelParams);
        View action = inflater.inflate(R.layout.barcode_finder_action, parent, false);
        RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        actionParams.addRule(RelativeLayout.BELOW, R.id.barcode_finder_placeholder);
        actionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parent.addView(action, actionParams);
        mLabelText = findViewById(R.id.barcode_finder_label);
        mPlaceholder = findViewById(R.id.barcode_finder_placeholder);
        mActionButton = findViewById(R.id.barcode_finder_action);
    }

    @Override
    public void onInsetsChanged(Rect insets) {
        View appBarLayout = findViewById(R.id.appbar_layout);
        // Only the top padding is replaced by the inset; the other three sides keep their values.
        Rect padding = ViewUtils.getViewPadding(appBarLayout);
        padding.top = insets.top;
        ViewUtils.setViewPadding(appBarLayout, padding);
    }

    @Override
    public final void previewSized() {
        BarcodeView barcodeView = mBarcodeScannerView.getBarcodeView();
        Rect framingRect = barcodeView.getFramingRect();
        Size previewSize = barcodeView.getPreviewSize();
        // The placeholder takes the framing rect's size, so the label and the action button hug
        // the scan frame; a 600x600 px frame gives a 600x600 placeholder.
        if (mPlaceholder != null && framingRect != null && previewSize != null) {
            ViewGroup.LayoutParams params = mPlaceholder.getLayoutParams();
            params.width = framingRect.width();
            params.height = framingRect.height();
            mPlaceholder.setLayoutParams(params);
        }
        // The hook is called even when the framing rect or the preview size is null.
        onPreviewSize(framingRect, previewSize);
    }

    public void onPreviewSize(Rect framingRect, Size previewSize) {
    }

    @Override
    public final void previewStarted() {
        // Each camera-state callback is final and simply forwards to an overridable hook.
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
    public final void cameraError(Exception error) {
        onCameraError(error);
    }

    @Override
    public final void cameraClosed() {
        onCameraClosed();
    }

    public void pickBarcodeImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The chosen image comes back through onActivityResult and then onBarcodeImagePickResult.
        startActivityForResult(intent, REQUEST_PICK_BARCODE_IMAGE);
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        if (result == null || TextUtils.isEmpty(result.getText()) || result.getBarcodeFormat() == null) {
            // Plain activate() does not re-arm decoding, so the post below does that separately.
            activate();
            // The view stops single decoding once this callback returns, so it is set up again then.
            mBarcodeScannerView.post(() -> mBarcodeScannerView.decodeSingle(this));
            ToastUtils.show(this, R.string.prompt_barcode_not_fount);
            return;
        }
        handleBarcodeResult(result);
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {
    }

    public void handleBarcodeResult(BarcodeResult result) {
        // A hook that returns true consumes the result and the activity stays open.
        if (onBarcodeResult(result)) {
            return;
        }
        // The launching intent is reused as the result data, with the decoded text added under
        // EXTRA_RESULT.
        Intent intent = getIntent();
        intent.putExtra(Intents.EXTRA_RESULT, result.getText());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The base hook plays the sound when enabled and pauses the camera, then returns false so
     * handleBarcodeResult finishes with the result.
     */
    public boolean onBarcodeResult(BarcodeResult result) {
        if (mRingtoneEnabled) {
            playRingtone();
        }
        setCameraFrozen(true);
        return false;
    }

    public void playRingtone() {
        try {
            // Plays the default notification sound; any exception, such as one from a missing
            // ringtone, is printed and ignored.
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), uri);
            r.play();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the first chance at each key; keys it does not handle go to the
        // default handling.
        return mBarcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A frozen camera stays paused across pause and resume until the user taps the scanner
        // view.
        if (!mCameraFrozen) {
            activate();
        }
    }

    public void activate() {
        activate(false);
    }

    public void activate(boolean resume) {
        // Without the camera permission this only asks for it and returns; onPermissionsGranted
        // then calls activate again.
        if (!EasyPermissions.hasPermissions(this, PERMISSIONS_REQUIRED)) {
            EasyPermissions.requestPermissions(this, getString(R.string.prompt_permissions_required),
                    REQUEST_PERMISSIONS, PERMISSIONS_REQUIRED);
            return;
        }
        mBarcodeScannerView.resume();
        // Passing true re-arms a single decode, which is needed after a freeze because decoding
        // stops once a result is delivered.
        if (resume) {
            mBarcodeScannerView.decodeSingle(this);
        }
        mViewfinderView.setLaserVisibility(true);
        mLabelText.setText(R.string.barcode_finder_label_default);
    }

    public void deactivate() {
        // Pauses the camera, hides the laser and clears the label, undoing what activate shows.
        mBarcodeScannerView.pause();
        mViewfinderView.setLaserVisibility(false);
        mLabelText.setText(null);
    }

    public void setCameraFrozen(boolean cameraFrozen) {
        this.mCameraFrozen = cameraFrozen;
        // While frozen, the scanner view becomes clickable, and a tap unfreezes it through
        // onClick; unfreezing resumes with decoding and removes the listener again.
        if (cameraFrozen) {
            deactivate();
            mBarcodeScannerView.setOnClickListener(this);
        }
        else {
            activate(true);
            mBarcodeScannerView.setOnClickListener(null);
        }
    }

    public void setLabelText(CharSequence text) {
        mLabelText.setText(text);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // This listener is registered only on the scanner view, and only while the camera is
        // frozen.
        if (R.id.barcode_scanner == id) {
            setCameraFrozen(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is paused whatever the frozen state; onResume restarts it only when the
        // camera is not frozen.
        mBarcodeScannerView.pause();
    }

    public void onCameraClosed() {
    }

    public void onCameraError(Exception error) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the image-pick request is handled here.
        switch (requestCode) {
            case REQUEST_PICK_BARCODE_IMAGE:
                onBarcodeImagePickResult(resultCode, data);
                break;
        }
    }

    private void onBarcodeImagePickResult(int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        Uri uri = data.getData();
        if (uri == null) {
            return;
        }
        // The URI is turned into a File and decoded with the same formats as the live scanner; a
        // null result is ignored without a toast, unlike the live path.
        File file = DocumentCompat.getFile(this, uri);
        BarcodeDecoder decoder = new BarcodeDecoder.Builder()
                .setFormats(getBarcodeFormats())
                .build();
        final Result result = decoder.decode(file);
        if (result == null) {
            return;
        }
        // No ringtone for results decoded from a picked image
        boolean ringtoneEnabled = mRingtoneEnabled;
        mRingtoneEnabled = false;
        handleBarcodeResult(new BarcodeResult(result, null));
        mRingtoneEnabled = ringtoneEnabled;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions sorts the outcome into onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // All required permissions are checked again, since the granted list may cover only some
        // of them.
        if (REQUEST_PERMISSIONS == requestCode && EasyPermissions.hasPermissions(this, PERMISSIONS_REQUIRED)) {
            activate();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (REQUEST_PERMISSIONS == requestCode) {
            // Without the camera permission the scanner cannot run, so the activity closes.
            finish();
        }
    }
}
