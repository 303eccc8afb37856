/*
 * Keeps the application context so callers can obtain MockDataFactory instances from just a raw
 * resource id and a target class.
 */
package me.galrara.httpservice;

import android.content.Context;

public class MockDataFactoryProvider {

    public static MockDataFactoryProvider create(Context context) {
        return new MockDataFactoryProvider(context.getApplicationContext());
    }

    private Context mContext;

    private MockDataFactoryProvider(Context context) {
        mContext = context;
    }

    public <T> MockDataFactory<T> getFactory(int rawResId, Class<T> clazz) {
        return MockDataFactory.newInstance(mContext, rawResId, clazz);
    }

}
