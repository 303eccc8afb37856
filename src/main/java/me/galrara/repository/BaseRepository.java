package me.galrara.repository;

import androidx.paging.PagedList;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.ReplaySubject;

import java.util.LinkedList;

import me.galrara.repository.common.RxLoader;
import me.galrara.repository.common.RxTask;
import me.galrara.repository.paging.RxDataSourceFactory;
import me.galrara.repository.paging.RxListing;
import me.galrara.repository.paging.RxListingBuilder;
import me.galrara.repository.provider.SchedulerProvider;
import me.galrara.utils.Preconditions;
import me.galrara.utils.rxjava2.RxUtils;

/**
 * Base for repositories that run their work on one scheduler and expose it as tasks, loaders and
 * paged listings. The scheduler is given at construction, or the shared IO one is used.
 */
public abstract class BaseRepository {

    public static final Scheduler SCHEDULER_DEFAULT = SchedulerProvider.io();

    private final Scheduler mScheduler;

    /**
     * Tags of the wrapped streams that are currently subscribed. The list is created on the first
     * wrap() call and can hold the same tag more than once.
     */
    private LinkedList<String> mTaskRecords;

    public BaseRepository() {
        this(SCHEDULER_DEFAULT);
    }

    public BaseRepository(Scheduler scheduler) {
        mScheduler = scheduler;
    }

    /**
     * Wrap a Observable to record the current running tasks.
     * <p>
     * Used in conjunction with {@link #isRunning(String) isRunning()} method.
     * <p>
     * For example:
     * <pre>
     * {@code
     * BaseRepository repository = ...;
     * Observable<Object> observable = Observable.create(emitter -> {
     *     // do task ...
     *     emitter.onComplete();
     * }).subscribeOn(Schedulers.io());
     * repository.wrap(observable, "TASK_0").subscribe(System.out::println);
     * }
     * </pre>
     *
     * <p>
     * Then, in another thread:
     * <p>
     * <pre>
     * {@code
     * BaseRepository repository = ...;
     * boolean running = repository.isRunning("TASK_0");
     * }
     * </pre>
     *
     * @param observable the input observable
     * @param tag        optional string that be used to describing the task
     * @param <Value>    the output value type
     * @return the wrapped output observable
     */
    public <Value> Observable<Value> wrap(final Observable<Value> observable, final String tag) {
        // Until the first wrap() call this stays null, and isRunning() reports false for every
        // tag.
        synchronized (this) {
            if (mTaskRecords == null) {
                mTaskRecords = new LinkedList<>();
            }
        }
        // A tag is removed on complete, error or dispose. LinkedList.remove drops one occurrence,
        // so a tag wrapped twice stays running until both streams end.
        return observable
                .doOnSubscribe(disposable -> addTaskRecord(tag))
                .doOnComplete(() -> removeTaskRecord(tag))
                .doOnError(throwable -> removeTaskRecord(tag))
                .doOnDispose(() -> removeTaskRecord(tag));
    }

    private synchronized void addTaskRecord(final String tag) {
        mTaskRecords.add(tag);
    }

    private synchronized void removeTaskRecord(final String tag) {
        mTaskRecords.remove(tag);
    }

    /**
     * Used in conjunction with {@link #wrap(Observable, String) wrap()}.
     *
     * @param tag a string that associated with a task
     * @return if the task has been running
     */
    public boolean isRunning(final String tag) {
        synchronized (this) {
            return mTaskRecords != null && mTaskRecords.contains(tag);
        }
    }

    /**
     * Create a task of the supplied observable to be subscribed.
     *
     * @param source the source observable
     * @param <Value> the type of the data
     * @return the task may contains the result data and the task state
     */
    public <Value> RxTask<Value> createTask(final Observable<Value> source) {
        // The states are replayed: the result runs on the task's scheduler as soon as it is
        // subscribed, so a state stream subscribed after it still gets RUNNING and the outcome.
        final ReplaySubject<State> subject = ReplaySubject.create();
        // SUCCESS is emitted once per value, so a source with three items yields RUNNING, SUCCESS
        // three times, then FINISHED. An error reaches the state stream as State.error before
        // completeIgnoreError sees it.
        Observable<Value> data = source.doOnSubscribe(v -> subject.onNext(State.RUNNING))
                .doOnNext(v -> subject.onNext(State.SUCCESS))
                .doOnComplete(() -> subject.onNext(State.FINISHED))
                // if has error, convert it to State
                .doOnError(e -> subject.onNext(State.error(e)))
                .compose(RxUtils.completeIgnoreError()) // inhibit the exception
                .subscribeOn(mScheduler);
        return new RxTask<>(data, subject);
    }

