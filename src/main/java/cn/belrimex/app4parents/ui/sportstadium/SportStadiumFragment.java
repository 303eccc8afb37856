/*
 * Shows a map around the user's position with nearby sports venues and lets the user navigate to
 * one through an installed map app. The camera starts at the last saved location, then animates
 * once to the first real fix. Every fix is saved and, while mShouldSearchPoi is set, sent to the
 * view model's POI search. Results arrive on the UI scheduler, replace the marker overlay and
 * clear the flag, which is set again on resume or when the fragment is shown. Tapping a marker
 * centers it and opens a reused info window whose button starts navigation; map taps and camera
 * moves hide info windows.
 */
package cn.belrimex.app4parents.ui.sportstadium;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.util.MapUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.overlay.DefaultPoiOverlay;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemExtension;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.uber.autodispose.AutoDispose;

import fit.knowhatodo.widget.ImmersiveUI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.galrara.autodispose.fragment.AutoDisposeFragment;
import me.galrara.repository.provider.SchedulerProvider;
import me.galrara.utils.ListUtils;
import me.galrara.utils.app.AppBarCompat;
import me.galrara.utils.view.ToastUtils;

public class SportStadiumFragment extends AutoDisposeFragment implements
		AMap.OnMyLocationChangeListener,
		AMap.InfoWindowAdapter,
		PoiSearch.OnPoiSearchListener,
		AMap.OnMarkerClickListener,
		AMap.OnMapClickListener,
		AMap.OnCameraChangeListener {

	/**
	 * Zoom used only when centering on the saved location; later camera animations keep the
	 * current zoom.
	 */
	private static final float ZOOM_LEVEL_DEFAULT = 18f;
	private final String[] PERMISSIONS_REQUIRED = new String[]{
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
	};

	private SportStadiumViewModel mViewModel;
	private TextureMapView mMapView;
	/**
	 * Set on view creation, on resume and on unhide, and cleared by setPoiResult, so each location
	 * fix starts a search until the first result is shown.
	 */
	private boolean mShouldSearchPoi;
	/**
	 * Cleared by a marker click so that the camera move it starts does not hide the window it is
	 * opening; set back to true when the camera move finishes.
	 */
	private boolean mShouldHideAllInfoWindows = true;
	private boolean mMyLocationShown; //camera already moved to my location
	private DefaultPoiOverlay mPoiOverlay;
	private View mMapInfoWindowView;
	/**
	 * Registered at construction, because the activity result API needs launchers registered
	 * before the fragment is started.
	 */
	private final ActivityResultLauncher<String[]> mPermissionsRequest = registerForActivityResult(
			new ActivityResultContracts.RequestMultiplePermissions(),
			(result) -> this.onRequestPermissionsResult(result)
	);

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViewModel();
	}

	private void initViewModel() {
		final Context context = requireContext();
		// The factory ignores modelClass and builds SportStadiumViewModel from the context. The
		// provider keeps the instance for this fragment, so create runs only when none is stored
		// yet.
		mViewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
			@NonNull
			@Override
			public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
				return (T) SportStadiumViewModel.create(context);
			}
		}).get(SportStadiumViewModel.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.sport_stadium_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		applyActionBar(view);
		ensureViews(view);
		// TextureMapView needs its lifecycle forwarded by hand; this call, together with those in
		// onResume, onPause, onDestroyView, onSaveInstanceState and onLowMemory, keeps the map in
		// step with the fragment.
		mMapView.onCreate(savedInstanceState);
		mShouldSearchPoi = true; //initial search
		// Centering on the saved location first shows the last known area before any fix arrives;
		// on first use, when nothing is saved, this does nothing.
		moveCameraToSavedLatestMyLocation();
		acquireRequiredPermissions();
		bindViewModel();
	}

	private void applyActionBar(View view) {
		Toolbar toolbar = view.findViewById(R.id.ab_toolbar);
		toolbar.setTitle(R.string.sport_stadium);
		AppBarCompat.setActionBar((AppCompatActivity) requireActivity(), toolbar);

		ImmersiveUI.with(this)
				.setToolbar(toolbar)
				.apply();
	}

	private void ensureViews(View view) {
		mMapView = view.findViewById(R.id.map);
		mMapView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {

		});
		final AMap map = mMapView.getMap();
		map.setOnMarkerClickListener(this);
		map.setInfoWindowAdapter(this);
		map.setMyLocationStyle(getMyLocationStyle());
		map.setMyLocationEnabled(true);
		map.setOnMyLocationChangeListener(this);
		map.setOnCameraChangeListener(this);
		map.setOnMapClickListener(this);

		UiSettings uiSettings = map.getUiSettings();
		uiSettings.setRotateGesturesEnabled(false);
		uiSettings.setZoomControlsEnabled(false);
	}

	private void setMyLocationEnable(boolean enable) {
		final AMap map = mMapView.getMap();
		// Disabling also clears the style, so the location marker is removed rather than left in
		// place.
		map.setMyLocationStyle(enable ? getMyLocationStyle() : null);
		map.setMyLocationEnabled(enable);
	}

	private MyLocationStyle getMyLocationStyle() {
		final Context context = requireContext();
		MyLocationStyle style = new MyLocationStyle();
		style.interval(1000);
		style.myLocationType(5);
		style.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mylocation));
		style.strokeColor(ContextCompat.getColor(context, R.color.green_gray));
		style.radiusFillColor(ContextCompat.getColor(context, R.color.green_gray_translucent));
		style.showMyLocation(true);
		return style;
	}

	@Override
	public void onMyLocationChange(Location location) {
		Context context = requireContext();

		final double lat = location.getLatitude();
		final double lng = location.getLongitude();
		if (lat == 0 && lng == 0) { //Failed fix
			return;
		}

		//Save latest location => default center point
		DefaultUserUtils.saveLatestMyLocation(context, lat, lng);

		if (!mMyLocationShown) { //Move camera only once
			animateCamera(new LatLng(lat, lng));
			mMyLocationShown = true;
		}

		if (mShouldSearchPoi) { //Until a search result arrives
			LatLonPoint point = new LatLonPoint(lat, lng);
			// While the flag stays set, a search is started on each location update; setPoiResult
			// clears the flag.
			mViewModel.searchPOI(point);
		}
	}

	private void animateCamera(LatLng center) {
		mMapView.getMap().animateCamera(CameraUpdateFactory.newLatLng(center));
	}

	private void moveCameraToSavedLatestMyLocation() {
		// Expects an array of latitude then longitude, as saved by onMyLocationChange; it is null
		// when nothing has been saved.
		final double[] latestLocation = DefaultUserUtils.getSavedLatestMyLocation(requireContext());
		if (latestLocation == null) {
			return;
		}
		mMapView.getMap().moveCamera(
				CameraUpdateFactory.newLatLngZoom(
						new LatLng(latestLocation[0], latestLocation[1]),
						ZOOM_LEVEL_DEFAULT)
		);
	}

	private void acquireRequiredPermissions() {
		final Context context = requireContext();
		// One request covers the whole array as soon as any single permission is missing; the
		// break stops it from launching more than once.
		for (String permission : PERMISSIONS_REQUIRED) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				mPermissionsRequest.launch(PERMISSIONS_REQUIRED);
				break;
			}
		}
	}

	private void onRequestPermissionsResult(Map<String, Boolean> result) {
	}

	private void bindViewModel() {
		// Results are delivered on the UI thread, and the subscription is disposed along with this
		// fragment's lifecycle.
		mViewModel.getResult()
				.observeOn(SchedulerProvider.ui())
				.as(AutoDispose.autoDisposable(this))
				.subscribe(this::setPoiResult);
	}

	private void setPoiResult(List<PoiItem> result) {
		if (mPoiOverlay != null) {
			mPoiOverlay.removeFromMap();
			mPoiOverlay = null;
		}
		// The new overlay draws markers for the result list, and zoomToSpan fits the camera around
		// them. Clearing mShouldSearchPoi stops later fixes from searching again until resume or
		// unhide.
		mPoiOverlay = new DefaultPoiOverlay(mMapView.getMap(), result);
		mPoiOverlay.removeFromMap();
		mPoiOverlay.addToMap();
		mPoiOverlay.zoomToSpan();
		mShouldSearchPoi = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();

		// A hidden fragment still receives onResume, so location tracking and searching restart
		// only when the fragment is visible.
		if (!isHidden()) {
			setMyLocationEnable(true);
			acquireRequiredPermissions();
			mShouldSearchPoi = true;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The view may already be destroyed, with mMapView set to null, by the time state is
		// saved.
		if (mMapView != null) {
			mMapView.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Location tracking runs only while the fragment is shown; showing it again also re-asks
		// for missing permissions and allows one more search.
		setMyLocationEnable(!hidden);
		if (!hidden) {
			acquireRequiredPermissions();
			mShouldSearchPoi = true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
		setMyLocationEnable(false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mMapView.onDestroy();
		mMapView = null;
		mMapInfoWindowView = null;
		mPoiOverlay = null;
		// Reset so that the next view created animates to the first fix again.
		mMyLocationShown = false;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mMapView != null) {
			mMapView.onLowMemory();
		}
	}

	@Override
	public View getInfoWindow(Marker marker) {
		final MapInfoWindowViewHolder holder;
		if (mMapInfoWindowView == null) {
			View view = getLayoutInflater().inflate(R.layout.map_poi_info_wnd, null);
			final MapInfoWindowViewHolder h = holder = new MapInfoWindowViewHolder(view);
			holder.navigateButton.setOnClickListener(v -> navigateToPoi(h.poiItem)); //navigate to

			view.setTag(holder);
			mMapInfoWindowView = view;
		} else { //cache
			holder = (MapInfoWindowViewHolder) mMapInfoWindowView.getTag();
		}

		holder.bind(mPoiOverlay.getPoiItem(mPoiOverlay.getPoiIndex(marker)));

		return mMapInfoWindowView;
	}

	/**
	 * Picks the navigation app: with none installed it shows a prompt, with exactly one it uses
	 * that app directly, and with two or more it opens a chooser. The chooser's item positions
	 * match the vendors list, so which indexes it directly.
	 */
	private void navigateToPoi(PoiItem poiItem) {
		final Context context = requireContext();
		final List<MapUtils.Vendor> vendors = MapUtils.getInstalledApps(context);
		if (ListUtils.isEmpty(vendors)) {
			ToastUtils.show(context, R.string.prompt_map_not_found);
			return;
		}
		if (vendors.size() == 1) {
			navigateToPoi(vendors.get(0), poiItem);
			return;
		}

		//Choose map vendor
		CharSequence[] items = new CharSequence[vendors.size()];
		int i = 0;
		for (MapUtils.Vendor vendor : vendors) {
			items[i] = context.getString(vendor.name);
			++i;
		}

		//noinspection Convert2Lambda
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				navigateToPoi(vendors.get(which), poiItem);
			}
		};
		new AlertDialog.Builder(context)
				.setTitle(R.string.prompt_map_chooser)
				.setItems(items, listener)
				.create()
				.show();
	}

	/**
	 * Sends the POI's coordinates and title to the helper for the chosen vendor; a vendor other
	 * than Baidu, AMap or Tencent does nothing.
	 */
	private void navigateToPoi(MapUtils.Vendor vendor, PoiItem poiItem) {
		Context context = requireContext();
		LatLonPoint point = poiItem.getLatLonPoint();
		double lat = point.getLatitude();
		double lng = point.getLongitude();
		String name = poiItem.getTitle();
		if (MapUtils.Vendor.Baidu.equals(vendor)) {
			MapUtils.navigateByBaiduMap(context, lat, lng, name);
		} else if (MapUtils.Vendor.AMap.equals(vendor)) {
			MapUtils.navigateByAMap(context, lat, lng, name);
		} else if (MapUtils.Vendor.Tencent.equals(vendor)) {
			MapUtils.navigateByTencentMap(context, lat, lng, name);
		}
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public void onPoiItemSearched(PoiItem poiItem, int rCode) {}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Only a successful search that has a query and at least one POI changes the map; any
		// other result leaves the current markers in place.
		if (rCode != AMapException.CODE_AMAP_SUCCESS) {
			return;
		}

		if (result == null || result.getQuery() == null) {
			return;
		}

		if (ListUtils.isEmpty(result.getPois())) {
			return;
		}

		ArrayList<PoiItem> pois = result.getPois();

		final AMap map = mMapView.getMap();
		// map.clear removes earlier markers before the new overlay is drawn.
		map.clear();
		mPoiOverlay = new DefaultPoiOverlay(mMapView.getMap(), pois);
		mPoiOverlay.removeFromMap();
		mPoiOverlay.addToMap();
		mPoiOverlay.zoomToSpan();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {

		// A tap on a marker whose window is already open closes it, so the marker acts as a
		// toggle; returning true stops the map's default click handling.
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
			return true;
		}

		// Stops onCameraChange from hiding the window that the centering animation below would
		// otherwise close at once.
		mShouldHideAllInfoWindows = false;

		// The marker's index in the overlay finds its POI, which gives the point to center on.
		final int index = mPoiOverlay.getPoiIndex(marker);
		final LatLonPoint point = mPoiOverlay.getPoiItem(index)
				.getLatLonPoint();
		animateCamera(new LatLng(point.getLatitude(), point.getLongitude()));

		marker.showInfoWindow();
		return true;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		hideAllInfoWindows();
	}

	private void hideAllInfoWindows() {
		final List<Marker> markers = mMapView.getMap()
				.getMapScreenMarkers();
		if (ListUtils.isEmpty(markers)) {
			return;
		}
		for (Marker marker : markers) {
			marker.hideInfoWindow();
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Hides open windows during user pans and zooms, but not during a move started by a marker
		// click.
		if (mShouldHideAllInfoWindows) {
			hideAllInfoWindows();
		}
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		mShouldHideAllInfoWindows = true;
	}

	private static class MapInfoWindowViewHolder {

		View view;
		PoiItem poiItem;
		TextView titleText;
		TextView openTimeText;
		TextView typeText;
		Button navigateButton;

		public MapInfoWindowViewHolder(View view) {
			this.view = view;
			// The info window layout uses framework ids: title for the name, text1 for the open
			// time, text2 for the type and button1 for navigation.
			titleText = view.findViewById(android.R.id.title);
			openTimeText = view.findViewById(android.R.id.text1);
			typeText = view.findViewById(android.R.id.text2);
			navigateButton = view.findViewById(android.R.id.button1);
		}

		void bind(PoiItem poiItem) {
			this.poiItem = poiItem;
			Context context = view.getContext();
			titleText.setText(poiItem.getTitle());
			typeText.setText(context.getString(R.string.stadium_type_f, poiItem.getTypeDes()));
			PoiItemExtension extension = poiItem.getPoiExtension();
			final String openTime;
			// The open-time line is hidden when the POI has no extension or an empty open time, so
			// a reused view never shows an earlier POI's hours.
			if (extension == null || TextUtils.isEmpty(openTime = extension.getOpentime())) {
				openTimeText.setVisibility(View.GONE);
			} else {
				openTimeText.setVisibility(View.VISIBLE);
				openTimeText.setText(context.getString(R.string.open_time_f, openTime));
			}
		}
	}

}
