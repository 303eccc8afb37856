/*
 * Shows a weekly sports poster, built from the launching intent's image Uri and week-range text,
 * and lets the user save or share it. Saving and each share button capture the screenshot
 * container into a JPEG in the public Pictures folder, inside an album named after the app.
 * Sharing then hands that file to the chosen social platform. Both actions first need
 * write-storage permission; when it is missing, the clicked view id is used as the request code,
 * so a later grant replays the same action. The card button forwards the week text and weekly data
 * to the card screen and closes this one.
 */
package cn.belrimex.app4parents.ui.sport.weekly.poster;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.belrimex.app4parents.AppIntents;
import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.exercise.weekly.ExerciseWeekly;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import fit.knowhatodo.social.PlatformShareExtensionBuilder;

import java.io.File;
import java.util.List;

import me.galrara.autodispose.appcompat.AutoDisposeActivity;
import me.galrara.utils.calendar.CalendarUtils;
import me.galrara.utils.graphics.BitmapUtils;
import me.galrara.utils.json.JSONUtils;
import me.galrara.utils.view.ToastUtils;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 运动周报展示与分享页。
 */
public class SportsWeeklyPosterActivity extends AutoDisposeActivity
        implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Intent extra keys read by this screen: the week-range text, the weekly data as a JSON
     * string, and the poster image Uri.
     */
    public static final String EXTRA_WEEK_DAYS = AppIntents.EXTRA("WEEK_DAYS");
    public static final String EXTRA_WEEKLY = AppIntents.EXTRA("WEEKLY.json");
    public static final String EXTRA_POSTER_URI = AppIntents.EXTRA("POSTER_URI");
    private static final int AVATAR_DEFAULT = R.drawable.ic_avatar_default;
    private static final int REQUEST_PERMISSIONS = 0x100;
    /**
     * Write access to external storage, needed before a screenshot can be written to the public
     * Pictures directory.
     */
    private final String[] PERMISSIONS_REQUIRED = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private ViewGroup mScreenShotView;
    private TextView mDateRangeText;
    private ImageView mPosterImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyHomeAsUpIndicator();
        setContentView(R.layout.activity_sports_weekly_poster_2);
        initViews();
    }

    private void initViews() {
        mScreenShotView = findViewById(R.id.screenshot);
        mDateRangeText = findViewById(R.id.date_range);
        mPosterImage = findViewById(R.id.poster);

        Intent intent = getIntent();

        String weekDays = intent.getStringExtra(EXTRA_WEEK_DAYS);
        mDateRangeText.setText(weekDays);

        Uri posterImage = intent.getParcelableExtra(EXTRA_POSTER_URI);
        mPosterImage.setImageURI(posterImage);

        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.wechat).setOnClickListener(this);
        findViewById(R.id.wechat_moments).setOnClickListener(this);
        findViewById(R.id.qq).setOnClickListener(this);
        findViewById(R.id.qzone).setOnClickListener(this);
        findViewById(R.id.weibo).setOnClickListener(this);
        findViewById(R.id.cardview).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        applyAction(v.getId());
    }

    /**
     * Dispatches by view id. It is also re-entered from onPermissionsGranted with the request code
     * as the id, so each case must stay correct when run again after a grant.
     */
    private void applyAction(int id) {

        switch (id) {
            case R.id.save:
                saveLocal();
                break;
            case R.id.cardview:
                attemptShareCardView();
                break;
            case R.id.wechat:
            case R.id.wechat_moments:
            case R.id.qq:
            case R.id.qzone:
            case R.id.weibo:
                share(id);
                break;
        }
    }

    private void saveLocal() {
        // Passing the view id as the request code lets a permission grant replay the save; without
        // the permission the method returns and nothing is written yet.
        if (!checkRequiredPermissions(R.id.save)) return;
        buildLocalPicture();
        ToastUtils.show(this, R.string.prompt_save_completed);
    }

    /**
     * Renders the screenshot container into an RGB_565 bitmap, which has no alpha and uses 2 bytes
     * per pixel, then writes it as a JPEG file. The view must already be laid out, since a zero
     * width or height makes Bitmap.createBitmap throw.
     */
    private File buildLocalPicture() {

        View screenshot = mScreenShotView;
        Bitmap bitmap = Bitmap.createBitmap(screenshot.getWidth(), screenshot.getHeight(), Bitmap.Config.RGB_565);
        screenshot.draw(new Canvas(bitmap));

        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File albumFile = new File(directory, getString(R.string.app_name));
        albumFile.mkdirs();

        // Appending a timestamp to the localized title gives each save its own file name, in the
        // form title, then timestamp, then .jpg.
        String name = getString(R.string.sports_weekly) + CalendarUtils.timestamp();
        File picture = new File(albumFile, name + ".jpg");

        BitmapUtils.save(this, picture, bitmap);
        return picture;
    }

    /**
     * Returns true when storage permission is already held. Otherwise it starts an EasyPermissions
     * request with the given code and returns false, so the caller stops and waits for
     * onPermissionsGranted.
     */
    private boolean checkRequiredPermissions(int requestCode) {
        if (EasyPermissions.hasPermissions(this, PERMISSIONS_REQUIRED)) {
            return true;
        }
        EasyPermissions.requestPermissions(this,
                getString(R.string.prompt_permissions_required),
                requestCode,
                PERMISSIONS_REQUIRED);
        return false;
    }

    /**
     * Show the screenshot & custom content on platform passed with {@code id}
     */
    private void share(int id) {

        if (!checkRequiredPermissions(id)) return;

        String platformName = getPlatformName(id);
        // Ids missing from the platform table give null here, so no picture is built for them.
        if (TextUtils.isEmpty(platformName)) return;

        // The shared image is the same kind of file that saveLocal writes, so sharing also leaves
        // a copy in the album.
        File img = buildLocalPicture();

        new PlatformShareExtensionBuilder(this)
                .setContent(null, null, null, Uri.fromFile(img))
                .setPlatform(platformName)
                .build();
    }

    /**
     * Maps a button id to a share platform name by matching positions in two parallel arrays, so
     * both arrays must keep the same order. For example, R.id.qq sits at index 2, so QQ.NAME is
     * returned. An unknown id returns null.
     */
    private String getPlatformName(int id) {
        int[] id_map = new int[]{R.id.wechat, R.id.wechat_moments, R.id.qq, R.id.qzone, R.id.weibo};
        String[] names_map = new String[]{Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME, SinaWeibo.NAME};

        int p = 0;
        for (int e: id_map) {
            if (id == e) {
                return names_map[p];
            }
            p++;
        }
        return null;
    }

    private void attemptShareCardView() {
        Intent intentFrom = getIntent();

        String weekDays = intentFrom.getStringExtra(EXTRA_WEEK_DAYS);

        // The weekly JSON is parsed into ExerciseWeekly and serialized again before it is passed
        // on, so the card screen receives it in the form JSONUtils writes.
        ExerciseWeekly weekly = JSONUtils.fromJson(intentFrom.getStringExtra(EXTRA_WEEKLY), ExerciseWeekly.class);

        Intent intentTo = new Intent(this, SportsWeeklyCardActivity.class);
        intentTo.putExtra(SportsWeeklyCardActivity.EXTRA_WEEK_DAYS, weekDays);
        intentTo.putExtra(SportsWeeklyCardActivity.EXTRA_WEEKLY, JSONUtils.toJson(weekly));

        startActivity(intentTo);
        // Finishing means Back from the card screen does not return to this poster.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The request code is the id of the view whose action asked for the permissions
        if (EasyPermissions.hasPermissions(this, PERMISSIONS_REQUIRED)) {
            // Rechecks the full set before replaying, since a grant callback can report only some
            // of the permissions asked for.
            applyAction(requestCode);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }
}
