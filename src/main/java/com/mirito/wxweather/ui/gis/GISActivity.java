/*
 * Shows a Baidu map centred on the current city, with one marker per weather station, and lets the
 * user switch the markers between temperature, rain and wind. Each map load runs in two steps:
 * GisLoadTask fetches the stations near a point at a scale level and places address-only markers,
 * then RealStateLoadTask fetches live readings for those stations in one batch and redraws each
 * marker icon. Both steps share gisList, whose GIS items carry their own markers. The radio group
 * calls refreshOverlays to redraw those markers from the readings already loaded. Pans and zooms
 * trigger new loads, and only the most recently started GisLoadTask is kept in gisLoadTask, so it
 * can be cancelled.
 */
package com.mirito.wxweather.ui.gis;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.common.lib.log.Logger;
import com.common.lib.ui.ToastUtil;
import com.mirito.wxweather.MyApplication;
import com.mirito.wxweather.R;
import com.mirito.wxweather.api.WeatherApi;
import com.mirito.wxweather.bean.GIS;
import com.mirito.wxweather.bean.SearchCity;
import com.mirito.wxweather.bean.WeatherRealState;
import com.mirito.wxweather.bean.WxResult;
import com.mirito.wxweather.ui.WebViewActivity;
import com.mirito.wxweather.ui.base.BaseTitleActivity;
import com.mirito.wxweather.ui.home.HomeFragment;
import com.mirito.wxweather.util.AppUtils;

import java.util.List;

import org.json.JSONArray;

public class GISActivity extends BaseTitleActivity {

	private MapView mapView;
	private BaiduMap baiduMap;

	/**
	 * City centre used for the first camera position, the location dot and the first load; set in
	 * initDefaults before initMap reads it.
	 */
	private float centerLatitude;
	private float centerLongitude;
	private float zoomLevel;

	/**
	 * Current scale band ("scaleCity", "scaleSubCity" or "scaleStreet") sent to the station query;
	 * a zoom that crosses a band boundary causes a reload.
	 */
	private String scaleLevel;
	/**
	 * Selected measure ("temp", "rain" or "wind"); it picks the marker text and the chart type
	 * opened on a marker click.
	 */
	private String dataType;

	/**
	 * Stations from the latest completed load; each item holds the Marker placed for it, so later
	 * redraws and removals go through this list.
	 */
	private List<GIS> gisList;
	private GisLoadTask gisLoadTask;

	/**
	 * Redraws every loaded marker for measure type 1 (temp), 2 (rain) or 3 (wind). One inflated
	 * view is reused: it is refilled for each station and turned into a new bitmap, so nothing
	 * from one station is meant to reach the next. Stations without a reading yet are skipped and
	 * keep their current icon.
	 */
	private void refreshOverlays(int type) {
		if (gisList != null && gisList.size() > 0) {
			View markerView = LayoutInflater.from(HomeFragment.getInstance().getContext()).inflate(
					R.layout.map_weather_overlay, null);
			ProgressBar pbPop = (ProgressBar) markerView.findViewById(R.id.progress_overlay_gis);
			pbPop.setVisibility(View.INVISIBLE);
			TextView tvWeather = (TextView) markerView.findViewById(R.id.tv_weather_overlay_gis);
			ImageView ivWeather = (ImageView) markerView.findViewById(R.id.iv_weather_overlay_gis);
			TextView tvAddress = (TextView) markerView.findViewById(R.id.tv_address_overlay_gis);
			TextView tvTemp = (TextView) markerView.findViewById(R.id.tv_temp_overlay_gis);

			for (int i = 0; i < gisList.size(); i++) {
				GIS item = gisList.get(i);
				if (item != null) {
					tvAddress.setText(item.getAddress());
					WeatherRealState realState = item.getRealState();
					if (realState != null) {
						String wid = realState.getTempCode();
						if (!TextUtils.isEmpty(wid)) {
							// Single-digit codes are zero-padded, so code "5" becomes "05", and
							// the day/night flag is prepended to form the drawable name.
							if (wid.length() < 2) {
								wid = "0" + wid;
							}
							ivWeather.setImageResource(AppUtils.getDrawableResId(AppUtils.getDayNightFlag()
									+ wid));
							tvWeather.setText("");
						} else {
							ivWeather.setImageDrawable(null);
							tvWeather.setText("N/A");
						}

						// Any other type leaves tvTemp with the text set for the previous station.
						switch (type) {
						case 1:// 气温
							tvTemp.setText(realState.getTemperature() + "℃");
							break;
						case 2:// 降雨
							AppUtils.setTextIfNotEmpty(tvTemp, realState.getRain() + "mm");
							break;
						case 3:// 风
							tvTemp.setText(realState.getWindFormat());
							break;
						}

						BitmapDescriptor bd = BitmapDescriptorFactory.fromView(markerView);
						Marker marker = item.getMarker();
						if (marker != null && bd != null) {
							marker.setIcon(bd);
						}
					}
				}
			}
		}
	}

