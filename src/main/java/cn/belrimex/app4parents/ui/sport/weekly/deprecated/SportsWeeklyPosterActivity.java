/*
 * Shows a weekly sports poster and lets the user save it as an image. The date range text and the
 * poster image come from the launching intent. The watched student's avatar arrives later from a
 * view model stream. onCreate sets the layout, binds the views, builds the view model through a
 * factory that pushes the student id, and then subscribes to the student and error streams on the
 * UI scheduler, with AutoDispose tying each subscription to the activity. Saving draws the
 * screenshot container into a bitmap and writes it as a JPEG under the public Pictures directory.
 * If storage permission is missing, EasyPermissions asks for it and a later grant retries the
 * save.
 */
package cn.belrimex.app4parents.ui.sport.weekly.deprecated;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cn.belrimex.app4parents.AppErrors;
import cn.belrimex.app4parents.AppIntents;
import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.model.role.Student;

import com.uber.autodispose.AutoDispose;

import java.io.File;
import java.util.List;

import me.galrara.autodispose.appcompat.AutoDisposeActivity;
import me.galrara.repository.provider.SchedulerProvider;
import me.galrara.utils.app.AppUtils;
import me.galrara.utils.calendar.CalendarUtils;
import me.galrara.utils.graphics.BitmapUtils;
import me.galrara.utils.graphics.ImageUtils;
import me.galrara.utils.net.Uris;
import me.galrara.utils.view.ToastUtils;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 体育周报海报
 */
public class SportsWeeklyPosterActivity extends AutoDisposeActivity
        implements View.OnClickListener, EasyPermissions.PermissionCallbacks {


    /**
     * Key for the date-range string, which the header shows exactly as given.
     */
    public static final String EXTRA_WEEK_DAYS = AppIntents.EXTRA("WEEK_DAYS");
    /**
     * Key for a Uri parcelable extra that points at the poster image.
     */
    public static final String EXTRA_POSTER_URI = AppIntents.EXTRA("POSTER_URI");

    /**
     * Request code that onPermissionsGranted checks, so only this permission request triggers a
     * save.
     */
    private static final int REQUEST_PERMISSIONS = 256;
    private static final int AVATAR_DEFAULT = R.drawable.ic_avatar_default;

    /**
     * Container whose drawn content becomes the saved image; its current width and height set the
     * bitmap size.
     */
    private ViewGroup mScreenShotView;

    private TextView mDateRangeText;
    private ImageView mAvatarImage;
    private ImageView mPosterImage;

    private Button mSaveButton;

    private SportsWeeklyPosterViewModel mViewModel;

    private final String[] PERMISSIONS_REQUIRED = {Manifest.permission.WRITE_EXTERNAL_STORAGE};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyHomeAsUpIndicator();

        // The layout must be set before initViews, because every findViewById there looks up views
        // in it.
        setContentView(R.layout.activity_sports_weekly_poster);
        initViews();

        // The view model must exist before bindViewModel subscribes to its streams.
        initViewModel();
        bindViewModel();
    }

    private void initViews() {
        mScreenShotView = findViewById(R.id.screenshot);
        mDateRangeText = findViewById(R.id.date_range);
        mAvatarImage = findViewById(R.id.avatar);
        mPosterImage = findViewById(R.id.poster);

        // Extract arguments from intent
        Intent intent = getIntent();
        String weekDays = intent.getStringExtra(EXTRA_WEEK_DAYS);
        mDateRangeText.setText(weekDays);

        Uri posterUri = intent.getParcelableExtra(EXTRA_POSTER_URI);
        mPosterImage.setImageURI(posterUri);

        mSaveButton = findViewById(R.id.save);
        mSaveButton.setOnClickListener(this);
    }

    private void initViewModel() {
        final Context context = this;
        String studentId = DefaultUserUtils.getWatchingStudentId(this);
        AppUtils.getVersionName(this);
        AppUtils.getVersionCode(this);

        // The factory ignores modelClass and always builds the poster view model, so the unchecked
        // cast holds only because initViewModel asks for SportsWeeklyPosterViewModel.class.
        // ViewModelProvider calls it only when no instance is retained for this activity, so after
        // a configuration change the existing model is reused and the id is not pushed again.
        ViewModelProvider.Factory factory = new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                SportsWeeklyPosterViewModel viewModel = SportsWeeklyPosterViewModel.create(context);
                // The model wires its pipeline in its constructor, so this id reaches the
                // repository and is not dropped by the PublishSubject.
                viewModel.setStudentId(studentId);
                return (T) viewModel;
            }
        };

        ViewModelProvider provider = new ViewModelProvider(this, factory);
        mViewModel = provider.get(SportsWeeklyPosterViewModel.class);
    }

    private void bindViewModel() {
        SportsWeeklyPosterViewModel viewModel = mViewModel;
        // The student stream is backed by a BehaviorSubject, so a newly subscribing activity gets
        // the latest student straight away; observeOn moves delivery to the UI thread before the
        // view is touched.
        viewModel.getStudent()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::showStudentProfiles);

        // Errors come from a PublishSubject, so an error emitted while no activity is subscribed
        // is not replayed later.
        viewModel.getToastMessage()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(e -> AppErrors.toast(this, e));
    }

    private void showStudentProfiles(Student student) {
        Uri avatarUri = Uris.parseNoThrow(student.avatar);
        // The same default drawable is passed for both fallback arguments of ImageUtils.load.
        ImageUtils.load(mAvatarImage, avatarUri, AVATAR_DEFAULT, AVATAR_DEFAULT);
    }


    @Override
    public void onClick(View v) {
        // Only the save button is registered with this listener.
        switch (v.getId()) {
            case R.id.save:
                attemptSave();
                break;
        }
    }

    private void attemptSave() {
        // When permission is missing, a request has just been started; the save resumes from
        // onPermissionsGranted.
        if (checkRequiredPermissions() == false) {
            return;
        }

        ViewGroup screenshotView = mScreenShotView;
        // The view must already be laid out, because Bitmap.createBitmap rejects a width or height
        // of zero. RGB_565 uses 2 bytes per pixel and no alpha, so a 1080×1920 view takes
        // 4,147,200 bytes.
        Bitmap bitmap = Bitmap.createBitmap(screenshotView.getWidth(), screenshotView.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        screenshotView.draw(canvas);

        File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File storageDir = new File(picturesDir, getString(R.string.app_name));
        // The result of mkdirs is not checked; it returns false when the folder already exists.
        storageDir.mkdirs();

        // The file name is the sports_weekly string followed by CalendarUtils.timestamp(), with
        // ".jpg" added.
        String fullPath = getString(R.string.sports_weekly) + CalendarUtils.timestamp();
        File imageFile = new File(storageDir, fullPath + ".jpg");

        Context context = this;
        BitmapUtils.save(context, imageFile, bitmap);

        ToastUtils.show(this, R.string.prompt_save_completed);
    }

    private boolean checkRequiredPermissions() {
        // Returns true at once when permission is already granted; otherwise it requests it with a
        // rationale string and returns false.
        if (EasyPermissions.hasPermissions(this, PERMISSIONS_REQUIRED)) {
            return true;
        }

        EasyPermissions.requestPermissions(this, getString(R.string.prompt_permissions_required),
                REQUEST_PERMISSIONS, PERMISSIONS_REQUIRED);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Checks again for the full permission set, since perms may list only the permissions
        // granted in this round.
        if (requestCode == REQUEST_PERMISSIONS && EasyPermissions.hasPermissions(this, PERMISSIONS_REQUIRED)) {
            attemptSave();
        }
    }

    /**
     * A denial does nothing; tapping save again starts a new request.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

}
