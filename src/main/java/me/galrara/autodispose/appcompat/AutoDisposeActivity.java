/*
 * Activity base that reports its own lifecycle as ActivityEvent values so AutoDispose can bind
 * subscriptions to it. Each of the six lifecycle callbacks pushes its event into one
 * ActivityEventDispatcher. The LifecycleScopeProvider methods read back from that same dispatcher,
 * so it is the only state they share. Start-side events are sent after the super call and
 * stop-side events before it. Two lazily built AndroidLifecycleScopeProvider instances offer
 * scopes that follow the androidx Lifecycle instead of the dispatcher.
 */
package me.galrara.autodispose.appcompat;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.uber.autodispose.lifecycle.CorrespondingEventsFunction;
import com.uber.autodispose.lifecycle.LifecycleScopeProvider;
import com.uber.autodispose.lifecycle.LifecycleScopes;

import io.reactivex.CompletableSource;
import io.reactivex.Observable;

import me.galrara.appcompat.BaseActivity;

public class AutoDisposeActivity extends BaseActivity
        implements LifecycleScopeProvider<ActivityEvent> {

    private AndroidLifecycleScopeProvider mCorrespondingLifecycleScopeProvider;
    private AndroidLifecycleScopeProvider mLifecycleScopeProvider;

    /**
     * Set up by the field initializer, so it exists before onCreate sends the first event and
     * before any caller asks for lifecycle().
     */
    private ActivityEventDispatcher mActivityEventDispatcher = new ActivityEventDispatcher();

    /**
     * Created on the first call and reused after that. It follows the androidx Lifecycle and ends
     * each subscription at the event that matches the one current when it subscribed, for example
     * ON_START pairs with ON_STOP.
     */
    protected AndroidLifecycleScopeProvider correspondingScopeProvider() {
        if (mCorrespondingLifecycleScopeProvider == null) {
            mCorrespondingLifecycleScopeProvider = AndroidLifecycleScopeProvider.from(this);
        }
        return mCorrespondingLifecycleScopeProvider;
    }

    /**
     * Cached the same way, but subscriptions made through it always last until ON_DESTROY,
     * whatever the current state.
     */
    protected AndroidLifecycleScopeProvider scopeProvider() {
        if (mLifecycleScopeProvider == null) {
            mLifecycleScopeProvider = AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY);
        }
        return mLifecycleScopeProvider;
    }

    @Override
    public Observable<ActivityEvent> lifecycle() {
        return mActivityEventDispatcher.lifecycle();
    }

    @Override
    public CorrespondingEventsFunction<ActivityEvent> correspondingEvents() {
        return mActivityEventDispatcher.correspondingEvents();
    }

    @Override
    public ActivityEvent peekLifecycle() {
        return mActivityEventDispatcher.peekLifecycle();
    }

    @Override
    public CompletableSource requestScope() {
        // AutoDispose reads peekLifecycle() and maps it through correspondingEvents() to pick the
        // event that ends the scope, so both come from the dispatcher's latest event.
        return LifecycleScopes.resolveScopeFromLifecycle(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent after super so observers see CREATE only once the base activity has finished its
        // own setup.
        mActivityEventDispatcher.onEvent(ActivityEvent.CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mActivityEventDispatcher.onEvent(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivityEventDispatcher.onEvent(ActivityEvent.RESUME);
    }

    @Override
    protected void onPause() {
        // Sent before super so work scoped to end at PAUSE is disposed while the activity is still
        // resumed.
        mActivityEventDispatcher.onEvent(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        mActivityEventDispatcher.onEvent(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mActivityEventDispatcher.onEvent(ActivityEvent.DESTROY);
        super.onDestroy();
    }

}
