/*
 * Gives a ViewModel a two-event AutoDispose lifecycle. A BehaviorSubject starts at CREATED, and
 * onCleared pushes CLEARED. requestScope maps the current event through CORRESPONDING_EVENTS, so
 * anything bound while CREATED is ended when CLEARED is emitted. Binding after clearing fails with
 * LifecycleEndedException.
 */
package me.galrara.autodispose.viewmodel;

import androidx.lifecycle.ViewModel;

import com.uber.autodispose.OutsideScopeException;
import com.uber.autodispose.lifecycle.CorrespondingEventsFunction;
import com.uber.autodispose.lifecycle.LifecycleEndedException;
import com.uber.autodispose.lifecycle.LifecycleScopeProvider;
import com.uber.autodispose.lifecycle.LifecycleScopes;

import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public abstract class AutoDisposeViewModel extends ViewModel implements LifecycleScopeProvider<AutoDisposeViewModel.ViewModelEvent> {

    public enum ViewModelEvent {
        CREATED,
        CLEARED
    }

    /**
     * Only CREATED has an end event. CLEARED reaches the default branch and throws, which is what
     * rejects late binding.
     */
    private static final CorrespondingEventsFunction<ViewModelEvent> CORRESPONDING_EVENTS =
            new CorrespondingEventsFunction<ViewModelEvent>() {
                @Override
                public ViewModelEvent apply(
                        ViewModelEvent lastEvent) throws OutsideScopeException{
                    switch (lastEvent) {
                        case CREATED:
                            return ViewModelEvent.CLEARED;
                        default:
                            throw new LifecycleEndedException(
                                    "Cannot bind to ViewModel lifecycle after onCleared.");
                    }
                }
            };

    /**
     * Seeded with CREATED, so peekLifecycle returns CREATED from construction on and is never null
     * before clearing.
     */
    private BehaviorSubject<ViewModelEvent> mLifecycleEvents = BehaviorSubject.createDefault(ViewModelEvent.CREATED);

    @Override
    public Observable<ViewModelEvent> lifecycle() {
        // hide() keeps callers from casting the stream back to the subject and pushing events of
        // their own.
        return mLifecycleEvents.hide();
    }

    @Override
    public CorrespondingEventsFunction<ViewModelEvent> correspondingEvents() {
        return CORRESPONDING_EVENTS;
    }

    @Override
    public ViewModelEvent peekLifecycle() {
        return mLifecycleEvents.getValue();
    }

    @Override
    protected void onCleared() {
        // Emitted before super.onCleared so bound streams end while the ViewModel is still intact.
        mLifecycleEvents.onNext(ViewModelEvent.CLEARED);
        super.onCleared();
    }

    @Override
    public CompletableSource requestScope() throws Exception {
        return LifecycleScopes.resolveScopeFromLifecycle(this);
    }
}
