/*
 * Swipe-refresh list fragment base that feeds its lifecycle into AutoDispose as FragmentEvent
 * values. A single FragmentEventDispatcher receives an event from each of the ten callbacks,
 * onAttach to onDetach. The LifecycleScopeProvider methods all delegate to that dispatcher, so
 * requestScope reflects the most recent event posted. Events marking progress toward resumed are
 * posted after super, and events marking teardown are posted before super. Two lazily created
 * AndroidLifecycleScopeProviders are kept as alternatives that follow the androidx Lifecycle
 * instead of the dispatcher.
 */
package me.galrara.autodispose.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.uber.autodispose.lifecycle.CorrespondingEventsFunction;
import com.uber.autodispose.lifecycle.LifecycleScopeProvider;
import com.uber.autodispose.lifecycle.LifecycleScopes;

import io.reactivex.CompletableSource;
import io.reactivex.Observable;

import me.galrara.fragment.SwipeRefreshListFragment;

/**
 * Like {@link AutoDisposeListFragment} but based on {@link SwipeRefreshListFragment}.
 */
public class AutoDisposeSwipeRefreshListFragment<VH extends RecyclerView.ViewHolder>
        extends SwipeRefreshListFragment<VH>
        implements LifecycleScopeProvider<FragmentEvent> {

    private AndroidLifecycleScopeProvider mCorrespondingLifecycleScopeProvider;
    private AndroidLifecycleScopeProvider mLifecycleScopeProvider;

    /**
     * Initialised with the instance, so the first callback always finds a dispatcher to post to.
     */
    private FragmentEventDispatcher mFragmentEventDispatcher = new FragmentEventDispatcher();

    /**
     * Built once and reused. It disposes at the androidx event mirroring the state at
     * subscription, so a subscription made in onResume ends at ON_PAUSE.
     */
    protected AndroidLifecycleScopeProvider correspondingScopeProvider() {
        if (mCorrespondingLifecycleScopeProvider == null) {
            mCorrespondingLifecycleScopeProvider = AndroidLifecycleScopeProvider.from(this);
        }
        return mCorrespondingLifecycleScopeProvider;
    }

    /**
     * Built once and reused. It always ends at ON_DESTROY, which outlives the view created in
     * onViewCreated.
     */
    protected AndroidLifecycleScopeProvider scopeProvider() {
        if (mLifecycleScopeProvider == null) {
            mLifecycleScopeProvider = AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY);
        }
        return mLifecycleScopeProvider;
    }

    @Override
    public Observable<FragmentEvent> lifecycle() {
        return mFragmentEventDispatcher.lifecycle();
    }

    @Override
    public CorrespondingEventsFunction<FragmentEvent> correspondingEvents() {
        return mFragmentEventDispatcher.correspondingEvents();
    }

    @Override
    public FragmentEvent peekLifecycle() {
        return mFragmentEventDispatcher.peekLifecycle();
    }

    @Override
    public CompletableSource requestScope() {
        // AutoDispose looks up the current event with peekLifecycle() and passes it to
        // correspondingEvents() to decide when this scope completes.
        return LifecycleScopes.resolveScopeFromLifecycle(this);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        mFragmentEventDispatcher.onEvent(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentEventDispatcher.onEvent(FragmentEvent.CREATE);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posted once super has built the swipe-refresh list view, so CREATE_VIEW means the view
        // is ready.
        mFragmentEventDispatcher.onEvent(FragmentEvent.CREATE_VIEW);
    }

    @Override
    public void onStart() {
        super.onStart();
        mFragmentEventDispatcher.onEvent(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        mFragmentEventDispatcher.onEvent(FragmentEvent.RESUME);
    }

    @Override
    public void onPause() {
        // Posted before super.onPause so PAUSE-scoped work is disposed while the fragment is still
        // resumed.
        mFragmentEventDispatcher.onEvent(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        mFragmentEventDispatcher.onEvent(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Posted ahead of super, so view-bound subscriptions are released before the view is
        // destroyed.
        mFragmentEventDispatcher.onEvent(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mFragmentEventDispatcher.onEvent(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Posted before super, so DETACH is the last event observers get.
        mFragmentEventDispatcher.onEvent(FragmentEvent.DETACH);
        super.onDetach();
    }

}
