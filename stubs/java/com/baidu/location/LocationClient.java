// Stand-in for the Baidu location SDK's LocationClient (a device; can't be had here): after start() it posts one
// fix to the registered listeners on the main thread. The fix is the Java system property wxweather.location
// ("lat,lon"), a GPS fix (type 61); with none set, a failed fix of type 62 (no basis for a fix) at 0,0.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	/**
	 * The option is kept but never read, unlike the real client, which takes its scan interval and
	 * coordinate type from it.
	 */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started) return;
				BDLocation location;
				String setting = System.getProperty("wxweather.location");
				if (setting != null) {
					String[] latLon = setting.split(",");
					location = new BDLocation(61, Double.parseDouble(latLon[0].trim()), Double.parseDouble(latLon[1].trim()));
				} else {
					location = new BDLocation(62, 0, 0);
				}
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
