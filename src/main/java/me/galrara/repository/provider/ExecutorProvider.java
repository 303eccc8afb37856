/*
 * Hands out executors from one lazily created shared instance: a single thread for disk work,
 * three fixed threads for network, a pool sized to the processor count for computation, and one
 * posting to the main thread. The static accessors reach it through getDefault, so the shared
 * executors are made on first use; newThread builds a new executor on each call.
 */
package me.galrara.repository.provider;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 注意 Executor 泄漏风险和 缓存负荷
 */
public class ExecutorProvider {
    private static final int THREAD_COUNT = 3;
    /**
     * Read once when the class loads and used as the computation pool size.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * Volatile so a thread passing the unlocked check sees a fully built instance.
     */
    public static volatile ExecutorProvider sInstance;

    private static ExecutorProvider getDefault() {
        // The outer check skips locking once set; the inner check stops two racing threads that
        // both saw null from each building one.
        if (sInstance == null) {
            synchronized (ExecutorProvider.class) {
                if (sInstance == null) {
                    sInstance = new ExecutorProvider();
                }
            }
        }
        return sInstance;
    }

    public static Executor diskIO() {
        return getDefault().getDiskIOExecutor();
    }

    public static Executor networkIO() {
        return getDefault().getNetworkExecutor();
    }

    public static Executor computation() {
        return getDefault().getComputationExecutor();
    }

    public static Executor mainThread() {
        return getDefault().getMainThreadExecutor();
    }

    public static Executor newThread() {
        return getDefault().getNewThreadExecutor();
    }

    private final Executor mDiskIO;

    private final Executor mNetworkIO;

    private final Executor mComputationExecutor;

    private final Executor mMainThread;

    private ExecutorProvider(
            Executor diskIO,
            Executor networkIO,
            Executor computation,
            Executor mainThread) {
        mDiskIO = diskIO;
        mNetworkIO = networkIO;
        mComputationExecutor = computation;
        mMainThread = mainThread;
    }

    public ExecutorProvider() {
        this(Executors.newSingleThreadExecutor(),
                Executors.newFixedThreadPool(THREAD_COUNT),
                Executors.newFixedThreadPool(CPU_COUNT),
                new MainThreadExecutor());
    }

    public Executor getDiskIOExecutor() {
        return mDiskIO;
    }

    public Executor getNetworkExecutor() {
        return mNetworkIO;
    }

    public Executor getComputationExecutor() {
        return mComputationExecutor;
    }
    
    public Executor getMainThreadExecutor() {
        return mMainThread;
    }

    /**
     * Tasks given to separate calls land on separate executors and are not ordered against each
     * other.
     */
    public Executor getNewThreadExecutor() {
        // One thread still runs the tasks in order; it ends when idle, so none is left behind.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // With this, the one-second keep-alive above also applies to the core thread.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Execute returns at once; the command runs later through the main Looper's queue, even when
     * called on the main thread.
     */
    private static class MainThreadExecutor implements Executor {
        private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mainThreadHandler.post(command);
        }
    }
}
