package me.galrara.autodispose.appcompat;

import com.uber.autodispose.OutsideScopeException;
import com.uber.autodispose.lifecycle.CorrespondingEventsFunction;
import com.uber.autodispose.lifecycle.LifecycleEndedException;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Turns the activity callbacks handed to onEvent into the lifecycle stream of a
 * LifecycleScopeProvider. A subscription made after an event ends at its paired closing event.
 */
public class ActivityEventDispatcher {

    private static final CorrespondingEventsFunction<ActivityEvent> CORRESPONDING_EVENTS =
            new CorrespondingEventsFunction<ActivityEvent>() {
                @Override
                public ActivityEvent apply(ActivityEvent lastEvent) throws OutsideScopeException {
                    switch (lastEvent) {
                        case CREATE:
                            return ActivityEvent.DESTROY;
                        case START:
                            return ActivityEvent.STOP;
                        case RESUME:
                            return ActivityEvent.PAUSE;
                        case PAUSE:
                            return ActivityEvent.STOP;
                        case STOP:
                            return ActivityEvent.DESTROY;
                        default:
                            throw new LifecycleEndedException(
                                    "Cannot bind to Activity lifecycle after destroy.");
                    }
                }
            };

    /**
     * Holds no event until the first onEvent, so peekLifecycle() is null before onCreate.
     */
    private final BehaviorSubject<ActivityEvent> mLifecycleEvents = BehaviorSubject.create();

    public void onEvent(ActivityEvent event) {
        mLifecycleEvents.onNext(event);
    }

    public Observable<ActivityEvent> lifecycle() {
        return mLifecycleEvents.hide();
    }

    public CorrespondingEventsFunction<ActivityEvent> correspondingEvents() {
        return CORRESPONDING_EVENTS;
    }

    public ActivityEvent peekLifecycle() {
        return mLifecycleEvents.getValue();
    }
}
