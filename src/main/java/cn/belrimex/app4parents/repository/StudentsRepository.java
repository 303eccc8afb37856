/*
 * Reads and edits a student's profile, pairing server calls made through StudentService with a
 * local copy in AppDatabase. showProfile hands back the cached student and stores each server
 * response in the database. editProfile sends the changes, after uploading a compressed avatar
 * image when one is given. Once the server replies, it merges the same changes into the cached
 * student inside a transaction. Avatar edits go through the FileStorageRepository, which only
 * createForEdit supplies.
 */
package cn.belrimex.app4parents.repository;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.util.Pair;

import cn.belrimex.app4parents.database.AppDatabase;
import cn.belrimex.app4parents.model.common.SimpleResult;
import cn.belrimex.app4parents.model.role.Student;
import cn.belrimex.app4parents.network.service.StudentService;
import cn.belrimex.app4parents.provider.DefaultServiceProvider;

import fit.knowhatodo.repository.DebuggingSupportedRepository;

import io.reactivex.Observable;

import me.galrara.httpservice.MockDataFactoryProvider;
import me.galrara.repository.common.RxLoader;
import me.galrara.repository.common.RxTask;

public class StudentsRepository extends DebuggingSupportedRepository {

    /**
     * Quality and size are handed to the file storage repository before each avatar upload;
     * FileStorageRepository defines what the two values mean.
     */
    private static final int COMPRESS_QUALITY = 100;

    private static final int COMPRESS_SIZE = 320;

    /**
     * The file storage repository is null in this instance, so editProfile must be called with a
     * null avatar on it.
     */
    public static StudentsRepository create(Context context) {
        return new StudentsRepository(
                AppDatabase.get(context),
                DefaultServiceProvider.create(context),
                MockDataFactoryProvider.create(context));
    }

    /**
     * Also holds a FileStorageRepository, which editProfile needs whenever it gets a non-null
     * avatar Uri.
     */
    public static StudentsRepository createForEdit(Context context) {
        return new StudentsRepository(
                AppDatabase.get(context),
                DefaultServiceProvider.create(context),
                FileStorageRepository.create(context),
                MockDataFactoryProvider.create(context));
    }

    private final AppDatabase mDatabase;

    private final DefaultServiceProvider mServiceProvider;

    private final FileStorageRepository mFileStorageRepository;

    private StudentsRepository(
            AppDatabase database,
            DefaultServiceProvider provider,
            MockDataFactoryProvider dataFactoryProvider) {
        this(database, provider, null, dataFactoryProvider);
    }

    private StudentsRepository(
            AppDatabase database,
            DefaultServiceProvider provider,
            FileStorageRepository fileStorageRepository,
            MockDataFactoryProvider dataFactoryProvider) {
        super(dataFactoryProvider);
        mDatabase = database;
        mServiceProvider = provider;
        mFileStorageRepository = fileStorageRepository;
    }

    /**
     * The local source emits Student.EMPTY when nothing is stored, so it never completes without a
     * value. Each remote response is written into the database before it is passed on.
     */
    public RxLoader<Student> showProfile(String studentId) {
        Observable<Student> remote = mServiceProvider.create(StudentService.class)
                .showProfile(studentId)
                .doOnNext(student -> mDatabase.runInTransaction(() -> mDatabase.getStudentDao().insert(student)));

        return createLoaderForNotObservable(
                Observable.create(emitter -> {
                    // The DAO is read inside Observable.create, so the query runs on subscription
                    // rather than when showProfile is called.
                    Student local = mDatabase.getStudentDao().load(studentId);
                    emitter.onNext(local == null ? Student.EMPTY : local);
                    emitter.onComplete();
                }),
                remote);
    }

    public RxTask<SimpleResult> editProfile(
            String studentId,
            String birthday,
            Integer height,
            Float weight,
            Integer steps,
            Integer calories,
            String schoolTime,
            Uri avatar) {

        // The upload path is taken only for a non-null avatar. Null numbers and empty strings
        // leave the cached values untouched in the later local merge.
        Observable<SimpleResult> observable = avatar == null ?
                editProfileNoAvatar(studentId, birthday, height, weight, steps, calories, schoolTime) :
                editProfileWithAvatar(studentId, birthday, height, weight, steps, calories, schoolTime, avatar);

        return createTask(observable);
    }

