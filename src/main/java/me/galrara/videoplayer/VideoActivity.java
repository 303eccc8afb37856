/*
 * Plays a video, full screen, from a URL passed in the launching Intent, and keeps the app bar and
 * system bars in step with the media controller. onCreate reads the URL, wires the controller to
 * the VideoLayout and starts playback. The controller's shown and hidden callbacks switch the app
 * bar and sticky immersive mode together. The position is saved in onPause and restored in
 * onResume. The controller's margins are recomputed on each configuration change so that it stays
 * clear of the navigation bar.
 */
package me.galrara.videoplayer;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;

import me.galrara.appcompat.BaseActivity;
import me.galrara.appcompat.Intents;
import me.galrara.utils.app.AppBarCompat;
import me.galrara.utils.app.SystemUiCompat;
import me.galrara.utils.app.SystemUiVisibilityCompat;
import me.galrara.utils.net.Uris;
import me.galrara.videoview.AppCompatMediaController;
import me.galrara.videoview.VideoLayout;

import timber.log.Timber;

public class VideoActivity extends BaseActivity
        implements AppCompatMediaController.OnShownListener
        , AppCompatMediaController.OnHiddenListener {

    public static final String EXTRA_VIDEO_URL = Intents.EXTRA("VIDEO_URL");

    private VideoLayout mVideoLayout;
    private AppCompatMediaController mMediaController;

    private String mVideoUrl;
    /**
     * Position captured in onPause and used by the next onResume; it is 0 when nothing is pending.
     */
    private int mLastPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyHomeAsUpIndicator();
        applyImmersiveStickyMode();
        setContentView(R.layout.activity_video);
        // Order matters: initExtras must run before initViews, which parses mVideoUrl, and the
        // layout must already be set so that findViewById finds the views.
        initExtras();
        initViews();
        playVideo();
    }

    private void applyImmersiveStickyMode() {
        SystemUiVisibilityCompat.applyImmersiveStickyMode(getWindow());
    }

    private void initExtras() {
        Intent intent = getIntent();
        mVideoUrl = intent.getStringExtra(EXTRA_VIDEO_URL);
        Timber.d("Video URL: " + mVideoUrl);
    }

    private void initViews() {
        Uri uri = Uris.parseNoThrow(mVideoUrl);
        // A URL such as .../clip.mp4?title=Intro sets the screen title to "Intro", and without
        // that parameter the current title stays.
        String title = uri.getQueryParameter("title");

        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        mVideoLayout = (VideoLayout) findViewById(R.id.videoLayout);
        mMediaController = (AppCompatMediaController) findViewById(R.id.mediaController);
        mMediaController.setOnShownListener(this);
        mMediaController.setOnHiddenListener(this);
        mVideoLayout.setAppCompatMediaController(mMediaController);

        adjustMediaControllerLayout();
    }

    private void adjustMediaControllerLayout() {
        Window window = getWindow();
        // Margins change only while one of the two immersive variants checked here is active, and
        // otherwise the controller keeps its current margins.
        if (SystemUiVisibilityCompat.isInImmersiveMode(window, true)
                || SystemUiVisibilityCompat.isInImmersiveMode(window, false)) {
            int orientation = getResources().getConfiguration().orientation;
            int navigationBarHeight = SystemUiCompat.getNavigationBarHeight(this, 0);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mMediaController.getLayoutParams();
            // The navigation bar height becomes the right margin in landscape and the bottom
            // margin in portrait, with the other sides cleared, and any other orientation leaves
            // the margins unchanged.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                lp.bottomMargin = 0;
                lp.topMargin = 0;
                lp.leftMargin = 0;
                lp.rightMargin = navigationBarHeight;
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                lp.rightMargin = 0;
                lp.topMargin = 0;
                lp.leftMargin = 0;
                lp.bottomMargin = navigationBarHeight;
            }
            mMediaController.setLayoutParams(lp);
        }
    }

    private void playVideo() {
        mVideoLayout.setVideoPath(mVideoUrl);
        mVideoLayout.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustMediaControllerLayout();
    }

    @Override
    public void onHidden() {
        Window window = getWindow();
        // Hiding the controller also hides the app bar and turns on sticky immersive mode so the
        // video fills the screen, and onShown reverses both.
        AppBarCompat.hide(this);
        SystemUiVisibilityCompat.setImmersiveStickyEnabled(window, true);
    }

    @Override
    public void onShown() {
        Window window = getWindow();
        AppBarCompat.show(this);
        SystemUiVisibilityCompat.setImmersiveStickyEnabled(window, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Seeks to the saved position and then clears it, so the first resume after onCreate seeks
        // to 0.
        mVideoLayout.seekTo(mLastPosition);
        mLastPosition = 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLastPosition = mVideoLayout.getCurrentPosition();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
