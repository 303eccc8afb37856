/*
 * Turns a student id into a stream of that student's profile and a stream of errors to show as
 * toasts. setStudentId pushes the id into mStudentId, which is mapped through
 * StudentsRepository.showProfile into an RxLoader held by mLoader. The data and state of each
 * loader are passed through RxUtils.disposeOnChanged() into mStudent and mState. States that carry
 * an error and pass AuthenticationUtils.checkAuthorized() push their cause into mToastMessage.
 * Every subscription is bound to this view model through AutoDispose.
 */
package cn.belrimex.app4parents.ui.sport.weekly.deprecated;

import android.content.Context;

import cn.belrimex.app4parents.model.role.Student;
import cn.belrimex.app4parents.repository.StudentsRepository;
import cn.belrimex.app4parents.util.AuthenticationUtils;

import com.uber.autodispose.AutoDispose;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import me.galrara.autodispose.viewmodel.AutoDisposeViewModel;
import me.galrara.repository.State;
import me.galrara.repository.common.RxLoader;
import me.galrara.utils.rxjava2.RxUtils;

/**
 * ViewModel for {@link SportsWeeklyPosterActivity}
 */

public class SportsWeeklyPosterViewModel extends AutoDisposeViewModel {

    private PublishSubject<String> mStudentId;

    /**
     * A BehaviorSubject keeps the latest loader, so the data and state chains subscribed after it
     * still see it.
     */
    private BehaviorSubject<RxLoader<Student>> mLoader;

    private BehaviorSubject<State> mState;
    private BehaviorSubject<Student> mStudent;

    private PublishSubject<Throwable> mToastMessage;


    public SportsWeeklyPosterViewModel(StudentsRepository studentsRepository) {
        mStudentId = PublishSubject.create();

        mLoader = BehaviorSubject.create();

        mState = BehaviorSubject.create();
        mStudent = BehaviorSubject.create();

        mToastMessage = PublishSubject.create();

        // The subjects must exist before this call, and the pipeline must be wired before any
        // setStudentId call, because mStudentId is a PublishSubject that drops ids sent while
        // nothing is subscribed.
        registerStudentLoader(studentsRepository);
    }

    private void registerStudentLoader(StudentsRepository studentsRepository) {
        mStudentId.map(studentsRepository::showProfile)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mLoader);

        mLoader.map(loader -> loader.data).compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mStudent);
        mLoader.map(loader -> loader.state).compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mState);

        // Only error states that also pass AuthenticationUtils.checkAuthorized() become toast
        // messages.
        mState.filter(State::hasError)
                .filter(AuthenticationUtils.checkAuthorized())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(state -> mToastMessage.onNext(state.getErrorCause()));
    }

    public void setStudentId(String studentId) {
        mStudentId.onNext(studentId);
    }

    public Observable<Student> getStudent() {
        // hide() exposes only an Observable, so callers cannot push students into the subject.
        return mStudent.hide();
    }

    public Observable<Throwable> getToastMessage() {
        return mToastMessage.hide();
    }

    /**
     * Builds a StudentsRepository from the given context and injects it through the public
     * constructor.
     */
    public static SportsWeeklyPosterViewModel create(Context context) {
        StudentsRepository repository = StudentsRepository.create(context);
        return new SportsWeeklyPosterViewModel(repository);
    }

}