    private Observable<SimpleResult> editProfileWithAvatar(
            String studentId,
            String birthday,
            Integer height,
            Float weight,
            Integer steps,
            Integer calories,
            String schoolTime,
            Uri avatar) {

        StudentService studentService = mServiceProvider.create(StudentService.class);

        // These settings are state on the shared repository, not arguments of putImage, so they
        // must be set before the upload starts.
        mFileStorageRepository.setCompressQuality(COMPRESS_QUALITY);
        mFileStorageRepository.setCompressSize(COMPRESS_SIZE);

        // The profile request starts only after the image's remote URL is known. zip pairs that
        // URL with the server result, so the local merge can store the URL while the caller still
        // receives only the SimpleResult.
        return mFileStorageRepository.putImage(avatar)
                .map(FileStorageRepository::getRemoteUrl)
                .concatMap(avatarUrl -> Observable.zip(
                        Observable.just(avatarUrl),
                        studentService.saveProfile(studentId, birthday, height, weight, steps, calories,
                                schoolTime, avatarUrl),
                        Pair::create))
                .doOnNext(pair -> saveProfileChanges(studentId, birthday, height, weight, steps, calories, schoolTime,
                        pair.first))
                .map(pair -> pair.second);
    }

    private Observable<SimpleResult> editProfileNoAvatar(
            String studentId,
            String birthday,
            Integer height,
            Float weight,
            Integer steps,
            Integer calories,
            String schoolTime) {

        StudentService studentService = mServiceProvider.create(StudentService.class);
        // A null avatar is passed to the merge, which skips it and keeps the cached avatar.
        return studentService.saveProfile(studentId, birthday, height, weight, steps, calories, schoolTime)
                .doOnNext(result -> saveProfileChanges(studentId, birthday, height, weight, steps, calories,
                        schoolTime, null));
    }

    /**
     * Loading and updating inside one transaction makes the read and the write a single unit. Null
     * arguments and empty strings are skipped. Missing BodyIndex, ExerciseGoal and SchoolTime
     * objects are created first, so their fields can be assigned.
     */
    private void saveProfileChanges(
            String studentId,
            String birthday,
            Integer height,
            Float weight,
            Integer steps,
            Integer calories,
            String schoolTime,
            String avatar
    ) {
        mDatabase.runInTransaction(() -> {
            Student student = mDatabase.getStudentDao().load(studentId);
            if (!TextUtils.isEmpty(birthday)) {
                student.birthday = birthday;
            }
            if (student.bodyIndex == null) {
                student.bodyIndex = new Student.BodyIndex();
            }
            if (height != null) {
                student.bodyIndex.height = height;
            }
            if (weight != null) {
                student.bodyIndex.weight = weight;
            }
            if (student.exerciseGoal == null) {
                student.exerciseGoal = new Student.ExerciseGoal();
            }
            if (steps != null) {
                student.exerciseGoal.steps = steps;
            }
            if (calories != null) {
                student.exerciseGoal.calories = calories;
            }
            if (student.schoolTime == null) {
                student.schoolTime = new Student.SchoolTime();
            }
            // School time is given as "start,end".
            if (!TextUtils.isEmpty(schoolTime)) {
                // For example "08:00,16:00" sets start "08:00" and end "16:00". A value of
                // "08:00", or "08:00," (split drops the trailing empty part), gives one element
                // and changes nothing, as do three parts.
                String[] array = schoolTime.split(",");
                if (array.length == 2) {
                    student.schoolTime.start = array[0];
                    student.schoolTime.end = array[1];
                }
            }
            if (!TextUtils.isEmpty(avatar)) {
                student.avatar = avatar;
            }
            mDatabase.getStudentDao().update(student);
        });
    }

}
