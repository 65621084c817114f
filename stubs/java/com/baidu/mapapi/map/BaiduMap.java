// Stand-in for the Baidu map SDK's BaiduMap (a renderer; can't be had here): keeps the markers added, the location
// data and the map status, and calls the status listener when the status is animated (at once, with no animation).
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	private final MapView view;
	private final List<Marker> markers = new ArrayList<Marker>();
	private MapStatus status;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private OnMapStatusChangeListener statusChangeListener;
	private OnMarkerClickListener markerClickListener;
	private OnMapTouchListener touchListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	/**
	 * This flag and the location data are only stored here; no location layer is drawn, unlike the
	 * real map.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	// A map that has no status yet starts from the one given, so the first move goes nowhere.
	public void animateMapStatus(MapStatusUpdate update) {
		MapStatus start = status != null ? status : update.status;
		status = update.status;
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChangeStart(start);
			statusChangeListener.onMapStatusChange(status);
			statusChangeListener.onMapStatusChangeFinish(status);
		}
		view.invalidate();
	}

	MapStatus getMapStatus() {
		return status;
	}

	public Marker addOverlay(MarkerOptions options) {
		Marker marker = new Marker(this, options.position, options.icon);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public Projection getProjection() {
		return new Projection(status, view.getWidth(), view.getHeight());
	}

	List<Marker> getMarkers() {
		return markers;
	}

	void removeMarker(Marker marker) {
		markers.remove(marker);
		view.invalidate();
	}

	void redraw() {
		view.invalidate();
	}

	OnMarkerClickListener getMarkerClickListener() {
		return markerClickListener;
	}

	OnMapTouchListener getTouchListener() {
		return touchListener;
	}
}
