/*
 * Shows the watched student's position on a map with a pulsing ripple, a card with the latest
 * location and how long ago it updated, and a bottom sheet listing track points. The view model's
 * state drives the toolbar loading item, and each MapTrack result flows through setMapTrack. That
 * method stores the newest point as the student's last location, restarts the ripple there,
 * refreshes the card and swaps the list. That stored location is also where the camera returns
 * after map layout, after the sheet settles and two seconds after the user pans away. The map view
 * gets every lifecycle callback forwarded by hand.
 */
package cn.belrimex.app4parents.ui.tracking;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.ObjectsCompat;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.model.common.Location;
import cn.belrimex.app4parents.model.map.MapTrack;
import cn.belrimex.app4parents.util.AuthenticationUtils;
import cn.belrimex.app4parents.util.Utils;

import com.amap.api.animator.MapRipple;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.google.android.material.appbar.AppBarLayout;
import com.trafi.anchorbottomsheetbehavior.AnchorBottomSheetBehavior;
import com.uber.autodispose.AutoDispose;

import java.util.List;

import me.galrara.autodispose.fragment.AutoDisposeFragment;
import me.galrara.enhancedlayout.ScrimInsetsFrameLayout;
import me.galrara.enhancedlayout.recyclerview.EnhancedLinearLayoutManager;
import me.galrara.repository.State;
import me.galrara.repository.provider.SchedulerProvider;
import me.galrara.utils.ListUtils;
import me.galrara.utils.app.AppBarCompat;
import me.galrara.utils.text.TextUtilsEx;
import me.galrara.utils.view.ViewUtils;

