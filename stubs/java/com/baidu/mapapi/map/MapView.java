// Stand-in for the Baidu map SDK's MapView (a renderer; can't be had here): holds one BaiduMap and draws its
// markers' icons at their projected points on a blank ground (no tiles). A touch goes to the map's touch listener;
// a tap on a marker's icon goes to the marker-click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.List;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * This does nothing here; the real view shows or hides its zoom buttons.
	 */
	public void showZoomControls(boolean show) {
	}

	/**
	 * This is empty here, as are onPause and onDestroy; the real view passes these lifecycle calls
	 * on to its map renderer.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (map.getMapStatus() == null) return;
		Projection projection = map.getProjection();
		for (Marker marker : map.getMarkers()) {
			if (marker.getIcon() == null) continue;
			Bitmap icon = marker.getIcon().getBitmap();
			Point point = projection.toScreenLocation(marker.getPosition());
			// The icon's bottom centre sits on the marker's point.
			canvas.drawBitmap(icon, point.x - icon.getWidth() / 2, point.y - icon.getHeight(), null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (map.getTouchListener() != null) {
			map.getTouchListener().onTouch(event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP && map.getMarkerClickListener() != null
				&& map.getMapStatus() != null) {
			Projection projection = map.getProjection();
			// The last marker added is drawn on top, so it is hit first.
			List<Marker> markers = map.getMarkers();
			for (int i = markers.size() - 1; i >= 0; i--) {
				Marker marker = markers.get(i);
				if (marker.getIcon() == null) continue;
				Bitmap icon = marker.getIcon().getBitmap();
				Point point = projection.toScreenLocation(marker.getPosition());
				if (Math.abs(event.getX() - point.x) <= icon.getWidth() / 2 && event.getY() <= point.y
						&& event.getY() >= point.y - icon.getHeight()) {
					map.getMarkerClickListener().onMarkerClick(marker);
					break;
				}
			}
		}
		return true;
	}
}