    /**
     * Creates a loader for the load operation and the refresh operation.
     *
     * @param loadOp    the load operation
     * @param refreshOp the refresh operation
     * @param <Value>   the type of the data
     * @return the loader may contains the result data and loader state, and refresh operation
     */
    public <Value> RxLoader<Value> createLoader(final Observable<Value> loadOp,
            final Observable<Value> refreshOp) {
        Preconditions.checkNotNull(loadOp, "The arg named loadOp is required not null.");
        Preconditions.checkNotNull(refreshOp, "The arg named refreshOp is required not null.");

        // Carries the refresh state. Nothing here ever completes it.
        final PublishSubject<State> subject = PublishSubject.create();

        final PublishSubject<Boolean> refreshSubject = PublishSubject.create();
        // Subscribing to the data also signals a refresh, so each new data subscriber starts
        // refreshOp.
        Observable<Value> data = loadOp
                .doOnSubscribe(disposable -> refreshSubject.onNext(true))
                .subscribeOn(mScheduler);

        // use subject to decouple the chain between the loadOp and the refreshOp
        refreshSubject.flatMap(canceled -> refreshOp
                .takeUntil(refreshSubject)
                .doOnSubscribe(disposable -> subject.onNext(State.RUNNING))
                .doOnNext(v -> subject.onNext(State.SUCCESS))
                .doOnComplete(() -> subject.onNext(State.FINISHED))
                .doOnError(e -> subject.onNext(State.error(e)))
                .compose(RxUtils.completeIgnoreError())
                .subscribeOn(mScheduler)
        ).subscribe();
        // The refresh chain is subscribed once, here at creation. Each refresh() call or data
        // subscription cuts short a refreshOp still running through takeUntil, and starts a new
        // one.
        return new RxLoader<>(data, subject, () -> refreshSubject.onNext(true));
    }

    /**
     * Creates a loader for the load operation and the refresh operation.
     * <p>
     * The {@code loadOp} is subscribed again after each value of the {@code refreshOp}.
     *
     * @param loadOp    the load operation
     * @param refreshOp the refresh operation
     * @param <Value>   the type of the data
     * @return the loader may contains the result data and loader state, and refresh operation
     */
    public <Value> RxLoader<Value> createLoaderForNotObservable(final Observable<Value> loadOp,
            final Observable<Value> refreshOp) {
        Preconditions.checkNotNull(loadOp, "The arg named loadOp is required not null.");
        Preconditions.checkNotNull(refreshOp, "The arg named refreshOp is required not null.");

        final PublishSubject<State> subject = PublishSubject.create();

        final PublishSubject<Boolean> refreshSubject = PublishSubject.create();
        // Seeded with true, so the first data subscriber loads at once. Every refreshOp value
        // pushes true again and runs loadOp again.
        final BehaviorSubject<Boolean> reloadSubject = BehaviorSubject.createDefault(true);
        // flatMap keeps earlier loads alive, so results of overlapping loads can interleave.
        Observable<Value> data = reloadSubject
                .flatMap(canceled -> loadOp)
                .doOnSubscribe(disposable -> refreshSubject.onNext(true))
                .subscribeOn(mScheduler);

        // use subject to decouple the chain between the loadOp and the refreshOp
        refreshSubject.flatMap(canceled -> refreshOp
                .takeUntil(refreshSubject)
                .doOnSubscribe(disposable -> subject.onNext(State.RUNNING))
                .doOnNext(v -> {
                    subject.onNext(State.SUCCESS);
                    // The reload follows SUCCESS, so the state shows SUCCESS before the reloaded
                    // data arrives.
                    reloadSubject.onNext(true);
                })
                .doOnComplete(() -> subject.onNext(State.FINISHED))
                .doOnError(e -> subject.onNext(State.error(e)))
                .compose(RxUtils.completeIgnoreError())
                .subscribeOn(mScheduler)
        ).subscribe();
        return new RxLoader<>(data, subject, () -> refreshSubject.onNext(true));
    }

    public <Key, Value> RxListing<Value> createPagination(
            final RxDataSourceFactory<Key, Value> sourceFactory) {
        // A null config selects the builder default: pages of 16 items, no placeholders.
        return createPagination(null, sourceFactory);
    }

    /**
     * Paging fetches run on this repository's scheduler, not the builder's IO fallback.
     */
    public <Key, Value> RxListing<Value> createPagination(final PagedList.Config pagedListConfig,
            final RxDataSourceFactory<Key, Value> sourceFactory) {
        RxListingBuilder<Key, Value> builder = new RxListingBuilder<>(sourceFactory);
        builder.setPagedListConfig(pagedListConfig);
        builder.setFetchScheduler(mScheduler);
        return builder.buildListing();
    }
}
