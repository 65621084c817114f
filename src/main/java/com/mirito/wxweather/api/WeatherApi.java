/*
 * Wraps the weather server's HTTP endpoints as static calls. Each call builds a request, sends it
 * through postForm, postEntity, postApiMultipart or httpGet, and turns the JSON reply into a
 * WxResult. The helpers join BASE_URL, API_PATH and the given path, and every endpoint call adds
 * the shared TOKEN as a parameter. Replies are parsed twice: once into the raw WxResult for its
 * own fields, then the payload is read with its real type and stored through setInfo. An empty
 * reply yields null, so callers must check for it before use.
 */
package com.mirito.wxweather.api;

import android.text.TextUtils;

import com.framework.core.http.HttpHelper;
import com.framework.core.http.ResponseReader;
import com.common.lib.log.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.mirito.wxweather.bean.Cloud;
import com.mirito.wxweather.bean.Europe;
import com.mirito.wxweather.bean.GIS;
import com.mirito.wxweather.bean.LifeWeather;
import com.mirito.wxweather.bean.Radar;
import com.mirito.wxweather.bean.Rain;
import com.mirito.wxweather.bean.SearchCity;
import com.mirito.wxweather.bean.Station;
import com.mirito.wxweather.bean.ThreadInfo;
import com.mirito.wxweather.bean.WeatherFineForecast;
import com.mirito.wxweather.bean.WeatherOneWeekForecast;
import com.mirito.wxweather.bean.WeatherRealState;
import com.mirito.wxweather.bean.WxResult;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherApi {

	/**
	 * Read once when the class loads, so setting the wxweather.server system property after that
	 * has no effect on requests.
	 */
	private static final String BASE_URL = System.getProperty("wxweather.server", "http://weather-api.example:81/");

	private static final String API_PATH = "/api/v1";

	private static final String TOKEN = "YOUR_API_TOKEN";

	// Server root URL, without the API path
	public static String buildUrl(String path) {
		// Example: buildUrl("img/a.png") and buildUrl("/img/a.png") both give BASE_URL followed by
		// "/img/a.png".
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		return BASE_URL + path;
	}

	/**
	 * Sends the pairs as a form POST to BASE_URL + API_PATH + path. The path must already start
	 * with a slash, since none is added here.
	 */
	public static String postForm(String path, List<NameValuePair> params) {
		String url = BASE_URL + API_PATH + path;
		Logger.debug("leo", url);
		return ResponseReader.readString(HttpHelper.post(url, params));
	}

	/**
	 * Same URL rule as postForm, but the body is the given entity as built, so the caller sets its
	 * content type and encoding.
	 */
	public static String postEntity(String path, HttpEntity entity) {
		String url = BASE_URL + API_PATH + path;
		Logger.debug("http", url);
		return ResponseReader.readString(HttpHelper.post(url, entity));
	}

	/**
	 * Takes a complete URL rather than an API path; postApiMultipart supplies the prefix for API
	 * calls.
	 */
	public static String postMultipart(String url, MultipartEntity mpEntity) {
		Logger.debug("http", url);
		return ResponseReader.readString(HttpHelper.post(url, mpEntity));
	}

	public static String postApiMultipart(String path, MultipartEntity mpEntity) {
		return WeatherApi.postMultipart(BASE_URL + API_PATH + path, mpEntity);
	}

	/**
	 * Adds a leading slash when it is missing, so "live/getRain?token=x" becomes API_PATH +
	 * "/live/getRain?token=x". The path arrives with its query string already formatted.
	 */
	public static String httpGet(String path) {
		String url = BASE_URL + API_PATH + (!path.startsWith("/") ? "/" + path : path);
		// the query string carries the token and login data, so it is left out of the log
		Logger.debug("leo", url.split("\\?")[0]);
		return ResponseReader.readString(HttpHelper.get(url));
	}

	/**
	 * Unlike the other reads, this sends its parameters as a JSON body. org.json drops a key whose
	 * value is null, so a null stationId sends only the token.
	 */
	public static WxResult<List<WeatherRealState>> getRealState(String stationId) {
		WxResult<List<WeatherRealState>> result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("token", TOKEN);
			json.put("stationId", stationId);
		} catch (JSONException e) {
			// A failed put is only logged, and the request still goes out with whatever keys were
			// set.
			Logger.error("leo", "getRealStateE:" + e);
		}

		// The body is encoded as UTF-8 and labelled application/json.
		StringEntity entity = new StringEntity(json.toString(), "UTF-8");
		entity.setContentType("application/json");
		entity.setContentEncoding("utf-8");
		String s = WeatherApi.postEntity("/live/getWeather", entity);
		Logger.debug("leo", "getRealState:" + s);
		if (!TextUtils.isEmpty(s)) {
			Gson gson = new Gson();
			// The raw WxResult.class carries no type argument, so the payload is not typed by this
			// parse; the list is read again below through a TypeToken.
			result = gson.fromJson(s, WxResult.class);
			JsonParser parser = new JsonParser();
			JsonObject root = parser.parse(s).getAsJsonObject();
			// A reply without "info" leaves only what the raw parse filled in. If "info" is
			// present but not an array, getAsJsonArray throws.
			if (root.has("info")) {
				JsonArray items = root.get("info").getAsJsonArray();
				Type type = new TypeToken<List<WeatherRealState>>() {
				}.getType();
				List<WeatherRealState> infos = gson.fromJson(items, type);
				result.setInfo(infos);
			}
		}else{
			// An empty reply leaves result null, and the station id is logged to show which
			// request got nothing back.
			Logger.error("leo", "stationId:"+stationId);
		}
		return result;
	}

	/**
	 * The "forecast" value is an array of arrays. For example, [[a,b],[c]] becomes two inner lists
	 * of sizes 2 and 1, kept in that order.
	 */
	public static WxResult<List<List<WeatherFineForecast>>> getFineForecast(String stationId) {
		String s = WeatherApi.httpGet(String.format("/forecastService/getDetailForecast?token=%s&stationId=%s", TOKEN, stationId));
		Logger.debug("leo", "getFineForecast:" + s);
		WxResult<List<List<WeatherFineForecast>>> result = null;
		if (!TextUtils.isEmpty(s)) {
			Gson gson = new Gson();
			result = gson.fromJson(s, WxResult.class);
			JsonParser parser = new JsonParser();
			JsonObject root = parser.parse(s).getAsJsonObject();
			if (root.has("forecast")) {
				JsonArray items = root.get("forecast").getAsJsonArray();
				Type type = new TypeToken<List<List<WeatherFineForecast>>>() {
				}.getType();
				List<List<WeatherFineForecast>> infos = gson.fromJson(items, type);
				result.setInfo(infos);
			}
		}
		return result;
	}
	
	/**
	 * Same pattern as getFineForecast, but it reads a flat list from "forecastweather".
	 */
	public static WxResult<List<WeatherOneWeekForecast>> getOneWeekForecast(String stationId) {
		String s = WeatherApi.httpGet(String.format("/forecastService/getAllSevenDaysForecast?token=%s&stationId=%s", TOKEN, stationId));
		Logger.debug("leo", "getOneWeekForecast:" + s);
		WxResult<List<WeatherOneWeekForecast>> result = null;
		if (!TextUtils.isEmpty(s)) {
			Gson gson = new Gson();
			result = gson.fromJson(s, WxResult.class);
			JsonParser parser = new JsonParser();
			JsonObject root = parser.parse(s).getAsJsonObject();
			if (root.has("forecastweather")) {
				JsonArray items = root.get("forecastweather").getAsJsonArray();
				Type type = new TypeToken<List<WeatherOneWeekForecast>>() {
				}.getType();
				List<WeatherOneWeekForecast> infos = gson.fromJson(items, type);
				result.setInfo(infos);
			}
		}
		return result;
	}
	
	/**
	 * Matches are read from "cityList". A reply without that key returns a result whose info is
	 * unset.
	 */
	public static WxResult<List<SearchCity>> searchCity(String searchCity) {
		WxResult<List<SearchCity>> result = null;
		String s = WeatherApi.httpGet(String.format("/orderCity/searchCity?token=%s&searchContent=%s", TOKEN, searchCity));
		Logger.debug("leo", "getSearchStation:" + s);
		if (!TextUtils.isEmpty(s)) {
			Gson gson = new Gson();
			result = gson.fromJson(s, WxResult.class);
			JsonParser parser = new JsonParser();
			JsonObject root = parser.parse(s).getAsJsonObject();
			if (root.has("cityList")) {
				JsonArray items = root.get("cityList").getAsJsonArray();
				Type type = new TypeToken<List<SearchCity>>() {
				}.getType();
				List<SearchCity> infos = gson.fromJson(items, type);
				result.setInfo(infos);
			}
		}
		return result;
	}

	/**
	 * The Rain fields sit at the top level of the reply, so the whole body is parsed a second time
	 * as Rain and stored as info.
	 */
	public static WxResult<Rain> getRain() {
		String s = WeatherApi.httpGet("live/getRain?token=" + TOKEN);
		Logger.debug("leo", "getRain:" + s);
		WxResult<Rain> result = null;
		if (!TextUtils.isEmpty(s)) {
			Gson gson = new Gson();
			result = gson.fromJson(s, WxResult.class);
			result.setInfo(gson.fromJson(s, Rain.class));
		}
		return result;
	}

	/**
	 * Same as getRain, with the whole body read as Europe.
	 */
	public static WxResult<Europe> getEurope() {
		String s = WeatherApi.httpGet("live/getEurope?token=" + TOKEN);
		Logger.debug("leo", "getEurope:" + s);
		WxResult<Europe> result = null;
		if (!TextUtils.isEmpty(s)) {
			Gson gson = new Gson();
			result = gson.fromJson(s, WxResult.class);
			result.setInfo(gson.fromJson(s, Europe.class));
		}
		return result;
	}

	/**
	 * Stores the top-level "uuid" string as info when present. Otherwise info is unset, and
	 * callers see only the raw fields.
	 */
	public static WxResult<String> userLogin(String phone, String code) {
		String s = WeatherApi.httpGet(String.format("/userLogin/login?token=%s&phone=%s&code=%s", TOKEN, phone, code));
		Logger.debug("leo", "userLogin:" + s);
        WxResult<String> result = null;
        if (!TextUtils.isEmpty(s)) {
            Gson gson = new Gson();
            result = gson.fromJson(s, WxResult.class);
            JsonParser parser = new JsonParser();
			JsonObject root = parser.parse(s).getAsJsonObject();
			if (root.has("uuid")) {
				String uuid = root.get("uuid").getAsString();
				result.setInfo(uuid);
			}
        }
        return result;
	}
	
	/**
	 * No payload is read, so only the fields WxResult itself maps are filled.
	 */
	public static WxResult getValidationCode(String phone) {
		String s = WeatherApi.httpGet(String.format("/userLogin/getValicode?token=%s&phone=%s", TOKEN, phone));
		Logger.debug("leo", "getThreadList:" + s);
		WxResult result = null;
		if (!TextUtils.isEmpty(s)) {
			Gson gson = new Gson();
			result = gson.fromJson(s, WxResult.class);
		}
		return result;
	}

	/**
	 * Same as getRain, with the whole body read as Cloud.
	 */
	public static WxResult<Cloud> getCloud() {
		String s = WeatherApi.httpGet("live/getCloud?token=" + TOKEN);
		Logger.debug("leo", "getCloud:" + s);
		WxResult<Cloud> result = null;
		if (!TextUtils.isEmpty(s)) {
			Gson gson = new Gson();
			result = gson.fromJson(s, WxResult.class);
			result.setInfo(gson.fromJson(s, Cloud.class));
		}
		return result;
	}

	/**
	 * pageNo is formatted through %s, so 2 becomes "pageNo=2". The page's items are read from
	 * "info".
	 */
	public static WxResult<List<LifeWeather>> getLifeWeather(int pageNo) {
		String s = WeatherApi.httpGet(String.format("/blockThread/getBlockThreadList?token=%s&pageNo=%s", TOKEN, pageNo));
		Logger.debug("leo", "getLifeWeather:" + s);
		WxResult<List<LifeWeather>> result = null;
		if (!TextUtils.isEmpty(s)) {
			Gson gson = new Gson();
			result = gson.fromJson(s, WxResult.class);
			JsonParser parser = new JsonParser();
			JsonObject root = parser.parse(s).getAsJsonObject();
			if (root.has("info")) {
				JsonArray items = root.get("info").getAsJsonArray();
				Type type = new TypeToken<List<LifeWeather>>() {
				}.getType();
				List<LifeWeather> infos = gson.fromJson(items, type);
				result.setInfo(infos);
			}
		}
		return result;
	}

	/**
	 * The path already has its leading slash. As in getRain, the whole body is parsed as Radar.
	 */
	public static WxResult<Radar> getRadar() {
		String s = WeatherApi.httpGet("/live/getRadar?token=" + TOKEN);
		Logger.debug("leo", "getRadar:" + s);
		WxResult<Radar> result = null;
		if (!TextUtils.isEmpty(s)) {
			Gson gson = new Gson();
			result = gson.fromJson(s, WxResult.class);
			result.setInfo(gson.fromJson(s, Radar.class));
		}
		return result;
	}

	public static WxResult<List<GIS>> getGisStation(float latitude, float longitude, String scale) {
		String s = WeatherApi.httpGet(String.format("/live/getGisStation?token=%s&latitude=%s&longitude=%s&scale=%s", TOKEN,
				latitude, longitude, scale));
		Logger.debug("leo", "getGISList:" + s);
		WxResult<List<GIS>> result = null;
		if (!TextUtils.isEmpty(s)) {
			result = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(s, WxResult.class);
			JsonParser parser = new JsonParser();
			JsonObject root = parser.parse(s).getAsJsonObject();
			if (root.has("info")) {
				JsonElement items = root.get("info");
				Type type = new TypeToken<List<GIS>>() {
				}.getType();
				List<GIS> infos = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(items, type);
				result.setInfo(infos);
			}
		}
		return result;
	}

	/**
	 * The doubles go into lat and lon through %s, and the whole body is parsed as Station, as in
	 * getRain.
	 */
	public static WxResult<Station> getStation(double latitude, double longitude) {
		String s = WeatherApi.httpGet(String.format("/live/getStation?token=%s&lat=%s&lon=%s", TOKEN, latitude, longitude));
		Logger.debug("leo", "getStation:" + s);
		WxResult<Station> result = null;
		if (!TextUtils.isEmpty(s)) {
			Gson gson = new Gson();
			result = gson.fromJson(s, WxResult.class);
			result.setInfo(gson.fromJson(s, Station.class));
		}
		return result;
	}
	
	public static WxResult<List<ThreadInfo>> getThreadList(int page, String uuid) {
		// A null uuid is sent as an empty value, so the request is still made.
		String s = WeatherApi.httpGet(String.format("/shoot/getcThread?token=%s&pageNo=%s&uuid=%s", TOKEN, page,
				uuid != null ? uuid : ""));
		Logger.debug("leo", "getThreadList:" + s);
		WxResult<List<ThreadInfo>> result = null;
		if (!TextUtils.isEmpty(s)) {
			Gson gson = new Gson();
			result = gson.fromJson(s, WxResult.class);
			
			JsonParser parser = new JsonParser();
			JsonObject root = parser.parse(s).getAsJsonObject();
			if (root.has("info")) {
				JsonArray items = root.get("info").getAsJsonArray();
				Type type = new TypeToken<List<ThreadInfo>>() {
				}.getType();
				List<ThreadInfo> infos = new Gson().fromJson(items, type);
				// An empty or missing list leaves info unset rather than setting an empty list.
				if (infos != null && infos.size() > 0) {
					// copy each item's "abstract" field into threadAbstract
					for (int i = 0; i < infos.size(); i++) {
						ThreadInfo thread = infos.get(i);
						// Gson fills the list in array order, so item i of the JSON array is the
						// source of infos.get(i).
						JsonObject threadJson = items.get(i).getAsJsonObject();
						if (threadJson.has("abstract")) {
							thread.setThreadAbstract(threadJson.get("abstract").getAsString());
						}
					}
					result.setInfo(infos);
				}
			}
		}
		return result;
	}

	/**
	 * Sends token, uuid and tid as a form POST, and only the raw WxResult fields come back.
	 */
	public static WxResult likeThread(String uuid, String tid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", TOKEN));
		params.add(new BasicNameValuePair("uuid", uuid));
		params.add(new BasicNameValuePair("tid", tid));
		String s = WeatherApi.postForm("/shoot/updateZan", params);
		Logger.debug("leo", "threadLike:" + s);
		WxResult result = null;
		if (!TextUtils.isEmpty(s)) {
			Gson gson = new Gson();
			result = gson.fromJson(s, WxResult.class);
		}
		return result;
	}

	/**
	 * The uuid and token parts use StringBody's default charset, while the text fields are sent as
	 * UTF-8. The image goes as a JPEG file part.
	 */
	public static WxResult<Void> postThread(String uuid, String abst, File image, String location, String weather, String degree) {
		MultipartEntity mEntity = new MultipartEntity();
		try {
			mEntity.addPart("uuid", new StringBody(uuid));
			mEntity.addPart("token", new StringBody(TOKEN));
			mEntity.addPart("abstract", new StringBody(abst, Charset.forName("UTF-8")));
			mEntity.addPart("image", new FileBody(image, "image/jpeg"));
			mEntity.addPart("location", new StringBody(location, Charset.forName("UTF-8")));
			Logger.debug("leo", "weather["+weather+"]");
			Logger.debug("leo", "imageFileLen:"+image.length());
			mEntity.addPart("weather", new StringBody(weather, Charset.forName("UTF-8")));
			mEntity.addPart("degree", new StringBody((degree), Charset.forName("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			// An encoding failure is only logged, and the parts added so far are still posted.
			Logger.error("leo", "postThread:" + e);
		}

		String s = WeatherApi.postApiMultipart("/shoot/postcThread", mEntity);
		Logger.debug("leo", "postThread:" + s);
		WxResult result = null;
		if (!TextUtils.isEmpty(s)) {
			Gson gson = new Gson();
			result = gson.fromJson(s, WxResult.class);
		}
		return result;
	}

}