public class MapTrackFragment extends AutoDisposeFragment
        implements View.OnClickListener, View.OnLayoutChangeListener,
        AMap.OnCameraChangeListener {
    /**
     * Zoom used for every camera reset; at this value getMapRippleDistance yields 7250 / 14.5 =
     * 500.
     */
    private static final float ZOOM_LEVEL_DEFAULT = 14.5f;
    private static final float MAP_RIPPLE_DISTANCE_DEFAULT = 500F;

    private MapTrackViewModel mViewModel;
    private MapTrackAdapter mAdapter;

    private TextureMapView mMapView;
    private ViewGroup mListContent;
    private View mListContentTitleView;
    private RecyclerView mRecyclerView;

    private ViewGroup mContentContainer;
    private TextView mLatestLocationText;
    private TextView mLatestUpdateText;

    /**
     * True while a load runs; onPrepareOptionsMenu reads it to show the loading item.
     */
    private boolean mRequesting;
    private MapRipple mMapRipple;
    /**
     * Scratch rectangle reused by the insets callback for both padding updates.
     */
    private Rect mRect = new Rect();
    private Location mLatestLocation;
    /**
     * Timestamp of the last MapTrack result, passed on to the history screen; null until a result
     * arrives.
     */
    private Long mTimestamp;
    /**
     * Created once and kept, so the same instance can be removed from the map view's queue on
     * camera movement and in onDestroyView.
     */
    private Runnable mRequestMyLocation;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        initAdapter();
        initViewModel();
    }

    private void initAdapter() {
        mAdapter = new MapTrackAdapter();
    }

    private void initViewModel() {
        final Context context = requireContext();
        final String studentId = DefaultUserUtils.getWatchingStudentId(context);
        // The student id is read once here and captured. ViewModelProvider only calls the factory
        // when no view model exists for this fragment yet, so a recreated fragment gets the
        // existing instance back.
        ViewModelProvider.Factory factory = new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                MapTrackViewModel viewModel = MapTrackViewModel.create(context);
                viewModel.setStudentId(studentId);
                //noinspection unchecked
                return (T) viewModel;
            }
        };
        ViewModelProvider provider = new ViewModelProvider(this, factory);
        mViewModel = provider.get(MapTrackViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tracking, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyActionBar(view);
        setTitle(R.string.student_location);
        applyImmersiveMode(view);
        ensureViews(view);
        // ensureViews must run first so mMapView is set before the map's own lifecycle starts.
        mMapView.onCreate(savedInstanceState);

        // Fast move camera
        LatLng latLng = DefaultUserUtils.getLastLocationForWatchingStudent(requireContext());
        if (latLng != null) {
            mMapView.getMap().moveCamera(newCameraUpdate(latLng));
        }

        mRecyclerView.setAdapter(mAdapter);

        // Subscribing comes last because results write to the adapter and views set up above.
        bindViewModel();
    }

    private void applyActionBar(View view) {
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        Toolbar toolbar = view.findViewById(R.id.ab_toolbar);
        AppBarCompat.setActionBar(activity, toolbar);
    }

    private void setTitle(int titleRes) {
        Toolbar toolbar = getView().findViewById(R.id.ab_toolbar_title);
        toolbar.setTitle(titleRes);
    }

    private void applyImmersiveMode(View view) {
        // Immersive top
        AppBarLayout appBarLayout = view.findViewById(R.id.appbar_layout);
        appBarLayout.setClipChildren(false);
        appBarLayout.setClipToPadding(false);

        // Immersive bottom
        ViewGroup listContent = view.findViewById(R.id.list_content);
        listContent.setClipToPadding(false);
        listContent.setClipChildren(false);

        // The original paddings are captured once outside the callback. Each insets dispatch then
        // adds insets to these base values rather than to already padded ones, so repeated
        // dispatches do not pile up.
        final Rect appBarLayoutPadding = ViewUtils.getViewPadding(appBarLayout);
        final Rect listContentPadding = ViewUtils.getViewPadding(listContent);

        ScrimInsetsFrameLayout rootView = view.findViewById(R.id.root_view);
        rootView.setWillMeasureByDefault(true);
        rootView.setOnInsetsCallback(insets -> {
            mRect.set(appBarLayoutPadding);
            mRect.top += insets.top;
            ViewUtils.setViewPadding(appBarLayout, mRect);

            mRect.set(listContentPadding);
            mRect.top += insets.top + 100;
            ViewUtils.setViewPadding(listContent, mRect);
        });
    }

    private void ensureViews(View view) {
        Context context = requireContext();
        mContentContainer = view.findViewById(R.id.content_container);
        mLatestLocationText = view.findViewById(R.id.latest_location);
        mLatestUpdateText = view.findViewById(R.id.latest_update);

        // Initialize MapView
        mMapView = view.findViewById(R.id.map);
        // Every layout pass of the map snaps the camera, without animation, to the stored
        // location.
        mMapView.addOnLayoutChangeListener((v, left, top, right, bottom,
                                            oldLeft, oldTop, oldRight, oldBottom) -> requestMapCamera(false));
        AMap map = mMapView.getMap();
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        map.setOnCameraChangeListener(this);

        view.findViewById(R.id.more).setOnClickListener(this);

        // Initialize list properties
        mListContent = view.findViewById(R.id.list_content);
        mListContent.addOnLayoutChangeListener(this);
        mListContentTitleView = view.findViewById(R.id.list_content_title);
        AnchorBottomSheetBehavior.from(mListContent)
                .addBottomSheetCallback(new AnchorBottomSheetBehavior.SimpleBottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int oldState,
                                               int newState) {
                        // Re-center the map once the sheet has settled
                        if (oldState == 2) {
                            // Only transitions out of state 2 into 4, 5 or 6 animate the camera;
                            // all other transitions are ignored.
                            if (newState == 4
                                    || newState == 5
                                    || newState == 6) {
                                requestMapCamera(true);
                            }
                        }
                    }
                });

        // Initialize RecyclerView
        mRecyclerView = view.findViewById(android.R.id.list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new EnhancedLinearLayoutManager(context));
    }

    @NonNull
    private CameraUpdate newCameraUpdate(LatLng latLng) {
        return CameraUpdateFactory.newLatLngZoom(latLng, ZOOM_LEVEL_DEFAULT);
    }

    /**
     * Does nothing when no last location has been stored yet, such as before the first successful
     * result.
     */
    private void requestMapCamera(boolean animate) {
        LatLng latLng = DefaultUserUtils.getLastLocationForWatchingStudent(requireContext());
        if (latLng == null) {
            return;
        }
        AMap map = mMapView.getMap();
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, ZOOM_LEVEL_DEFAULT);
        if (animate) {
            map.animateCamera(update);
        } else {
            map.moveCamera(update);
        }
    }

    /**
     * With zoom false, only the centre moves and the current zoom level is kept.
     */
    private void moveCamera(LatLng latLng, boolean zoom, boolean animate) {
        AMap map = mMapView.getMap();
        CameraUpdate update = zoom
                ? CameraUpdateFactory.newLatLngZoom(latLng, ZOOM_LEVEL_DEFAULT)
                : CameraUpdateFactory.newLatLng(latLng);
        if (animate) {
            map.animateCamera(update);
        } else {
            map.moveCamera(update);
        }
    }

    private void bindViewModel() {
        Context context = requireContext();
        // Both streams are observed on the UI scheduler and disposed through AutoDispose tied to
        // this fragment. States also pass the requireAuthorized filter before reaching
        // applyLoadingState.
        mViewModel.getState().observeOn(SchedulerProvider.ui())
                .filter(AuthenticationUtils.requireAuthorized(context))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::applyLoadingState);
        mViewModel.getResult().observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::setMapTrack);
    }

    /**
     * Error and success both clear the flag; invalidateOptionsMenu makes onPrepareOptionsMenu run
     * again with the new value.
     */
    private void applyLoadingState(State state) {
        if (state.isRunning()) {
            mRequesting = true;
            requireActivity().invalidateOptionsMenu();
        } else if (state.hasError()) {
            mRequesting = false;
            requireActivity().invalidateOptionsMenu();
        } else {
            mRequesting = false;
            requireActivity().invalidateOptionsMenu();
        }
    }

    /**
     * The first element is taken as the latest point. With an empty list, the latest location
     * becomes null and the ripple and stored location keep their previous values.
     */
    private void setMapTrack(MapTrack item) {
        mTimestamp = item.timestamp;
        List<Location> locationList = item.convertToLocationList();
        if (!ListUtils.isEmpty(locationList)) {
            mLatestLocation = locationList.get(0);
            // Must come before showLastLocation, which reads the location back from
            // DefaultUserUtils rather than from the item.
            saveLastLocation(mLatestLocation);
            showLastLocation();
        } else {
            mLatestLocation = null;
        }
        updateLatestLocation();
        mAdapter.swap(locationList);
    }

    private void saveLastLocation(Location item) {
        try {
            final Context context = requireContext();
            // Coordinates arrive as strings of integers scaled by a million, so "12345678" becomes
            // 12.345678.
            double latitude = Double.parseDouble(Location.latitude(item)) / 1E6;
            double longitude = Double.parseDouble(Location.longitude(item)) / 1E6;
            DefaultUserUtils.setLastLocationForWatchingStudent(context, new LatLng(latitude, longitude));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLastLocation() {
        Context context = requireContext();
        AMap map = mMapView.getMap();
        LatLng latLng = DefaultUserUtils.getLastLocationForWatchingStudent(context);
        // The ripple is created on the first result only; later calls just move it, then reapply
        // all settings and restart it.
        if (mMapRipple == null) {
            mMapRipple = new MapRipple(map, latLng, context);
        } else {
            mMapRipple.withLatLng(latLng);
        }
        mMapRipple.withNumberOfRipples(3);
        mMapRipple.withFillColor(Color.parseColor("#146FD1"));
        mMapRipple.withStrokeWidth(0);
        // Recomputed on every call, so the radius follows the zoom level current at that moment.
        mMapRipple.withDistance(getMapRippleDistance());
        mMapRipple.withDurationBetweenTwoRipples(2000);
        mMapRipple.withRippleDuration(6000);
        mMapRipple.startRippleMapAnimation();
    }

    private float getMapRippleDistance() {
        // Inversely proportional to zoom: 14.5 gives 500, and 18 gives about 403, keeping the
        // ripple a similar size on screen.
        return 7250F / mMapView.getMap().getCameraPosition().zoom;
    }

    /**
     * Also called from onResume, before any result, when it shows the empty prompt and hides the
     * list.
     */
    private void updateLatestLocation() {
        if (mLatestLocation == null) {
            mLatestLocationText.setText(R.string.prompt_student_tracking_history_empty);
            mLatestUpdateText.setVisibility(View.GONE);
            mListContent.setVisibility(View.GONE);
        } else {
            Context context = requireContext();
            mContentContainer.setVisibility(View.VISIBLE);
            mLatestLocationText.setText(TextUtilsEx.defaultIfEmpty(context, Location.detail(mLatestLocation),
                    R.string.placeholder_no_data));
            long timestamp = Location.timestamp(mLatestLocation);
            mLatestUpdateText.setVisibility(View.VISIBLE);
            // The text is the elapsed time since the timestamp followed directly by the update
            // string, with no separator.
            mLatestUpdateText.setText(TextUtilsEx.concatWithoutSeparator(
                    Utils.formatElapsedTime(requireContext(), timestamp),
                    getString(R.string.update)));
            mListContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        Context context = requireContext();
        int id = v.getId();
        if (id == R.id.more) {
            Intent intent = new Intent(context, MapTrackHistoryActivity.class);
            // mTimestamp is null until a result arrives; the history activity falls back to -1
            // when it reads the extra.
            intent.putExtra(MapTrackHistoryActivity.EXTRA_TIMESTAMP, mTimestamp);
            startActivity(intent);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        AnchorBottomSheetBehavior<?> behavior = AnchorBottomSheetBehavior.from(mListContent);
        // Anchors the sheet at the parent's height minus a third of the card's height. For
        // example, a 1800 px parent and a 300 px card give 1700. The title row's height is the
        // peek height.
        behavior.setAnchorOffset(((ViewGroup) mListContent.getParent()).getHeight()
                - mContentContainer.getHeight() / 3);
        behavior.setPeekHeight(mListContentTitleView.getHeight());
    }

    /**
     * Cancels the pending camera reset while the camera is moving.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (mRequestMyLocation != null) {
            mMapView.removeCallbacks(mRequestMyLocation);
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (mRequestMyLocation == null) {
            // Runs requestMapCamera(true) when it fires.
            mRequestMyLocation = () -> requestMapCamera(true);
        }
        LatLng latLng = DefaultUserUtils.getLastLocationForWatchingStudent(requireContext());
        // Schedules a reset only when the camera stopped away from the stored location; once it
        // rests there nothing is posted.
        if (!ObjectsCompat.equals(cameraPosition.target, latLng)) {
            mMapView.postDelayed(mRequestMyLocation, 2000);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the ripple stopped in onStop when the fragment becomes visible again.
        if (mMapRipple != null && !mMapRipple.isAnimationRunning()) {
            mMapRipple.startRippleMapAnimation();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, its toolbar is reinstalled as the action bar and the
        // data is reloaded.
        if (!hidden) {
            applyActionBar(getView());
            refreshDataSource();
        }
    }

    private void refreshDataSource() {
        mViewModel.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLatestLocation();
        mMapView.onResume();
        // Hidden fragments skip loading on resume; onHiddenChanged covers the moment they are
        // shown.
        if (!this.isHidden()) {
            refreshDataSource();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // mMapView is null after onDestroyView, so the forward is guarded.
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the animation while the fragment is not visible; onStart resumes it.
        if (mMapRipple != null && mMapRipple.isAnimationRunning()) {
            mMapRipple.stopRippleMapAnimation();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mListContent.removeOnLayoutChangeListener(this);
        mListContent = null;
        // The ripple is dropped with the view, so a new view builds a new ripple on its new map.
        if (mMapRipple != null) {
            mMapRipple.stopRippleMapAnimation();
            mMapRipple = null;
        }
        // Pending resets are removed before the map view is destroyed and cleared, so none runs
        // against a dead view.
        if (mRequestMyLocation != null) {
            mMapView.removeCallbacks(mRequestMyLocation);
        }
        mMapView.onDestroy();
        mMapView = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.tracking, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Shows the loading item only while mRequesting is true.
        menu.findItem(R.id.action_loading).setVisible(mRequesting);
    }
}
