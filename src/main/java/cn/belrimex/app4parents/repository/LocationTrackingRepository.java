/*
 * Supplies a student's map track from StudentService in two forms. One is a single MapTrack
 * fetched with fixed arguments and wrapped as an RxTask. The other is a paged listing of Location
 * points, built by handing createPagination a factory whose data sources run on SCHEDULER_DEFAULT
 * and share one service instance and the inherited mock data provider.
 */
package cn.belrimex.app4parents.repository;

import android.content.Context;

import androidx.paging.DataSource;

import cn.belrimex.app4parents.model.common.Location;
import cn.belrimex.app4parents.model.map.MapTrack;
import cn.belrimex.app4parents.network.service.StudentService;
import cn.belrimex.app4parents.provider.DefaultServiceProvider;
import cn.belrimex.app4parents.repository.tracking.MapTrackDataSource;

import fit.knowhatodo.repository.DebuggingSupportedRepository;

import io.reactivex.Observable;

import me.galrara.httpservice.MockDataFactoryProvider;
import me.galrara.repository.BaseRepository;
import me.galrara.repository.common.RxTask;
import me.galrara.repository.paging.RxDataSourceFactory;
import me.galrara.repository.paging.RxListing;

public class LocationTrackingRepository extends DebuggingSupportedRepository {

    public static LocationTrackingRepository create(Context context) {
        return new LocationTrackingRepository(
                DefaultServiceProvider.create(context),
                MockDataFactoryProvider.create(context)
        );
    }

    private final DefaultServiceProvider mServiceProvider;

    public LocationTrackingRepository(DefaultServiceProvider serviceProvider, MockDataFactoryProvider mockDataFactoryProvider) {
        // DebuggingSupportedRepository keeps the mock provider and exposes it as
        // mMockDataFactoryProvider for the data sources built below.
        super(mockDataFactoryProvider);

        mServiceProvider = serviceProvider;
    }

    public RxTask<MapTrack> showMapTrackHeader(String studentId) {
        StudentService service = mServiceProvider.create(StudentService.class);
        Observable<MapTrack> observable = service.showTrack(studentId, 0, 4, null);
        return createTask(observable);
    }

    public RxListing<Location> showMapTrack(String studentId, Long date) {
        final StudentService service = mServiceProvider.create(StudentService.class);
        // Each createDataSource call builds a fresh MapTrackDataSource for the same student and
        // date. A paging listing needs this whenever a previous source has been invalidated,
        // because a DataSource cannot be reused after invalidation.
        RxDataSourceFactory<Integer, Location> factory = new RxDataSourceFactory<Integer, Location>() {
            @Override
            public DataSource<Integer, Location> createDataSource() {
                return new MapTrackDataSource(BaseRepository.SCHEDULER_DEFAULT, service, studentId, date, mMockDataFactoryProvider);
            }
        };
        return createPagination(factory);
    }

}