	/**
	 * Zoom 11 falls in the scaleSubCity band (11 <= zoom < 14) used by the map listener, so the
	 * first pan at that zoom does not count as a scale change.
	 */
	private void initDefaults() {
		SearchCity city = MyApplication.getInstance().getCurrentCity();
		centerLatitude = city.getLatitude();
		centerLongitude = city.getLongitude();
		zoomLevel = 11;
		scaleLevel = "scaleSubCity";
		dataType = "temp";

	}

	private void initMap() {
		mapView = (MapView) findViewById(R.id.mapview);
		baiduMap = mapView.getMap();
		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			LatLng lastTarget;

			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
				lastTarget = mapStatus.target;
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				float zoom = mapStatus.zoom;
				String newScale = null;

				if (zoom < 11) {
					newScale = "scaleCity";
				} else if (zoom < 14) {
					newScale = "scaleSubCity";
				} else {
					newScale = "scaleStreet";
				}

				LatLng mapCenter = mapStatus.target;
				float latitude = (float) mapCenter.latitude;
				float longitude = (float) mapCenter.longitude;

				if (!scaleLevel.equals(newScale)) {
					scaleLevel = newScale;
					new GisLoadTask(latitude, longitude, scaleLevel).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					return;
				}

				// Compares the centre before and after the gesture in screen pixels. On a
				// 1080-pixel-wide map, a move of more than 270 pixels sideways (a quarter of the
				// width) reloads the stations around the new centre.
				Point lastPoint = baiduMap.getProjection().toScreenLocation(lastTarget);
				Point currentPoint = baiduMap.getProjection().toScreenLocation(mapCenter);
				int distanceX = Math.abs(lastPoint.x - currentPoint.x);
				int distanceY = Math.abs(lastPoint.y - currentPoint.y);
				if (distanceX > mapView.getWidth() / 4 || distanceY > mapView.getHeight() / 4) {
					new GisLoadTask((float) mapCenter.latitude, (float) mapCenter.longitude, newScale)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {

			}
		});
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				Bundle extraInfo = marker.getExtraInfo();
				if (extraInfo != null) {
					String stationId = extraInfo.getString("station_id");
					Logger.debug("dev", "stationId:" + stationId);
					Intent intent = new Intent(GISActivity.this, WebViewActivity.class);
					intent.setData(Uri.parse(WeatherApi.buildUrl(String.format(
							"/share/line/count?stationId=%s&type=%s", stationId, dataType))));
					startActivity(intent);
				}
				return false;
			}
		});

		// 打开定位图层
		baiduMap.setMyLocationEnabled(true);
		MyLocationData locData = new MyLocationData.Builder().accuracy(50).latitude(centerLatitude)
				.longitude(centerLongitude).build();
		baiduMap.setMyLocationData(locData);

		LatLng centerPoint = new LatLng(centerLatitude, centerLongitude);

		MapStatus.Builder builder = new MapStatus.Builder();
		builder.target(centerPoint).zoom(zoomLevel);
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

		// Switching measure updates dataType for later loads and clicks, and redraws the markers
		// already on the map from their loaded readings.
		RadioGroup gisFilterGroup = (RadioGroup) findViewById(R.id.rg_gis);
		gisFilterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_gis_temp:
					dataType = "temp";
					refreshOverlays(1);
					break;
				case R.id.rb_gis_rain:
					dataType = "rain";
					refreshOverlays(2);
					break;
				case R.id.rb_gis_wind:
					dataType = "wind";
					refreshOverlays(3);
					break;
				}
			}
		});

		((RadioButton) gisFilterGroup.getChildAt(0)).setChecked(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gis);

		// initDefaults must run before initMap, which reads the centre and zoom. The first load
		// starts after the map exists, because showGisList adds overlays to baiduMap.
		initDefaults();
		initMap();
		new GisLoadTask(centerLatitude, centerLongitude, scaleLevel).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Loads the stations for a single position and scale band. Its fields hold its own copy of
	 * those values; scaleLevel here hides the activity's field.
	 */
	private class GisLoadTask extends AsyncTask<Void, Integer, WxResult<List<GIS>>> {
		private String scaleLevel;
		private float latitude;
		private float longitude;

		public GisLoadTask(float latitude, float longitude, String scaleLevel) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.scaleLevel = scaleLevel;
		}

		@Override
		protected WxResult<List<GIS>> doInBackground(Void... arg0) {
			return fetchGisList();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancels a load still underway, so it never adds its markers, and removes the
			// previous markers on the UI thread before the new result replaces gisList.
			if (gisLoadTask != null) {
				gisLoadTask.cancel(false);
			}
			gisLoadTask = this;
			// The markers are removed, but gisList keeps its old items until showGisList replaces
			// it.
			if (gisList != null && gisList.size() > 0) {
				for (GIS item : gisList) {
					Marker marker = item.getMarker();
					if (marker != null) {
						marker.remove();
					}
				}
			}
		}

		protected WxResult<List<GIS>> fetchGisList(Void... params) {
			return WeatherApi.getGisStation(latitude, longitude, scaleLevel);
		}

		@Override
		protected void onPostExecute(WxResult<List<GIS>> result) {
			showGisList(result);
		}

		/**
		 * A null result counts as a network failure. A result whose info is null leaves the map
		 * empty, and the status flag is not checked here.
		 */
		protected void showGisList(WxResult<List<GIS>> result) {
			super.onPostExecute(result);
			if (result != null) {
				gisList = result.getInfo();
				if (gisList != null) {
					for (GIS gis : gisList) {
						View markerView = LayoutInflater.from(HomeFragment.getInstance().getContext()).inflate(
								R.layout.map_weather_overlay, null);
						TextView tvAddress = (TextView) markerView.findViewById(R.id.tv_address_overlay_gis);
						tvAddress.setText(gis.getAddress());

						// The first icon shows only the address; RealStateLoadTask redraws it once
						// readings arrive.
						BitmapDescriptor bd = BitmapDescriptorFactory.fromView(markerView); // map_weather_overlay.xml
						if (bd != null) {
							LatLng point = new LatLng(gis.getLatitude(), gis.getLongitude());

							MarkerOptions option = new MarkerOptions().position(point).icon(bd);
							Marker marker = (Marker) baiduMap.addOverlay(option);
							gis.setMarker(marker);

							Bundle bundle = new Bundle();
							bundle.putString("station_id", gis.getStationId());
							marker.setExtraInfo(bundle);
						}
					}

					// Receives the same list object as gisList, so readings set on the stations
					// are also visible to refreshOverlays.
					new RealStateLoadTask(gisList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			} else {
				AppUtils.checkNetwork();
			}
		}
	}

	/**
	 * Fetches live readings for one list of stations in a single request and redraws each
	 * station's marker with them.
	 */
	private class RealStateLoadTask extends AsyncTask<Void, Integer, WxResult<List<WeatherRealState>>> {

		private List<GIS> stations;

		public RealStateLoadTask(List<GIS> stations) {
			this.stations = stations;
		}

		@Override
		protected WxResult<List<WeatherRealState>> doInBackground(Void... arg0) {
			return fetchRealStates();
		}

		@Override
		protected void onPostExecute(WxResult<List<WeatherRealState>> result) {
			showRealStates(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected WxResult<List<WeatherRealState>> fetchRealStates(Void... params) {
			// Station IDs are sent as a JSON array in list order, which is the order the response
			// is matched against.
			JSONArray stationIds = new JSONArray();
			for (GIS item : stations) {
				stationIds.put(item.getStationId());
			}
			return WeatherApi.getRealState(stationIds.toString());
		}

		protected void showRealStates(WxResult<List<WeatherRealState>> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.isResultOk()) {
					List<WeatherRealState> realStates = result.getInfo();
					if (realStates != null && realStates.size() > 0) {
						for (WeatherRealState realState : realStates) {
							// Pairs each reading with the station at its position in the response,
							// so the response must list readings in the order the IDs were sent.
							int index = realStates.indexOf(realState);
							GIS gis = stations.get(index);
							gis.setRealState(realState);

							View markerView = LayoutInflater.from(HomeFragment.getInstance().getContext()).inflate(
									R.layout.map_weather_overlay, null);
							ProgressBar pbPop = (ProgressBar) markerView.findViewById(R.id.progress_overlay_gis);
							pbPop.setVisibility(View.INVISIBLE);
							TextView tvWeather = (TextView) markerView.findViewById(R.id.tv_weather_overlay_gis);
							ImageView ivWeather = (ImageView) markerView.findViewById(R.id.iv_weather_overlay_gis);
							TextView tvAddress = (TextView) markerView.findViewById(R.id.tv_address_overlay_gis);
							tvAddress.setText(gis.getAddress());
							TextView tvTemp = (TextView) markerView.findViewById(R.id.tv_temp_overlay_gis);
							String wid = realState.getTempCode();
							if (!TextUtils.isEmpty(wid)) {
								if (wid.length() < 2) {
									wid = "0" + wid;
								}
								ivWeather.setImageResource(AppUtils.getDrawableResId(AppUtils.getDayNightFlag()
										+ wid));
							} else {
								tvWeather.setText("N/A");
							}

							// Any dataType other than the three known ones falls back to
							// temperature.
							if ("temp".equals(dataType)) {
								tvTemp.setText(realState.getTemperature() + "℃");
							} else if ("rain".equals(dataType)) {
								tvTemp.setText(realState.getRain() + "mm");
							} else if ("wind".equals(dataType)) {
								tvTemp.setText(realState.getWindFormat());
							} else {
								tvTemp.setText(realState.getTemperature() + "℃");
							}

							BitmapDescriptor bd = BitmapDescriptorFactory.fromView(markerView);

							// A station whose first icon came back null got no marker in showGisList.
							Marker marker = gis.getMarker();
							if (marker != null) {
								marker.setIcon(bd);
							}
						}
					}
				} else {
					ToastUtil.show(result.getMessage());
				}
			} else {
				// A null result marks every station N/A for both weather and value before the
				// network check.
				for (GIS gis : stations) {
					View markerView = LayoutInflater.from(HomeFragment.getInstance().getContext()).inflate(
							R.layout.map_weather_overlay, null);
					TextView tvAddress = (TextView) markerView.findViewById(R.id.tv_address_overlay_gis);
					tvAddress.setText(gis.getAddress());
					ProgressBar pbPop = (ProgressBar) markerView.findViewById(R.id.progress_overlay_gis);
					pbPop.setVisibility(View.INVISIBLE);
					TextView tvWeather = (TextView) markerView.findViewById(R.id.tv_weather_overlay_gis);
					tvWeather.setText("N/A");
					TextView tvTemp = (TextView) markerView.findViewById(R.id.tv_temp_overlay_gis);
					tvTemp.setText("N/A");

					BitmapDescriptor bd = BitmapDescriptorFactory.fromView(markerView);

					Marker marker = gis.getMarker();
					if (marker != null) {
						marker.setIcon(bd);
					}
				}

				AppUtils.checkNetwork();
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A load still underway would add its markers to the destroyed map.
		if (gisLoadTask != null) {
			gisLoadTask.cancel(false);
		}
		// 在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
		mapView.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mapView.onResume()，实现地图生命周期管理
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mapView.onPause()，实现地图生命周期管理
		mapView.onPause();
	}
}
