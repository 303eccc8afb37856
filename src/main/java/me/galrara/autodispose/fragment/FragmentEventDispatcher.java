package me.galrara.autodispose.fragment;

import com.uber.autodispose.OutsideScopeException;
import com.uber.autodispose.lifecycle.CorrespondingEventsFunction;
import com.uber.autodispose.lifecycle.LifecycleEndedException;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Turns the fragment callbacks handed to onEvent into the lifecycle stream of a
 * LifecycleScopeProvider. A subscription made after an event ends at its paired closing event;
 * one made while the view exists ends when the view is destroyed.
 */
public class FragmentEventDispatcher {

    private static final CorrespondingEventsFunction<FragmentEvent> CORRESPONDING_EVENTS =
            new CorrespondingEventsFunction<FragmentEvent>() {
                @Override
                public FragmentEvent apply(FragmentEvent lastEvent) throws OutsideScopeException {
                    switch (lastEvent) {
                        case ATTACH:
                            return FragmentEvent.DETACH;
                        case CREATE:
                            return FragmentEvent.DESTROY;
                        case CREATE_VIEW:
                            return FragmentEvent.DESTROY_VIEW;
                        case START:
                            return FragmentEvent.STOP;
                        case RESUME:
                            return FragmentEvent.PAUSE;
                        case PAUSE:
                            return FragmentEvent.STOP;
                        case STOP:
                            return FragmentEvent.DESTROY_VIEW;
                        case DESTROY_VIEW:
                            return FragmentEvent.DESTROY;
                        case DESTROY:
                            return FragmentEvent.DETACH;
                        default:
                            throw new LifecycleEndedException(
                                    "Cannot bind to Fragment lifecycle after detach.");
                    }
                }
            };

    /**
     * Holds no event until the first onEvent, so peekLifecycle() is null before onAttach.
     */
    private final BehaviorSubject<FragmentEvent> mLifecycleEvents = BehaviorSubject.create();

    public void onEvent(FragmentEvent event) {
        mLifecycleEvents.onNext(event);
    }

    public Observable<FragmentEvent> lifecycle() {
        return mLifecycleEvents.hide();
    }

    public CorrespondingEventsFunction<FragmentEvent> correspondingEvents() {
        return CORRESPONDING_EVENTS;
    }

    public FragmentEvent peekLifecycle() {
        return mLifecycleEvents.getValue();
    }
}
