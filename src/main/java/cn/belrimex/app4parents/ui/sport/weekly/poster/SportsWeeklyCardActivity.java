/*
 * Shows a weekly sports card: durations read from a JSON ExerciseWeekly extra, a progress bar of
 * effective time against total time, the date range, and the student's name and avatar from the
 * view model. Cancel closes the screen. Save renders the screenshot container as a JPEG in the
 * public Pictures directory. Each share button saves the same image and passes the file to
 * PlatformShareExtensionBuilder for the matching platform. When storage permission is missing, the
 * clicked view id is used as the request code, so onPermissionsGranted can run the same action
 * again through applyAction.
 */
package cn.belrimex.app4parents.ui.sport.weekly.poster;

import android.Manifest;
import android.content.Context;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cn.belrimex.app4parents.AppErrors;
import cn.belrimex.app4parents.AppIntents;
import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.model.exercise.weekly.ExerciseWeekly;
import cn.belrimex.app4parents.model.exercise.weekly.ExerciseWeeklyExtention;
import cn.belrimex.app4parents.model.role.Student;
import cn.belrimex.app4parents.util.Utils;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.uber.autodispose.AutoDispose;

import fit.knowhatodo.social.PlatformShareExtensionBuilder;

import java.io.File;
import java.util.List;

import me.galrara.autodispose.appcompat.AutoDisposeActivity;
import me.galrara.repository.provider.SchedulerProvider;
import me.galrara.utils.app.AppUtils;
import me.galrara.utils.calendar.CalendarUtils;
import me.galrara.utils.graphics.BitmapUtils;
import me.galrara.utils.graphics.ImageUtils;
import me.galrara.utils.json.JSONUtils;
import me.galrara.utils.net.Uris;
import me.galrara.utils.view.ToastUtils;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 体育周报卡片
 */

