/*
 * Rx transformer that, while a process-wide switch is on, turns any upstream error into a single
 * item parsed by Gson from a raw JSON resource. The switch is read when apply runs, so changing it
 * affects only streams composed afterwards, not ones already built. Each instance binds one
 * resource id to one target class and is made through newInstance.
 */
package me.galrara.httpservice;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

public class MockDataFactory<T> implements ObservableTransformer<T, T> {

    public static <T> MockDataFactory<T> newInstance(Context context, int rawResId, Class<T> clazz) {
        return new MockDataFactory<>(context, rawResId, clazz);
    }

    /**
     * Volatile so a value set on one thread is seen by apply running on another.
     */
    private static volatile boolean sWillUseMockData;

    public static void setWillUseMockData(boolean willUseMockData) {
        sWillUseMockData = willUseMockData;
    }

    private Context mContext;

    private int mMockDataRawResId;

    private Class<T> mMockDataClazz;

    private MockDataFactory(Context context, int resid, Class<T> clazz) {
        // Holds the application context, not the caller's context itself.
        mContext = context.getApplicationContext();
        mMockDataRawResId = resid;
        mMockDataClazz = clazz;
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        // onErrorReturn replaces the error with one emission followed by completion; if reading or
        // parsing the resource throws, the stream still ends in an error.
        return willUseMockData() ? upstream.onErrorReturn(e -> createMockData(mMockDataRawResId, mMockDataClazz))
                : upstream;
    }

    private boolean willUseMockData() {
        return sWillUseMockData;
    }

    private T createMockData(int rawResId, Type clazz) {
        InputStream in = null;
        InputStreamReader reader = null;
        try {
            in = mContext.getResources().openRawResource(rawResId);
            reader = new InputStreamReader(in, Charset.forName("UTF-8"));
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(new InputStreamReader(in), clazz);
        } finally {
            // Closes the reader and then the stream, printing rather than rethrowing close
            // failures so a parsed result is still returned.
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
