/* Stand-in for AMap 3D map's TextureMapView (its renderer is native code that can't run here): a plain
   view that lays out and draws the map's overlays; only what this app calls. */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * No map tiles: a plain background with the circles and the my-location point drawn on it, and the
 * markers and the info window as child views at their points, placed by the camera of its AMap.
 */
public class TextureMapView extends FrameLayout {

    private final AMap mMap;

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // BitmapDescriptorFactory reads resources through the context given here.
            MapsInitializer.initialize(context);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
        mMap = new AMap(this);
        setWillNotDraw(false);
    }

    public AMap getMap() {
        return mMap;
    }

    public final void onCreate(Bundle savedInstanceState) {
    }

    public final void onResume() {
    }

    public final void onPause() {
    }

    public final void onDestroy() {
        mMap.setMyLocationEnabled(false);
    }

    public final void onLowMemory() {
    }

    public final void onSaveInstanceState(Bundle outState) {
    }

    /** The real map shows its camera when its size is first known or changes, then reports it. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mMap.reportCamera();
    }

    /** Each child's bottom centre at its point: a marker's at its position, the info window's on top of its marker. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            PointF point = mMap.anchorOf(child);
            int x = Math.round(point.x - child.getMeasuredWidth() / 2f);
            int y = Math.round(point.y) - child.getMeasuredHeight();
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mMap.draw(canvas);
    }

    /** A tap on the map itself (not on a marker or the info window) is a map click. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mMap.click(event.getX(), event.getY());
        }
        return true;
    }
}
