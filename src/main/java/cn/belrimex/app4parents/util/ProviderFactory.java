/*
 * Hands out library provider objects bound to one Context, reached through a process-wide lazy
 * singleton. Each getter passes the stored context to that provider's static create method.
 * Whether the returned object is new or shared is therefore decided by create.
 */
package cn.belrimex.app4parents.util;

import android.content.Context;

import cn.belrimex.app4parents.provider.CalendarProvider;
import cn.belrimex.app4parents.provider.CompressedFileProvider;
import cn.belrimex.app4parents.provider.DefaultServiceProvider;
import cn.belrimex.app4parents.provider.MeasurementProvider;
import cn.belrimex.app4parents.provider.MimeTypeProvider;
import cn.belrimex.app4parents.provider.ResourceProvider;

import me.galrara.httpservice.MockDataFactoryProvider;

/**
 * Library providers factory.
 */
@Deprecated
public class ProviderFactory {

    /**
     * volatile for the double-checked lock in get, so other threads never see a partly built
     * instance.
     */
    private static volatile ProviderFactory sInstance;

    private final Context mContext;

    /**
     * Public, so callers can also build a separate factory; this path keeps the context as given
     * instead of switching to the application context.
     */
    public ProviderFactory(Context context) {
        mContext = context;
    }

    /**
     * The first call fixes the instance; contexts passed on later calls are ignored.
     */
    public static ProviderFactory get(Context context) {
        if (sInstance == null) {
            synchronized (ProviderFactory.class) {
                if (sInstance == null) {
                    sInstance = new ProviderFactory(context.getApplicationContext());
                }
            }
        }

        return sInstance;
    }

    public ResourceProvider getResourceProvider() {
        return ResourceProvider.create(mContext);
    }

    public CompressedFileProvider getCompressedFileProvider() {
        return CompressedFileProvider.create(mContext);
    }

    public MimeTypeProvider getMimeTypeProvider() {
        return MimeTypeProvider.create(mContext);
    }

    public MeasurementProvider getMeasurementProvider() {
        return MeasurementProvider.create(mContext);
    }

    public CalendarProvider getCalendarProvider() {
        return CalendarProvider.create(mContext);
    }

    public DefaultServiceProvider getServiceProvider() {
        return DefaultServiceProvider.create(mContext);
    }

    public MockDataFactoryProvider getMockDataFactoryProvider() {
        return MockDataFactoryProvider.create(mContext);
    }

}
