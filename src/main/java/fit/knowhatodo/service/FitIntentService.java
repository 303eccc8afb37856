package fit.knowhatodo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import cn.belrimex.app4parents.AppIntents;
import cn.belrimex.app4parents.database.AppDatabase;
import cn.belrimex.app4parents.manager.ServerProvider;
import cn.belrimex.app4parents.provider.DefaultServiceProvider;

/**
 * <h1>IntentService-like service</h1>
 * <p>
 * Each start Intent is handled in order on a worker thread by {@link #onHandleIntent(Intent)},
 * and the service stops itself for that start id afterwards.
 * The service can also be bound through {@link LocalBinder}.
 *
 * @see FitIntentService#RESULT
 * @see FitIntentService#ERROR
 */
public abstract class FitIntentService extends Service {
    public static final int NO_ERROR = 0;

    /**
     * <p>Optional extra key for user name</p>
     */
    public static final String EXTRA_USER_NAME = AppIntents.EXTRA(".USER_NAME");

    /**
     * <p>Optional extra key for student id</p>
     */
    public static final String EXTRA_STUDENT_ID = AppIntents.EXTRA(".STUDENT_ID");

    /**
     * <p>Optional extra key for target id</p>
     */
    public static final String EXTRA_TARGET_ID = AppIntents.EXTRA(".TARGET_ID");

    /**
     * <p>Optional extra key for a receiver to receive result data of executed Intent</p>
     *
     * @see #RESULT
     */
    public static final String EXTRA_RESULT_RECEIVER = AppIntents.EXTRA(".RESULT_RECEIVER");

    /**
     * <p>Extra key for the result of an executed Intent</p>
     *
     * @see FitIntentService#ERROR
     */
    public static final String RESULT = AppIntents.EXTRA_RESULT;

    /**
     * <p>Extra key for the error of an executed Intent</p>
     */
    public static final String ERROR = AppIntents.EXTRA(".ERROR");

    /**
     * Looper of this current worker thread
     */
    private volatile Looper mServiceLooper;

    /**
     * The worker thread handler
     */
    private volatile ServiceHandler mServiceHandler;

    /**
     * The name that is used to create current worker thread
     */
    private final String mName;

    private IBinder mBinder;

    private AppDatabase mDatabase;

    /**
     * <p>Instantiate new IntentService</p>
     *
     * @param name The name of current worker thread
     */
    public FitIntentService(String name) {
        super();
        mName = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mDatabase = AppDatabase.get(this);

        // Each instance gets its own HandlerThread named mName, so intents run one at a time, in
        // arrival order, off the main thread.
        HandlerThread thread = new HandlerThread(mName);
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Created once and reused for every bind. Callers get the service object itself, so
        // binding works only within the same process.
        if (mBinder == null) {
            mBinder = new LocalBinder();
        }
        return mBinder;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // This only queues the work on the worker thread. mServiceHandler is ready here because
        // the framework runs onCreate before any start call.
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // START_NOT_STICKY: after the process is killed, the service is recreated only if new
        // starts are pending. Intents still queued at that moment are lost.
        return Service.START_NOT_STICKY;
    }

    /**
     * <p>Handles one start Intent on the worker thread</p>
     *
     * @param intent The Intent object to handle and execute
     */
    protected abstract void onHandleIntent(Intent intent);

    /**
     * <p>Local binder that returns the reference to this service</p>
     */
    public class LocalBinder extends Binder {
        public FitIntentService getService() {
            return FitIntentService.this;
        }
    }

    /**
     * <p>The implementation of Handler of the worker thread of current service</p>
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            onHandleIntent((Intent)msg.obj);
            // stopSelf(startId) stops the service only if this was the latest start id. A later
            // start keeps it running until its own message has been handled.
            stopSelf(msg.arg1);
        }
    }

    public AppDatabase getDatabase() {
        return mDatabase;
    }

    /**
     * <p>Create an API service stub for the user named in the task Intent</p>
     *
     * @param clazz Interface class representing the definition of the API service
     * @param intent Task intent
     * @param <T> Service class type
     * @return The prepared API service stub
     *
     * @see cn.belrimex.app4parents.provider.DefaultServiceProvider#create(String, String, Class)
     */
    public <T> T createHttpService(Class<T> clazz, Intent intent) {
        Context context = this;
        String baseUrl = ServerProvider.getDefault(context).getDefaultApiServerBaseUrl();

        // With no EXTRA_USER_NAME extra, userName is null and is passed on to the provider as is.
        String userName = intent.getStringExtra(EXTRA_USER_NAME);

        return DefaultServiceProvider.create(context).create(baseUrl, userName, clazz);
    }

    public <T> T createHttpService(Class<T> clazz, String userName) {
        Context context = this;
        String baseUrl = ServerProvider.getDefault(context).getDefaultApiServerBaseUrl();

        return DefaultServiceProvider.create(context).create(baseUrl, userName, clazz);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // quitSafely lets the intents already queued finish before the worker thread ends.
        mServiceLooper.quitSafely();
    }
}
