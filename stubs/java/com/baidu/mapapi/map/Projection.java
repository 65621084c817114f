// Stand-in for the Baidu map SDK's Projection (the SDK can't be had here): maps latitude and longitude linearly to
// view pixels around the status centre, 256 * 2^zoom pixels to 360 degrees.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

	private final MapStatus status;
	private final int width;
	private final int height;

	Projection(MapStatus status, int width, int height) {
		this.status = status;
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng point) {
		// Latitude scales like longitude here, unlike Baidu's Mercator map.
		double pixelsPerDegree = 256 * Math.pow(2, status.zoom) / 360;
		int x = (int) Math.round(width / 2 + (point.longitude - status.target.longitude) * pixelsPerDegree);
		int y = (int) Math.round(height / 2 - (point.latitude - status.target.latitude) * pixelsPerDegree);
		return new Point(x, y);
	}
}
