/*
 * Forwards every fragment lifecycle callback to a FragmentEventDispatcher and exposes that
 * dispatcher's event stream, latest event and event mapping as this fragment's AutoDispose
 * lifecycle. Callbacks from attach to resume call super first and then emit their event; callbacks
 * from pause to detach emit first and then call super. requestScope resolves a scope from those
 * same three methods. Two lazily created AndroidLifecycleScopeProvider getters offer scopes based
 * on the androidx Lifecycle instead of these events.
 */
package me.galrara.autodispose.preference;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.uber.autodispose.lifecycle.CorrespondingEventsFunction;
import com.uber.autodispose.lifecycle.LifecycleScopeProvider;
import com.uber.autodispose.lifecycle.LifecycleScopes;

import io.reactivex.CompletableSource;
import io.reactivex.Observable;

import me.galrara.autodispose.fragment.FragmentEvent;
import me.galrara.autodispose.fragment.FragmentEventDispatcher;
import me.galrara.preference.BasePreferenceFragment;

public abstract class AutoDisposePreferenceFragment extends BasePreferenceFragment implements LifecycleScopeProvider<FragmentEvent> {
    private FragmentEventDispatcher mFragmentEventDispatcher;
    private AndroidLifecycleScopeProvider mCorrespondingLifecycleScopeProvider;
    private AndroidLifecycleScopeProvider mLifecycleScopeProvider;

    public AutoDisposePreferenceFragment() {
        super();
        // Created in the constructor, so it exists before onAttach emits and before any caller
        // asks for lifecycle().
        mFragmentEventDispatcher = new FragmentEventDispatcher();
    }

    /**
     * Built once on first call from the fragment's androidx Lifecycle, using AutoDispose's default
     * pairing of events, so a subscription made in onStart ends at ON_STOP.
     */
    protected AndroidLifecycleScopeProvider correspondingScopeProvider() {
        if (mCorrespondingLifecycleScopeProvider == null) {
            mCorrespondingLifecycleScopeProvider = AndroidLifecycleScopeProvider.from(this);
        }
        return mCorrespondingLifecycleScopeProvider;
    }

    /**
     * Cached like the one above, but every subscription bound to it ends at ON_DESTROY, whenever
     * it was made.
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

    /**
     * Reads peekLifecycle(), maps it through correspondingEvents(), and completes when lifecycle()
     * later emits that end event.
     */
    @Override
    public CompletableSource requestScope() {
        return LifecycleScopes.resolveScopeFromLifecycle(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mFragmentEventDispatcher.onEvent(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentEventDispatcher.onEvent(FragmentEvent.CREATE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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
        // The end-side event goes out before super runs, mirroring the start side where super runs
        // first.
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
        mFragmentEventDispatcher.onEvent(FragmentEvent.DETACH);
        super.onDetach();
    }
}
