/*
 * Runs a POI search through AMapRepository for each location pushed by searchPOI and exposes the
 * results and the search state as read-only streams. A location enters mMyLocation. The
 * constructor's chain maps it to a search task and forwards that task into mTask. mTask, mResult
 * and mState are then handed together to the inherited registerTask, and the two getters read from
 * the last two.
 */
package cn.belrimex.app4parents.ui.sportstadium;

import android.content.Context;

import cn.belrimex.app4parents.repository.AMapRepository;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.uber.autodispose.AutoDispose;

import fit.knowhatodo.viewmodel.RepositorySupportedViewModel;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

import me.galrara.repository.State;
import me.galrara.repository.common.RxTask;

public class SportStadiumViewModel extends RepositorySupportedViewModel {

  private final AMapRepository mReposition;

  /**
   * A behavior subject, so getMyLocation returns the last submitted location, or null before the
   * first search.
   */
  private final BehaviorSubject<LatLonPoint> mMyLocation = BehaviorSubject.create();
  private final PublishSubject<RxTask<List<PoiItem>>> mTask = PublishSubject.create();
  private final BehaviorSubject<List<PoiItem>> mResult = BehaviorSubject.create();
  private final BehaviorSubject<State> mState = BehaviorSubject.create();

  public SportStadiumViewModel(AMapRepository reposition) {
    mReposition = reposition;
    // Start a POI search for each new location
    mMyLocation.map(mReposition::searchPoi)
        .as(AutoDispose.autoDisposable(this)).subscribe(mTask);
    registerTask(mTask, mResult, mState);
  }

  public void searchPOI(LatLonPoint location) {
    LatLonPoint myLocation = getMyLocation();
    // The running check uses the previous location, not the new one. While a search for the last
    // location is still running, the new location is dropped.
    if (myLocation == null || !mReposition.isPoiSearching(myLocation)) {
      mMyLocation.onNext(location);
    }
  }

  public LatLonPoint getMyLocation() {
    return mMyLocation.getValue();
  }

  public Observable<List<PoiItem>> getResult() {
    return mResult.hide();
  }

  public Observable<State> getState() {
    return mState.hide();
  }

  public static SportStadiumViewModel create(Context context) {
    return new SportStadiumViewModel(AMapRepository.create(context));
  }

}
