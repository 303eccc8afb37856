/* Stand-in for AMap 3D map's AMap (its renderer is native code that can't run here): the camera, markers,
   circles, info window and my-location layer of a TextureMapView stand-in; only what this app calls. */
package com.amap.api.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.autonavi.amap.mapcore.AbstractCameraUpdateMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Web Mercator with 256-pixel tiles: at zoom z the world is 256 * 2^z pixels wide. Camera moves
 * happen at once (no animation) and are reported to the camera listener after the frame, as the real
 * map reports them.
 */
public final class AMap {

    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 20;

    private final TextureMapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Circle> mCircles = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // The real map's first camera: Beijing at zoom 10.
    private LatLng mTarget = new LatLng(39.924211, 116.397863);
    private float mZoom = 10;
    private OnMarkerClickListener mMarkerClickListener;
    private OnMapClickListener mMapClickListener;
    private OnCameraChangeListener mCameraChangeListener;
    private OnMyLocationChangeListener mMyLocationChangeListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private View mInfoWindow;
    private Marker mInfoWindowMarker;
    private MyLocationStyle mMyLocationStyle;
    private AMapLocationClient mLocationClient;
    private Location mMyLocation;

    AMap(TextureMapView view) {
        mView = view;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public CameraPosition getCameraPosition() {
        // Tilt and bearing are always 0 here, since this stub has no rotation or tilt; the real
        // map reports those its gestures and camera updates set.
        return new CameraPosition(mTarget, mZoom, 0, 0);
    }

    public void moveCamera(CameraUpdate update) {
        AbstractCameraUpdateMessage message = update.getCameraUpdateFactoryDelegate();
        if (message.bounds != null) {
            // Only the left padding is applied to every side here, unlike the real map, whose
            // newLatLngBoundsRect keeps separate left, right, top and bottom paddings.
            fit(message.bounds, message.paddingLeft);
        } else {
            mTarget = message.cameraPosition.target;
            if (!Float.isNaN(message.cameraPosition.zoom)) {
                mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, message.cameraPosition.zoom));
            }
        }
        mView.requestLayout();
        mView.invalidate();
        reportCamera();
    }

    /** Tells the camera listener where the camera rests, after the frame, as the real map does. */
    void reportCamera() {
        final CameraPosition position = getCameraPosition();
        mView.post(() -> {
            if (mCameraChangeListener != null) {
                mCameraChangeListener.onCameraChange(position);
                mCameraChangeListener.onCameraChangeFinish(position);
            }
        });
    }

    /** Moves at once: the stand-in draws no frames in between. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** The camera at the bounds' centre, zoomed so that they fit inside the padding. */
    private void fit(LatLngBounds bounds, int padding) {
        LatLng sw = bounds.southwest;
        LatLng ne = bounds.northeast;
        mTarget = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        double width = (x(ne.longitude) - x(sw.longitude)) * 256;
        double height = (y(sw.latitude) - y(ne.latitude)) * 256;
        double scale = Math.min((mView.getWidth() - 2 * padding) / width, (mView.getHeight() - 2 * padding) / height);
        mZoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2)));
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView view = new ImageView(mView.getContext());
        BitmapDescriptor icon = options.getIcon();
        if (icon != null) {
            view.setImageBitmap(icon.getBitmap());
        }
        view.setContentDescription(options.getTitle());
        Marker marker = new Marker(this, view, options);
        view.setOnClickListener(v -> {
            if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(marker)) {
                marker.showInfoWindow();
            }
        });
        mMarkers.add(marker);
        mView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        mCircles.add(circle);
        mView.invalidate();
        return circle;
    }

    /** Takes every marker, circle and the info window off the map; the my-location point stays. */
    public void clear() {
        for (Marker marker : new ArrayList<>(mMarkers)) {
            marker.remove();
        }
        mCircles.clear();
        mView.invalidate();
    }

    /** The markers whose position is inside the view. */
    public List<Marker> getMapScreenMarkers() {
        List<Marker> markers = new ArrayList<>();
        for (Marker marker : mMarkers) {
            PointF point = toScreen(marker.getPosition());
            if (point.x >= 0 && point.y >= 0 && point.x <= mView.getWidth() && point.y <= mView.getHeight()) {
                markers.add(marker);
            }
        }
        return markers;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mMyLocationChangeListener = listener;
    }

    /** Only the adapter's getInfoWindow is shown: the stand-in has no default window. */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    /** The style's icon, colours and interval are used; its location type is not (the camera never follows). */
    public void setMyLocationStyle(MyLocationStyle style) {
        mMyLocationStyle = style;
        mView.invalidate();
    }

    /** Locates through AMapLocationClient at the style's interval while enabled. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && mLocationClient == null) {
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setInterval(mMyLocationStyle == null ? 2000 : mMyLocationStyle.getInterval());
            mLocationClient = new AMapLocationClient(mView.getContext());
            mLocationClient.setLocationOption(option);
            mLocationClient.setLocationListener(this::onLocationChanged);
            mLocationClient.startLocation();
        } else if (!enabled && mLocationClient != null) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    private void onLocationChanged(AMapLocation location) {
        if (location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            return;
        }
        mMyLocation = location;
        mView.invalidate();
        if (mMyLocationChangeListener != null) {
            mMyLocationChangeListener.onMyLocationChange(location);
        }
    }

    // The members below serve the stand-in's Marker, Circle and TextureMapView.

    public void showInfoWindow(Marker marker) {
        hideInfoWindow(mInfoWindowMarker);
        View window = mInfoWindowAdapter == null ? null : mInfoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            return;
        }
        if (window.getParent() != null) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        mInfoWindow = window;
        mInfoWindowMarker = marker;
        mView.addView(window, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void hideInfoWindow(Marker marker) {
        if (marker != null && marker == mInfoWindowMarker) {
            mView.removeView(mInfoWindow);
            mInfoWindow = null;
            mInfoWindowMarker = null;
        }
    }

    public boolean isInfoWindowShown(Marker marker) {
        return marker == mInfoWindowMarker;
    }

    public void remove(Marker marker) {
        hideInfoWindow(marker);
        mMarkers.remove(marker);
        mView.removeView(marker.getView());
    }

    public void remove(Circle circle) {
        mCircles.remove(circle);
        mView.invalidate();
    }

    public void invalidate() {
        mView.invalidate();
    }

    /** Where a child view of the map stands: a marker at its position, the info window on top of its marker. */
    PointF anchorOf(View child) {
        if (child == mInfoWindow) {
            PointF point = toScreen(mInfoWindowMarker.getPosition());
            point.y -= mInfoWindowMarker.getView().getMeasuredHeight();
            return point;
        }
        for (Marker marker : mMarkers) {
            if (marker.getView() == child) {
                return toScreen(marker.getPosition());
            }
        }
        return new PointF();
    }

    void click(float x, float y) {
        if (mMapClickListener != null) {
            double scale = 256 * Math.pow(2, mZoom);
            double mx = x(mTarget.longitude) + (x - mView.getWidth() / 2f) / scale;
            double my = y(mTarget.latitude) + (y - mView.getHeight() / 2f) / scale;
            mMapClickListener.onMapClick(new LatLng(
                    Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my)))), mx * 360 - 180));
        }
    }

    void draw(Canvas canvas) {
        // A flat colour stands in for map tiles, which the real map draws at this stage.
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
        for (Circle circle : mCircles) {
            drawCircle(canvas, circle.getCenter(), circle.getRadius(), circle.getFillColor(),
                    circle.getStrokeColor(), circle.getStrokeWidth());
        }
        if (mMyLocation != null && mMyLocationStyle != null && mMyLocationStyle.isMyLocationShowing()) {
            LatLng point = new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude());
            drawCircle(canvas, point, mMyLocation.getAccuracy(), mMyLocationStyle.getRadiusFillColor(),
                    mMyLocationStyle.getStrokeColor(), mMyLocationStyle.getStrokeWidth());
            BitmapDescriptor icon = mMyLocationStyle.getMyLocationIcon();
            if (icon != null) {
                PointF p = toScreen(point);
                canvas.drawBitmap(icon.getBitmap(), p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, null);
            }
        }
    }

    private void drawCircle(Canvas canvas, LatLng center, double radiusMetres, int fill, int stroke, float width) {
        PointF p = toScreen(center);
        // Metres per pixel at the circle's latitude.
        double metres = 156543.03392 * Math.cos(Math.toRadians(center.latitude)) / Math.pow(2, mZoom);
        float radius = (float) (radiusMetres / metres);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(fill);
        canvas.drawCircle(p.x, p.y, radius, mPaint);
        if (width > 0) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(width);
            mPaint.setColor(stroke);
            canvas.drawCircle(p.x, p.y, radius, mPaint);
        }
    }

    private PointF toScreen(LatLng point) {
        double scale = 256 * Math.pow(2, mZoom);
        return new PointF((float) ((x(point.longitude) - x(mTarget.longitude)) * scale + mView.getWidth() / 2f),
                (float) ((y(point.latitude) - y(mTarget.latitude)) * scale + mView.getHeight() / 2f));
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
