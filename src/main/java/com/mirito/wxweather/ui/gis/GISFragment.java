/*
 * Shows weather stations around the current city as markers on a Baidu map, and lets the user
 * switch each marker's label between temperature, rain and wind. Loading runs in two stages:
 * StationLoadTask fetches stations for a centre point and scale band, places address-only markers
 * and stores the list in gisList, then RealStateLoadTask fetches current readings for those
 * station ids and redraws each marker icon. A change of scale band, or a long enough pan, starts a
 * new station load; that load first cancels the one held in stationLoadTask and removes the old
 * markers. The radio buttons set weatherType, which the marker labels and the station page opened
 * on a marker tap both read.
 */
package com.mirito.wxweather.ui.gis;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.TextureMapView;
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
import com.mirito.wxweather.util.AppUtils;
import com.mirito.wxweather.ui.WebViewActivity;
import com.mirito.wxweather.ui.home.HomeFragment;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class GISFragment extends Fragment {
	
	/**
	 * Bundle key that links a marker to its station id; it is written in applyStations and read in
	 * onMarkerClick.
	 */
	private static final String EXTRA_KEY_STATION_ID = "station_id";
	
	private BaiduMap baiduMap;
	private TextureMapView mapView;
	/**
	 * Stations from the latest completed load; each one carries its own marker and, once readings
	 * arrive, its real state.
	 */
	private List<GIS> gisList;
	/**
	 * The latest station load, set in its onPreExecute so that the next load or onDestroy can
	 * cancel it.
	 */
	private StationLoadTask stationLoadTask;
	private float latitude;
	private float longitude;
	private float zoomLevel;
	/**
	 * Current scale band: scaleCity, scaleSubCity or scaleStreet, as chosen in
	 * onMapStatusChangeFinish.
	 */
	private String scaleLevel;
	
	/**
	 * One of temp, rain or wind, kept in step with the checked radio button.
	 */
	private String weatherType;
	private RadioButton defaultRadioButton;
	
	/**
	 * Must run before initMap and the first load, which both read these fields; zoom 11 and
	 * scaleSubCity agree with the bands in onMapStatusChangeFinish, so settling at the start zoom
	 * alone causes no scale reload.
	 */
	private void initCityLocation() {
		SearchCity city = MyApplication.getInstance().getCurrentCity();
		latitude = city.getLatitude();
		longitude = city.getLongitude();
		zoomLevel = 11f;
		scaleLevel = "scaleSubCity";
		weatherType = "temp";
	}
	
	/**
	 * Redraws every station marker for a newly chosen reading, where type 1 is temperature, 2 is
	 * rain and 3 is wind, matching the radio buttons. One inflated view is reused: each pass
	 * rewrites its texts and icon and then snapshots it into a bitmap for that station's marker.
	 */
	private void refreshMarkerOverlays(int type) {
		if(gisList == null || gisList.size() <=0) return;
		
		Context context = HomeFragment.getInstance().getContext();
		View view = LayoutInflater.from(context).inflate(R.layout.view_overlay_gis, null);
		// hide progress bar
		ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress_overlay_gis);
		progress.setVisibility(View.INVISIBLE);
		
		TextView weather = (TextView) view.findViewById(R.id.tv_weather_overlay_gis);
		ImageView icon = (ImageView) view.findViewById(R.id.iv_weather_overlay_gis);
		TextView simpleAddress = (TextView) view.findViewById(R.id.tv_address_overlay_gis);
		
		TextView textOfTemp = (TextView) view.findViewById(R.id.tv_temp_overlay_gis);
		
		for(int i=0; i<gisList.size(); i++) {
			GIS gis = gisList.get(i);
			if(gis == null) continue;
			
			simpleAddress.setText(gis.getAddress());
			
			WeatherRealState weatherRealState = gis.getRealState();
			// Stations whose readings have not arrived yet are skipped, so they keep their
			// address-only icon.
			if (weatherRealState != null) {
				String weatherCode = weatherRealState.getTempCode();
				if (!TextUtils.isEmpty(weatherCode)) {
					// Codes are padded to two digits, so "7" becomes "07", before the day/night
					// prefix is added to build a drawable resource name.
					if (weatherCode.length() < 2) {
						weatherCode = "0" + weatherCode;
					}
					icon.setImageResource(AppUtils
							.getDrawableResId(AppUtils.getDayNightFlag()
									+ weatherCode));
					weather.setText("");
				} else {
					icon.setImageDrawable(null);
					weather.setText("N/A");
				}
				
				switch(type) {
				case 1:
					textOfTemp.setText(weatherRealState.getTemperature() + "℃");
					break;
				case 2:
					AppUtils.setTextIfNotEmpty(textOfTemp, weatherRealState.getRain() + "mm");
					break;
				case 3:
					textOfTemp.setText(weatherRealState.getWindFormat());
					break;
				}
				
				BitmapDescriptor bitmapDes = BitmapDescriptorFactory
						.fromView(view);
				Marker oldMarker = gis.getMarker();
				if(oldMarker != null && bitmapDes != null) {
					oldMarker.setIcon(bitmapDes);
				}
			}
		}
	}
	
	/**
	 * Wires the map, its touch, pan, zoom and tap listeners, the reading selector and the
	 * full-screen button, and moves the camera to the city.
	 */
	private void initMap(View layout) {
		mapView = (TextureMapView) layout.findViewById(R.id.mapview);
		mapView.showZoomControls(false);
		// On the view itself, a lift passes true to the parent's setDisallowIntercept and a drag
		// passes false; returning false lets the map still handle the event.
		mapView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				HomeFragment homeFragment = (HomeFragment) getParentFragment();
				switch(event.getAction()) {
				case MotionEvent.ACTION_UP:
					homeFragment.setDisallowIntercept(true);
					break;
				case MotionEvent.ACTION_MOVE:
					homeFragment.setDisallowIntercept(false);
					break;
				}
				return false;
			}
		});
		
		baiduMap = mapView.getMap();
		// Inside the map, a lift passes false and any other action passes true.
		baiduMap.setOnMapTouchListener(new  BaiduMap.OnMapTouchListener() {
			
			@Override
			public void onTouch(MotionEvent event) {
				HomeFragment homeFragment = (HomeFragment) getParentFragment();
				if(MotionEvent.ACTION_UP == event.getAction()) {
					homeFragment.setDisallowIntercept(false);
				} else {
					homeFragment.setDisallowIntercept(true);
				}
			}
		});
		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			
			// Map centre at the start of a gesture, compared with the centre at its end to measure
			// how far the map panned.
			LatLng startTarget;
			
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
				startTarget = mapStatus.target;
			}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				// Zoom 14 and up is street, 11 up to 14 is sub-city, and anything below is city;
				// for example, zoom 12.5 gives scaleSubCity.
				float newZoom = mapStatus.zoom;
				String newScaleLevel = "scaleCity";
				if(newZoom >= 14f) {
					newScaleLevel = "scaleStreet";
				} else if(newZoom >= 11f) {
					newScaleLevel = "scaleSubCity";
				}
				LatLng target = mapStatus.target;
				
				// new level scale?
				if(!newScaleLevel.equals(scaleLevel)) {
					scaleLevel = newScaleLevel;
					// reload
					new StationLoadTask((float) target.latitude, (float) target.longitude, scaleLevel)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					return;
				}
				
				Projection mapProjection = baiduMap.getProjection();
				// check if move out quarter area
				Point startPoint = mapProjection.toScreenLocation(startTarget);
				Point finishPoint = mapProjection.toScreenLocation(target);
				
				// A pan reloads only when the centre moved more than a quarter of the view on
				// either axis, e.g. over 270 px on a 1080 px wide map. A move that also changed
				// the scale has loaded above.
				if (Math.abs(startPoint.x - finishPoint.x) > mapView.getWidth() / 4
						|| Math.abs(startPoint.y - finishPoint.y) > mapView
								.getHeight() / 4) {
					new StationLoadTask((float) target.latitude, (float) target.longitude, newScaleLevel)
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
				// Only markers that carry extra info, which applyStations gives to every station
				// marker, open the station page.
				Bundle extraInfo = marker.getExtraInfo();
				if(extraInfo != null) {
					String stationId = extraInfo.getString(EXTRA_KEY_STATION_ID);
					Logger.debug("sam", "stationId:" + stationId);
					Intent intent = new Intent(getContext(), WebViewActivity.class);
					// The page URL takes the station id and the reading selected now, so the same
					// marker opens a different chart after the reading changes.
					intent.setData(Uri.parse(WeatherApi.buildUrl(String.format("/share/line/count?stationId=%s&type=%s", stationId, weatherType))));
					startActivity(intent);
				}
				return false;
			}
		});
		baiduMap.setMyLocationEnabled(true);
		// My location
		MyLocationData data = new MyLocationData.Builder()
		.accuracy(50f)
		.latitude(latitude)
		.longitude(longitude)
		.build();
		baiduMap.setMyLocationData(data);
		
		// Update map status
		LatLng ll = new LatLng(latitude, longitude);
		MapStatus.Builder builder = new MapStatus.Builder();
		builder.target(ll).zoom(zoomLevel);
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
		
		RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.rg_gis);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each button sets weatherType first, so readings arriving later use the same
				// reading, and then redraws the markers already placed.
				switch(checkedId) {
				case R.id.rb_gis_temp:
					weatherType = "temp";
					refreshMarkerOverlays(1);
					break;
				case R.id.rb_gis_rain:
					weatherType = "rain";
					refreshMarkerOverlays(2);
					break;
				case R.id.rb_gis_wind:
					weatherType = "wind";
					refreshMarkerOverlays(3);
					break;
				}
			}
		});
		defaultRadioButton = (RadioButton) radioGroup.getChildAt(0);
		
		ImageButton fullScreen = (ImageButton) layout.findViewById(R.id.btn_gis_full_screen);
		fullScreen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getContext(), GISActivity.class));
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters: the city fields must be set before initMap uses them, and the first load
		// runs only once the map exists.
		View layout = inflater.inflate(R.layout.fragment_gis, container, false);
		initCityLocation();
		initMap(layout);
		new StationLoadTask(latitude, longitude, scaleLevel).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return layout;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A load still underway would add its markers to the destroyed map.
		if(stationLoadTask != null) {
			stationLoadTask.cancel(false);
		}
		// Forwards each lifecycle step to the map view so it can release or pause its rendering
		// along with the fragment.
		mapView.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}
	
	
	/**
	 * Loads the stations near one centre and scale band, then places a marker for each one. The
	 * arguments are copied into its own fields, so later changes to the fragment's scaleLevel do
	 * not affect a load already started.
	 */
	private class StationLoadTask extends AsyncTask<Void, Void, WxResult<List<GIS>>>{

		private float latitude;
		private float longitude;
		private String scaleLevel;
		
		public StationLoadTask(float lat, float lon, String scaleLevel) {
			this.latitude = lat;
			this.longitude = lon;
			this.scaleLevel = scaleLevel;
		}
		
		@Override
		protected WxResult<List<GIS>> doInBackground(Void... params) {
			// Runs on a background thread; only the network request happens here.
			return requestStations(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A load still underway is cancelled, so it never adds its markers, and old markers
			// come off the map on the UI thread before the new request: stations from two loads
			// never stack.
			if(stationLoadTask != null) {
				stationLoadTask.cancel(false);
			}
			// Claiming the field here, on the UI thread, means the next load or onDestroy always
			// cancels the latest task.
			stationLoadTask = this;
			if(gisList != null && gisList.size()>0) {
				Iterator<GIS> iterator = gisList.iterator();
				while(iterator.hasNext()) {
					GIS gis = iterator.next();
					Marker oldMarker = gis.getMarker();
					if(oldMarker != null) {
						oldMarker.remove();
					}
				}
			}
		}



		@Override
		protected void onPostExecute(WxResult<List<GIS>> result) {
			// AsyncTask calls this only if the task was not cancelled, so a replaced load never
			// reaches applyStations.
			applyStations(result);
		}
		
		protected WxResult<List<GIS>> requestStations(Void... params) {
			return WeatherApi.getGisStation(latitude, longitude, scaleLevel);
		}
		
		protected void applyStations(WxResult<List<GIS>> result) {
			super.onPostExecute(result);
			// A null result is taken as a failed request; gisList is left as it was, though its
			// markers were already removed in onPreExecute.
			if (result != null) {
				gisList = result.getInfo();
				if(gisList != null) {
					for(GIS gis : gisList) {
						Context context = HomeFragment.getInstance().getContext();
						// Each marker first shows only the address, because readings come later
						// from RealStateLoadTask.
						View view = LayoutInflater.from(context).inflate(R.layout.view_overlay_gis, null);
						TextView simpleAddress = (TextView) view.findViewById(R.id.tv_address_overlay_gis);
						simpleAddress.setText(gis.getAddress());
						
						BitmapDescriptor bitmapDes = BitmapDescriptorFactory.fromView(view);
						LatLng ll = new LatLng(gis.getLatitude(), gis.getLongitude());
						
						// construct marker
						MarkerOptions markerOptions = new MarkerOptions()
							.position(ll)
							.icon(bitmapDes);
						
						Marker marker = (Marker) baiduMap.addOverlay(markerOptions);
						gis.setMarker(marker);
						
						Bundle args = new Bundle();
						// The station id is stored on the marker so that a tap can open that
						// station's page without searching gisList.
						args.putString(EXTRA_KEY_STATION_ID, gis.getStationId());
						marker.setExtraInfo(args);
					}
					// Readings are requested only after every marker exists, because
					// applyRealState redraws icons through gis.getMarker().
					new RealStateLoadTask(gisList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			} else {
				AppUtils.checkNetwork();
			}
		}
		
	}
	
	/**
	 * Fetches current readings for one batch of stations and redraws their markers. It holds the
	 * list it was given, so its results go to those stations even if gisList is replaced later.
	 */
	private class RealStateLoadTask extends AsyncTask<Void, Void, WxResult<List<WeatherRealState>>> {

		private List<GIS> stations;
		
		public RealStateLoadTask(List<GIS> stations) {
			this.stations = stations;
		}

		@Override
		protected WxResult<List<WeatherRealState>> doInBackground(Void... params) {
			return requestRealState(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(WxResult<List<WeatherRealState>> result) {
			applyRealState(result);
		}
		
		protected WxResult<List<WeatherRealState>> requestRealState(Void... params) {
			// Ids are sent in station order; applyRealState relies on the response listing
			// readings in that same order.
			JSONArray array = new JSONArray();
			for(GIS s : stations) {
				array.put(s.getStationId());
			}
			return WeatherApi.getRealState(array.toString());
		}
		
		protected void applyRealState(WxResult<List<WeatherRealState>> result) {
			super.onPostExecute(result);
			if (result != null) {
				if(result.isResultOk()) {
					List<WeatherRealState> list = result.getInfo();
					if(list != null && list.size()>0) {
						for(WeatherRealState weatherRealState : list) {
							// A reading's position in the response picks its station; for example,
							// the second reading goes to stations.get(1).
							int index = list.indexOf(weatherRealState);
							GIS gis = stations.get(index);
							gis.setRealState(weatherRealState);
							Context context = HomeFragment.getInstance().getContext();
							View view = LayoutInflater.from(context).inflate(R.layout.view_overlay_gis, null);
							// hide progress bar
							ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress_overlay_gis);
							progress.setVisibility(View.INVISIBLE);
							
							TextView weather = (TextView) view.findViewById(R.id.tv_weather_overlay_gis);
							ImageView icon = (ImageView) view.findViewById(R.id.iv_weather_overlay_gis);
							TextView simpleAddress = (TextView) view.findViewById(R.id.tv_address_overlay_gis);
							simpleAddress.setText(gis.getAddress());
							TextView textOfTemp = (TextView) view.findViewById(R.id.tv_temp_overlay_gis);
							
							String weatherCode = weatherRealState.getTempCode();
							if (!TextUtils.isEmpty(weatherCode)) {
								if (weatherCode.length() < 2) {
									weatherCode = "0" + weatherCode;
								}
								icon.setImageResource(AppUtils
										.getDrawableResId(AppUtils.getDayNightFlag()
												+ weatherCode));
							} else {
								weather.setText("N/A");
							}
							
							// The label follows the reading selected when the response arrives,
							// and any other value falls back to temperature.
							if("temp".equals(weatherType)) {
								textOfTemp.setText(weatherRealState.getTemperature() + "℃");
							} else if("rain".equals(weatherType)) {
								textOfTemp.setText(weatherRealState.getRain() + "mm");
							} else if("wind".equals(weatherType)) {
								textOfTemp.setText(weatherRealState.getWindFormat());
							} else {
								textOfTemp.setText(weatherRealState.getTemperature() + "℃");
							}
							
							BitmapDescriptor bitmapDes = BitmapDescriptorFactory
									.fromView(view);
							Marker oldMarker = gis.getMarker();
							oldMarker.setIcon(bitmapDes);
						}
					}
				} else {
					// When the server answers with an error, its message is shown and the markers
					// keep their address-only icons.
					ToastUtil.show(result.getMessage());
				}
			} else {
				// failed
				Context context = HomeFragment.getInstance().getContext();
				for(GIS gis : stations) {
					View view = LayoutInflater.from(context).inflate(R.layout.view_overlay_gis, null);
					TextView simpleAddress = (TextView) view.findViewById(R.id.tv_address_overlay_gis);
					simpleAddress.setText(gis.getAddress());
					// hide progress bar
					ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress_overlay_gis);
					progress.setVisibility(View.INVISIBLE);
					
					TextView weather = (TextView) view.findViewById(R.id.tv_weather_overlay_gis);
					weather.setText("N/A");
					TextView textOfTemp = (TextView) view.findViewById(R.id.tv_temp_overlay_gis);
					textOfTemp.setText("N/A");
					
					BitmapDescriptor bitmapDes = BitmapDescriptorFactory.fromView(view);
					Marker oldMarker = gis.getMarker();
					oldMarker.setIcon(bitmapDes);
				}
				AppUtils.checkNetwork();
			}
		}
	}
	
}
