/*
 * Extends BaseRepository with a MockDataFactoryProvider kept for subclasses, so a repository can
 * ask for a mock data factory by mode and type. The two constructors differ only in whether a
 * Scheduler is handed to the base class.
 */
package fit.knowhatodo.repository;

import io.reactivex.Scheduler;

import me.galrara.httpservice.MockDataFactory;
import me.galrara.httpservice.MockDataFactoryProvider;
import me.galrara.repository.BaseRepository;

public class DebuggingSupportedRepository extends BaseRepository {
    protected final MockDataFactoryProvider mMockDataFactoryProvider;

    public DebuggingSupportedRepository(MockDataFactoryProvider mockDataFactoryProvider) {
        mMockDataFactoryProvider = mockDataFactoryProvider;
    }

    public DebuggingSupportedRepository(Scheduler scheduler, MockDataFactoryProvider mockDataFactoryProvider) {
        super(scheduler);
        mMockDataFactoryProvider = mockDataFactoryProvider;
    }

    public <T> MockDataFactory<T> newMockDataFactory(int mode, Class<T> type) {
        return mMockDataFactoryProvider.<T>getFactory(mode, type);
    }
}
