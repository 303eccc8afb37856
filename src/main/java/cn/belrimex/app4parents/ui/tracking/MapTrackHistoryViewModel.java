/*
 * Turns a student id and a timestamp into a paged location list and exposes its parts as separate
 * streams. Once both inputs have been pushed, combineLatest asks the repository for an RxListing.
 * Each new listing is split into its paged list, refresh state and load-more state, and each is
 * held in a BehaviorSubject so that late subscribers get the latest value. refresh and retry act
 * on whichever listing is current, and all subscriptions are bound to this view model's
 * AutoDispose scope.
 */
package cn.belrimex.app4parents.ui.tracking;

import android.content.Context;

import androidx.paging.PagedList;

import cn.belrimex.app4parents.model.common.Location;
import cn.belrimex.app4parents.repository.LocationTrackingRepository;

import com.uber.autodispose.AutoDispose;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import me.galrara.autodispose.viewmodel.AutoDisposeViewModel;
import me.galrara.repository.State;
import me.galrara.repository.paging.RxListing;
import me.galrara.utils.rxjava2.RxUtils;

public class MapTrackHistoryViewModel extends AutoDisposeViewModel {

    /**
     * PublishSubjects keep no value, so an input only counts if it arrives after they are
     * subscribed; the constructor subscribes before any setter can be called.
     */
    private PublishSubject<String> mStudentId = PublishSubject.create();
    private PublishSubject<Long> mTimestamp = PublishSubject.create();

    private BehaviorSubject<RxListing<Location>> mListing = BehaviorSubject.create();
    private BehaviorSubject<PagedList<Location>> mPagedList = BehaviorSubject.create();
    private BehaviorSubject<State> mRefreshState = BehaviorSubject.create();
    private BehaviorSubject<State> mLoadMoreState = BehaviorSubject.create();

    public MapTrackHistoryViewModel(LocationTrackingRepository repository) {
        registerDataSource(repository);
    }

    private void registerDataSource(LocationTrackingRepository repository) {
        // distinctUntilChanged stops a repeated id or timestamp from rebuilding the listing, while
        // a change to either one requests a new listing built from both latest values.
        Observable.combineLatest(
                mStudentId.distinctUntilChanged(),
                mTimestamp.distinctUntilChanged(),
                repository::showMapTrack)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mListing);

        mListing.map(it -> it.pagedList)
                .compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mPagedList);

        mListing.map(it -> it.refreshState)
                .compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mRefreshState);

        mListing.map(it -> it.loadMoreState)
                .compose(RxUtils.disposeOnChanged())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(mLoadMoreState);
    }

    public void setStudentId(String studentId) {
        mStudentId.onNext(studentId);
    }

    public void showHomework(Long timestamp) {
        mTimestamp.onNext(timestamp);
    }

    public Observable<PagedList<Location>> getList() {
        return mPagedList.hide();
    }

    public void refresh() {
        // Before the first listing exists there is nothing to refresh, so the call does nothing.
        RxListing<Location> rxListing = mListing.getValue();
        if (rxListing != null) {
            rxListing.refresh.run();
        }
    }

    public void retry() {
        // Runs the current listing's retry action; as with refresh, nothing happens while no
        // listing exists yet.
        RxListing<Location> rxListing = mListing.getValue();
        if (rxListing != null) {
            rxListing.retry.run();
        }
    }

    public Observable<State> getRefreshState() {
        return mRefreshState.hide();
    }

    public Observable<State> getLoadMoreState() {
        return mLoadMoreState.hide();
    }

    public static MapTrackHistoryViewModel create(Context context) {
        return new MapTrackHistoryViewModel(LocationTrackingRepository.create(context));
    }
}