public class SportsWeeklyCardActivity extends AutoDisposeActivity
        implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    public static final String EXTRA_WEEK_DAYS = AppIntents.EXTRA("WEEK_DAYS");
    /**
     * Key for a JSON string that is parsed into ExerciseWeekly.
     */
    public static final String EXTRA_WEEKLY = AppIntents.EXTRA("WEEKLY.JSON");

    private static final int REQUEST_PERMISSIONS = 256;
    private static final int AVATAR_DEFAULT = R.drawable.ic_avatar_default;

    private ViewGroup mScreenShotView;

    private TextView mDateRangeText;
    private TextView mDurationText;
    private TextView mEffectiveDurationText;
    private TextView mNonEffectiveDurationText;


    private TextView mFullnameText;
    private ImageView mAvatarImage;

    private ProgressBar mProgressBar;

    private SportsWeeklyCardViewModel mViewModel;

    private final String[] PERMISSIONS_REQUIRED = {Manifest.permission.WRITE_EXTERNAL_STORAGE};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyHomeAsUpIndicator();

        setContentView(R.layout.activity_sports_weekly_card);
        initViews();

        initViewModel();
        bindViewModel();
    }

    private void initViews() {
        Intent intent = getIntent();
        String weekDays = intent.getStringExtra(EXTRA_WEEK_DAYS);
        String weeklyJson = intent.getStringExtra(EXTRA_WEEKLY);
        ExerciseWeekly weekly = JSONUtils.fromJson(weeklyJson, ExerciseWeekly.class);

        // A null weekly, extension or duration all fall back to zero below.
        ExerciseWeeklyExtention.ExerciseDuration exerciseDuration = weekly == null ? null
                : weekly.tvExtension == null ? null
                : weekly.tvExtension.exerciseDuration;
        // Integer division by 60 truncates: a raw value of 3599 gives 59, and 59 gives 0.
        int totalDuration = (exerciseDuration == null ? 0 : exerciseDuration.totalDuration) / 60;
        int effectiveDuration = (exerciseDuration == null ? 0 : exerciseDuration.effectiveDuration) / 60;

        mScreenShotView = findViewById(R.id.screenshot);
        mDurationText = findViewById(R.id.duration);
        mDurationText.setText(Utils.makeNumericalValueBold(totalDuration, getString(R.string.duration_minutes)));
        mProgressBar = findViewById(android.R.id.progress);
        // The progress bar uses the total as its maximum and the effective value as its progress;
        // with a total of 0 both are 0.
        mProgressBar.setMax(totalDuration);
        mProgressBar.setProgress(effectiveDuration);

        mFullnameText = findViewById(R.id.fullname);

        mDateRangeText = findViewById(R.id.date_range);
        // Only the first space becomes a line break: "a b c" becomes "a" then "b c".
        mDateRangeText.setText(weekDays.replaceFirst(" ", "\n"));

        mAvatarImage = findViewById(R.id.avatar);

        mEffectiveDurationText = findViewById(R.id.duration1);
        mEffectiveDurationText.setText(String.valueOf(effectiveDuration));
        mNonEffectiveDurationText = findViewById(R.id.duration2);
        // The difference uses the already truncated values: a raw total of 150 and an effective
        // value of 91 give 2 and 1, so this shows 1 although the raw difference, 59, would give 0.
        mNonEffectiveDurationText.setText(String.valueOf(totalDuration - effectiveDuration));


        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.wechat).setOnClickListener(this);
        findViewById(R.id.wechat_moments).setOnClickListener(this);
        findViewById(R.id.qq).setOnClickListener(this);
        findViewById(R.id.qzone).setOnClickListener(this);
        findViewById(R.id.weibo).setOnClickListener(this);
        findViewById(R.id.cardview).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    private void initViewModel() {
        final Context context = this;
        String studentId = DefaultUserUtils.getWatchingStudentId(this);
        AppUtils.getVersionName(this);
        AppUtils.getVersionCode(this);

        // The unchecked cast holds only because initViewModel requests
        // SportsWeeklyCardViewModel.class. The factory runs only when no instance is retained, so
        // the student id is pushed once per retained model.
        ViewModelProvider.Factory factory = new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                SportsWeeklyCardViewModel viewModel = SportsWeeklyCardViewModel.create(context);
                viewModel.setStudentId(studentId);
                return (T) viewModel;
            }
        };

        ViewModelProvider provider = new ViewModelProvider(this, factory);
        mViewModel = provider.get(SportsWeeklyCardViewModel.class);
    }

    private void bindViewModel() {
        final SportsWeeklyCardViewModel viewModel = mViewModel;
        // The BehaviorSubject behind getStudent replays the latest student to each new subscriber,
        // and observeOn moves delivery to the UI thread before the views are touched.
        viewModel.getStudent()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::showStudentProfiles);

        viewModel.getToastMessage()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(e -> AppErrors.toast(this, e));
    }

    private void showStudentProfiles(Student student) {
        Uri avatarUri = Uris.parseNoThrow(student.avatar);
        ImageUtils.load(mAvatarImage, avatarUri, AVATAR_DEFAULT, AVATAR_DEFAULT);
        // The name comes from the loaded profile, not from the intent.
        mFullnameText.setText(student.name);
    }


    @Override
    public void onClick(View v) {
        applyAction(v.getId());
    }

    /**
     * This switch also runs from onPermissionsGranted with the request code, which is the clicked
     * view id. Ids with no case here, including cardview, do nothing.
     */
    private void applyAction(int id) {
        switch (id) {
            case R.id.cancel:
                finish();
                break;
            case R.id.save:
                saveLocal();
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
        // The save id is the request code, so a later grant routes back here through applyAction.
        if (checkRequiredPermissions(R.id.save) == false) {
            return;
        }

        buildLocalPicture();

        ToastUtils.show(this, R.string.prompt_save_completed);
    }

    /**
     * Draws the current screenshot container into an RGB_565 bitmap, saves it as a timestamped
     * JPEG in the app's Pictures subfolder, and returns the file so share can attach it. The view
     * must already be laid out, because Bitmap.createBitmap rejects a width or height of zero.
     */
    private File buildLocalPicture() {
        ViewGroup screenshotView = mScreenShotView;
        Bitmap bitmap = Bitmap.createBitmap(screenshotView.getWidth(), screenshotView.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        screenshotView.draw(canvas);

        File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File storageDir = new File(picturesDir, getString(R.string.app_name));
        storageDir.mkdirs();

        String fullPath = getString(R.string.sports_weekly) + CalendarUtils.timestamp();
        File imageFile = new File(storageDir, fullPath + ".jpg");

        Context context = this;
        BitmapUtils.save(context, imageFile, bitmap);

        return imageFile;
    }

    // The view id of the pending action doubles as the permission request code.
    private boolean checkRequiredPermissions(int action) {
        if (EasyPermissions.hasPermissions(this, PERMISSIONS_REQUIRED)) {
            return true;
        }

        EasyPermissions.requestPermissions(this, getString(R.string.prompt_permissions_required),
                action, PERMISSIONS_REQUIRED);
        return false;
    }

    private void share(int id) {
        // Permission is checked before the platform lookup; once it is granted, applyAction sends
        // the same id back here.
        if (checkRequiredPermissions(id) == false) {
            return;
        }

        String platformName = getPlatformName(id);
        // getPlatformName returns null for an id it does not list, and then nothing is saved or
        // shared.
        if (TextUtils.isEmpty(platformName)) {
            return;
        }

        File imageFile = buildLocalPicture();

        PlatformShareExtensionBuilder builder = new PlatformShareExtensionBuilder(this);
        builder.setContent(null, null, null, Uri.fromFile(imageFile));
        builder.setPlatform(platformName);
        builder.build();
    }

    /**
     * The two arrays are matched by index: R.id.qq sits at index 2, so it maps to QQ.NAME. Adding
     * a platform means adding to both arrays at the same position.
     */
    private String getPlatformName(int id) {
        int[] ids = {
                R.id.wechat,
                R.id.wechat_moments,
                R.id.qq,
                R.id.qzone,
                R.id.weibo
        };
        String[] platforms = {
                Wechat.NAME,
                WechatMoments.NAME,
                QQ.NAME,
                QZone.NAME,
                SinaWeibo.NAME
        };

        for (int i = 0; i < ids.length; i++) {
            if (id == ids[i]) {
                return platforms[i];
            }
        }

        return null;
    }

    /**
     * Starts a new instance of this activity with only the week-days extra. Without the weekly
     * JSON, that instance shows zero minutes.
     */
    private void attemptShareCardView() {
        String weekDays = getIntent().getStringExtra(EXTRA_WEEK_DAYS);
        Intent intent = new Intent(this, SportsWeeklyCardActivity.class);
        intent.putExtra(EXTRA_WEEK_DAYS, weekDays);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into a call to onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Unlike a fixed-code check, any request code is dispatched here, because each code is the
        // view id of the action that asked for permission.
        if (EasyPermissions.hasPermissions(this, PERMISSIONS_REQUIRED)) {
            applyAction(requestCode);
        }
    }

    /**
     * A denial does nothing; the user has to tap the action again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
