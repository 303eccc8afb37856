/*
 * Loads and changes the list of students a user watches, through UserService, and keeps the
 * students it receives in the local student table. showWatchlist drops entries without an id
 * before caching. watchStudent caches the newly watched student. unwatchStudent fetches the
 * current watchlist first; after the server answers the removal, it emits that list without the
 * removed student.
 */
package cn.belrimex.app4parents.repository;

import android.content.Context;
import android.text.TextUtils;

import cn.belrimex.app4parents.database.AppDatabase;
import cn.belrimex.app4parents.model.role.Student;
import cn.belrimex.app4parents.network.service.UserService;
import cn.belrimex.app4parents.provider.DefaultServiceProvider;

import fit.knowhatodo.repository.DebuggingSupportedRepository;

import io.reactivex.Observable;

import java.util.Iterator;
import java.util.List;

import me.galrara.httpservice.MockDataFactoryProvider;
import me.galrara.repository.common.RxTask;
import me.galrara.repository.paging.util.PagingUtils;
import me.galrara.utils.ListUtils;

import timber.log.Timber;

public class UsersRepository extends DebuggingSupportedRepository {

    public static UsersRepository create(Context context) {
        return new UsersRepository(
                AppDatabase.get(context),
                DefaultServiceProvider.create(context),
                MockDataFactoryProvider.create(context));
    }

    private final AppDatabase mDatabase;

    private final DefaultServiceProvider mServiceProvider;

    private UsersRepository(AppDatabase database, DefaultServiceProvider provider, MockDataFactoryProvider dataFactoryProvider) {
        super(dataFactoryProvider);
        mDatabase = database;
        mServiceProvider = provider;
    }

    public RxTask<List<Student>> showWatchlist(String userId) {

        Observable<List<Student>> remote = mServiceProvider.create(UserService.class)
                .showWatchlist(userId)
                .map(students -> {
                    // Entries with a null or empty id are removed in place. The database is
                    // written only when at least one entry remains, and the filtered list is what
                    // the task emits.
                    List<Student> list = PagingUtils.getList(students);
                    if (!ListUtils.isEmpty(list)) {
                        Iterator<Student> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            if (TextUtils.isEmpty(iterator.next().id)) {
                                iterator.remove();
                            }
                        }
                    }
                    if (!ListUtils.isEmpty(list)) {
                        mDatabase.runInTransaction(() -> mDatabase.getStudentDao().inserts(list));
                    }
                    return list;
                });

        return createTask(remote);
    }

    public RxTask<Student> watchStudent(String userId, String studentId, String studentPasswd) {
        // The student the server returns is inserted into the database before it is emitted.
        Observable<Student> remote = mServiceProvider.create(UserService.class)
                .watchStudent(userId, studentId, studentPasswd)
                .doOnNext(student -> mDatabase.runInTransaction(() -> mDatabase.getStudentDao().insert(student)));

        return createTask(remote);
    }

    /**
     * The emitted list comes from the watchlist fetched before the unwatch request. For example, a
     * watchlist of A, B, C with studentId B emits A, C. All fetched entries, B included, are
     * inserted into the database first; B is then removed only from the in-memory list.
     */
    public RxTask<List<Student>> unwatchStudent(String userId, String studentId) {
        UserService userService = mServiceProvider.create(UserService.class);
        Observable<List<Student>> observable = userService.showWatchlist(userId)
                .concatMap(students -> {
                    List<Student> list = PagingUtils.getList(students);
                    if (!ListUtils.isEmpty(list)) {
                        mDatabase.runInTransaction(() -> mDatabase.getStudentDao().inserts(list));
                        Iterator<Student> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            if (TextUtils.equals(iterator.next().id, studentId)) {
                                iterator.remove();
                            }
                        }
                        Timber.d(list.toString());
                    }
                    // zip waits for the unwatch response and discards it, so the list is emitted
                    // only after that call emits. An error from the call fails the task.
                    return Observable.zip(Observable.just(list),
                            userService.unwatchStudent(userId, studentId),
                            (a, b) -> a);
                });
        return createTask(observable);
    }

}
