/*
 * Wires the whole download pipeline in the constructor. A trigger is combined with a zipped pair
 * of directory and URIs into repository download tasks. Each task's progress and state are
 * forwarded to behavior subjects, and finished or failed states, if checkAuthorized accepts them,
 * become success and error events. The initial trigger alone starts nothing: a task begins only
 * after startDownload supplies the first pair.
 */
package cn.belrimex.app4parents.ui.homework.course;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import androidx.annotation.NonNull;

import cn.belrimex.app4parents.repository.ObjectStorageRepository;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.io.File;

import me.galrara.autodispose.viewmodel.AutoDisposeViewModel;
import me.galrara.repository.State;
import me.galrara.repository.common.RxTask;

import static cn.belrimex.app4parents.util.AuthenticationUtils.checkAuthorized;
import static com.uber.autodispose.AutoDispose.autoDisposable;
import static io.reactivex.Observable.zip;
import static me.galrara.utils.rxjava2.RxUtils.disposeOnChanged;

/**
 * Runs a single download task over a target directory and a set of object-storage URIs. It exposes
 * progress, state and the success and error events, kept for the screen: the download starts
 * before the screen subscribes and can end first.
 */
public class CoursesDownloadViewModel extends AutoDisposeViewModel {

	private final ObjectStorageRepository mRepository;

	private final PublishSubject<Boolean> mTrigger = PublishSubject.create();
	private final PublishSubject<File> mTargetLocationDir = PublishSubject.create();
	private final PublishSubject<Uri[]> mOssUris = PublishSubject.create();
	private final PublishSubject<RxTask<Float>> mTask = PublishSubject.create();

	private final BehaviorSubject<Float> mProgress = BehaviorSubject.create();
	private final BehaviorSubject<State> mState = BehaviorSubject.create();
	private final BehaviorSubject<Boolean> mSuccessToast = BehaviorSubject.create();
	private final BehaviorSubject<Throwable> mErrorToast = BehaviorSubject.create();

	public CoursesDownloadViewModel(ObjectStorageRepository repository) {
		mRepository = repository;
		registerTask();
	}

	private void registerTask() {
		// combineLatest waits until both sides have emitted. The initial trigger plus the first
		// startDownload pair gives one task, and each later trigger starts a new task with the
		// last pair. zip pairs directories with URI arrays in arrival order.
		Observable.combineLatest(mTrigger,
				zip(mTargetLocationDir, mOssUris, Pair::create), (__, pair) -> mRepository.startDownload(pair.first, pair.second) )
				.as(autoDisposable(this))
				.subscribe(mTask);
		// Emitted after the combineLatest subscription exists; a PublishSubject would drop a value
		// sent before anyone subscribed.
		mTrigger.onNext(true);
		mTask.map(task -> task.result)
				.compose(disposeOnChanged())
				.as(autoDisposable(this))
				.subscribe(mProgress);
		mTask.map(task -> task.state)
				.compose(disposeOnChanged())
				.as(autoDisposable(this))
				.subscribe(mState);
		// Finished states become a single true success event; the error branch below forwards the
		// state's cause instead.
		mState
				.filter(State::isFinished)
				.filter(checkAuthorized())
				.as(autoDisposable(this))
				.subscribe(state -> mSuccessToast.onNext(true));
		mState
				.filter(State::hasError)
				.filter(checkAuthorized())
				.as(autoDisposable(this))
				.subscribe(state -> mErrorToast.onNext(state.getErrorCause()));
	}

	/**
	 * Both values must be pushed on each call so that zip keeps each directory paired with its own
	 * URI array.
	 */
	public void startDownload(File targetLocationDir, Uri... ossUris) {
		mTargetLocationDir.onNext(targetLocationDir);
		mOssUris.onNext(ossUris);
	}

	/**
	 * Re-emits the trigger, so a new task starts with the most recent directory and URIs.
	 */
	public void retryDownload() {
		mTrigger.onNext(true);
	}

	@NonNull
	public Observable<Float> getProgress() {
		// hide() hands out a read-only view, so callers cannot push values into the subject.
		return mProgress.hide();
	}

	@NonNull
	public Observable<State> getState() {
		return mState.hide();
	}

	@NonNull
	public Observable<Boolean> getSuccessToast() {
		return mSuccessToast.hide();
	}

	@NonNull
	public Observable<Throwable> getErrorToast() {
		return mErrorToast.hide();
	}

	@NonNull
	public static CoursesDownloadViewModel create(@NonNull Context context) {
		return new CoursesDownloadViewModel(ObjectStorageRepository.create(context));
	}

}
