/*
 * Talks to the remote-control backend for three groups of calls: static channel and
 * programme-guide lookups, location, operator, box and IR-code catalogue queries, and device
 * registration and upload calls. Each public request method clears the authorizer, sets POST where
 * needed, queues its parameters on the client with addParameter and then calls request with a URL
 * built from one of the base constants. The response comes back as the JSONObject built by
 * handleApplicationData and is mapped into model objects or ListResult wrappers. Device calls
 * share a persisted UrcOAuthToken: deviceCreate fills it, and several later calls load it and
 * register the device first when its access token is missing.
 */
package com.welrozo.urc.restclient;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.welrozo.restclient.RESTClient;
import com.welrozo.restclient.RESTException;
import com.welrozo.urc.STBSettingManager;
import com.welrozo.util.MD5;
import com.welrozo.util.MacAddrUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the remote-control service. Every call funnels through handleApplicationData, which
 * turns a non-zero errcode into a RESTException and unpacks the compressed data payload. Malformed
 * JSON, a bad charset or a failed gunzip all surface as ERRCODE_APP_PARSING.
 */
public class UrcClient extends RESTClient {
	private static final String TAG = "UrcClient";

	public static final String BASE_URL = "https://api.sample-service.example/api/";
	/**
	 * Read once when the class loads, so a urc.baseUrlStatic system property must be set before
	 * then to replace the default. The channel and EPG lookups append their paths to it.
	 */
	public static final String BASE_URL_STATIC = System.getProperty("urc.baseUrlStatic", "http://api.sample-service.example:8080/api/");
	/**
	 * Can be overridden through urc.baseUrlLcj. Catalogue, device and upload calls append paths
	 * such as division/city to it.
	 */
	public static final String BASE_URL_LCJ = System.getProperty("urc.baseUrlLcj", "https://signals.sample-service.example/stb_signal_mgt/");

	public UrcClient(Context context) {
		super(context);

		// Queued at construction, before any per-call parameter is added.
		addParameter("__version__", "1.0");
	}

	@Override
	public Object handleApplicationData(String result, String mimeType)
			throws RESTException {
		// A null body, or one without errcode, counts as malformed (ERRCODE_APP_PARSING), never as
		// success.
		if (null == result)
			throw new RESTException(RESTException.ERRCODE_APP_PARSING);
		try {
			int errorcode = 0;
			JSONObject jsonObj = new JSONObject(result);
			if (!JSONHelper.canParse(jsonObj, "errcode"))
				throw new RESTException(RESTException.ERRCODE_APP_PARSING);
			errorcode = jsonObj.getInt("errcode");
			// Example: {"errcode":3,"message":"bad","data":{"errors":null}} throws
			// RESTException(3, "bad", null). An explicit JSON null under errors becomes a Java
			// null, so callers see only one absent form.
			if (0 != errorcode) {
				String message = null;
				if (JSONHelper.canParse(jsonObj, "message"))
					message = jsonObj.getString("message");

				Object errorDescription = null;
				if (JSONHelper.canParse(jsonObj, "data")) {
					// On this error path data must be a JSON object. A string there makes
					// getJSONObject throw, and the result is ERRCODE_APP_PARSING instead of the
					// server's code.
					JSONObject dataObj = jsonObj.getJSONObject("data");
					if (dataObj.has("errors")) {
						errorDescription = dataObj.get("errors");
						if (JSONObject.NULL.equals(errorDescription))
							errorDescription = null;
					}
				}

				throw new RESTException(errorcode, message, errorDescription);
			}

			// Starts as an empty object so that a success response without data still returns a
			// JSONObject. Every caller casts the result of request to JSONObject and relies on
			// this.
			Object dataObj = new JSONObject();
			if (JSONHelper.canParse(jsonObj, "data")) {
				// payload is base64-encoded gzip JSON
				byte[] binary = decompress(jsonObj.getString("data"));
				// The decompressed bytes must hold a JSON object. A top-level array or scalar
				// makes the constructor throw, which ends as ERRCODE_APP_PARSING.
				dataObj = new JSONObject(new String(binary, "UTF-8"));
				Log.i(TAG, "data length = " + binary.length);
				if (JSONObject.NULL.equals(dataObj))
					dataObj = new JSONObject();
			}

			return dataObj;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RESTException(RESTException.ERRCODE_APP_PARSING);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new RESTException(RESTException.ERRCODE_APP_PARSING);
		}
	}

	/**
	 * Base64-decodes and then gunzips the payload. A stream that is not gzip, or is truncated,
	 * fails here with ERRCODE_APP_PARSING. Base64.decode throws IllegalArgumentException on bad
	 * base64, and that is not caught here.
	 */
	private byte[] decompress(String data) throws RESTException {
		byte[] binary = Base64.decode(data, Base64.DEFAULT);
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// try-with-resources closes the buffered stream, and through it the gzip and byte streams,
		// both on normal return and on IOException.
		try (BufferedInputStream bin = new BufferedInputStream(
				new GZIPInputStream(new ByteArrayInputStream(binary)))) {
			byte[] buf = new byte[1024];
			int len = 0;
			// Copies up to 1024 bytes per read until read returns -1. For example, a 2500-byte
			// payload can arrive as 1024, 1024 and 452 bytes.
			while ((len = bin.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			throw new RESTException(RESTException.ERRCODE_APP_PARSING);
		}
	}

	public List<Channel> getBTVChannelList() throws RESTException {
		// Static lookups send no authorizer. No HTTP method is set here, so the request uses
		// whatever method the client currently holds.
		setAuthorizer(null);

		JSONObject jsonObj = (JSONObject) request(BASE_URL_STATIC
				+ "static_channel/btv_v2");
		
		try {
			List<Channel> channelList = new ArrayList<Channel>();
			// A missing channels key gives an empty list rather than an error. Null entries are
			// skipped, and a non-object entry fails the cast with a ClassCastException that is not
			// converted.
			if (JSONHelper.canParse(jsonObj, "channels")) {
				JSONArray array = jsonObj.getJSONArray("channels");
				Object item;
				for (int i = 0; i < array.length(); i++) {
					item = array.get(i);
					if (JSONObject.NULL.equals(item))
						continue;

					channelList.add(Channel.parseChannel((JSONObject) item));
				}
			}

			return channelList;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RESTException(RESTException.ERRCODE_APP_PARSING);
		}
	}

	public List<EPG> getBTVEpgList() throws RESTException {
		setAuthorizer(null);

		// Same mapping as getBTVChannelList, but reading EPG entries from the current array.
		JSONObject jsonObj = (JSONObject) request(BASE_URL_STATIC
				+ "static_epg/btv_current_v2");

		try {
			List<EPG> epgList = new ArrayList<EPG>();
			if (JSONHelper.canParse(jsonObj, "current")) {
				JSONArray array = jsonObj.getJSONArray("current");
				Object item;
				for (int i = 0; i < array.length(); i++) {
					item = array.get(i);
					if (JSONObject.NULL.equals(item))
						continue;

					epgList.add(EPG.parseEPG((JSONObject) item));
				}
			}

			return epgList;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RESTException(RESTException.ERRCODE_APP_PARSING);
		}
	}

	public ListResult<EPG> getEpgList(int channelId, String date)
			throws RESTException {
		setAuthorizer(null);

		// Parameters are queued on the client before request, because request takes only the URL.
		addParameter("channel_id", channelId);
		addParameter("date", date);
		JSONObject jsonObj = (JSONObject) request(BASE_URL_STATIC
				+ "static_epg/epg_by_channel_date");

		try {
			ListResult<EPG> result = new ListResult<EPG>();
			// If epgs is absent, list keeps ListResult's default value. hasMore also keeps its
			// default when has_more is missing.
			if (JSONHelper.canParse(jsonObj, "epgs")) {
				JSONArray array = jsonObj.getJSONArray("epgs");
				List<EPG> epgList = new ArrayList<EPG>();
				Object item;
				for (int i = 0; i < array.length(); i++) {
					item = array.get(i);
					if (JSONObject.NULL.equals(item))
						continue;

					epgList.add(EPG.parseEPG((JSONObject) item));
				}

				result.list = epgList;
			}

			if (JSONHelper.canParse(jsonObj, "has_more")) {
				result.hasMore = jsonObj.getBoolean("has_more");
			}

			return result;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RESTException(RESTException.ERRCODE_APP_PARSING);
		}
	}

	public ListResult<EPG> getEpgList(int channelId, String from, String to,
			int offset, int count) throws RESTException {
		setAuthorizer(null);

		// Sends the range and paging values unchanged. The response is mapped exactly as in the
		// date variant.
		addParameter("channel_id", channelId);
		addParameter("from", from);
		addParameter("to", to);
		addParameter("offset", offset);
		addParameter("count", count);
		JSONObject jsonObj = (JSONObject) request(BASE_URL_STATIC
				+ "static_epg/list_by_channel_id");

		try {
			ListResult<EPG> result = new ListResult<EPG>();
			if (JSONHelper.canParse(jsonObj, "epgs")) {
				JSONArray array = jsonObj.getJSONArray("epgs");
				List<EPG> epgList = new ArrayList<EPG>();
				Object item;
				for (int i = 0; i < array.length(); i++) {
					item = array.get(i);
					if (JSONObject.NULL.equals(item))
						continue;

					epgList.add(EPG.parseEPG((JSONObject) item));
				}

				result.list = epgList;
			}

			if (JSONHelper.canParse(jsonObj, "has_more")) {
				result.hasMore = jsonObj.getBoolean("has_more");
			}

			return result;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RESTException(RESTException.ERRCODE_APP_PARSING);
		}
	}

	/**
	 * protocol and protocol.name are required: without them the call fails with
	 * ERRCODE_APP_PARSING even when keys are present. Every Key is tagged with that protocol name.
	 */
	public ListResult<Key> getIRCodeList(String box_model_id)
			throws RESTException {
		setAuthorizer(null);
		setHttpMethod("POST");

		addParameter("bid", box_model_id);

		JSONObject jsonObj = (JSONObject) request(BASE_URL_LCJ
				+ "ir_code/by_box_model");

		try {
			JSONObject prot = jsonObj.getJSONObject("protocol");
			String protName = prot.getString("name");
			ListResult<Key> result = new ListResult<Key>();
			if (JSONHelper.canParse(jsonObj, "keys")) {
				JSONArray array = jsonObj.getJSONArray("keys");
				List<Key> keylist = new ArrayList<Key>();
				JSONObject jsonKey;
				Object item;
				for (int i = 0; i < array.length(); i++) {
					item = array.get(i);
					if (JSONObject.NULL.equals(item))
						continue;
					// Entries without key_value are dropped silently, so the list can be shorter
					// than the keys array. For example, three entries with one missing key_value
					// yield two Keys.
					if (!JSONHelper.canParse((JSONObject) item, "key_value"))
						continue;

					jsonKey = (JSONObject) item;
					Key key = new Key(jsonKey);
					key.setKeyType(protName);
					keylist.add(key);
				}

				// tag is set only when keys is present; otherwise it keeps its default.
				result.tag = "Key";
				result.list = keylist;
			}

			if (JSONHelper.canParse(jsonObj, "has_more")) {
				result.hasMore = jsonObj.getBoolean("has_more");
			}

			return result;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RESTException(RESTException.ERRCODE_APP_PARSING);
		}
	}

	public ListResult<Location> getSubLocationList(Location location)
			throws RESTException {
		setAuthorizer(null);
		setHttpMethod("POST");
		String url = null;
		// A null location asks for the top level, division/province. Otherwise the location's id
		// is sent as lid to fetch its children.
		if (location == null) {
			url = BASE_URL_LCJ + "division/province";
		} else {
			url = BASE_URL_LCJ + "division/city";
			addParameter("lid", location.getId());
		}
		JSONObject jsonObj = (JSONObject) request(url);
		try {
			ListResult<Location> rootLocationResult = new ListResult<Location>();
			// The response key decides the branch and the tag, not the argument. provinces wins if
			// both arrays are present, and if neither is present tag and list keep their defaults.
			if (JSONHelper.canParse(jsonObj, "provinces")) {
				JSONArray array = jsonObj.getJSONArray("provinces");
				JSONObject jsonLoc;
				List<Location> list = new ArrayList<Location>();
				Object item;
				for (int i = 0; i < array.length(); i++) {
					item = array.get(i);
					if (JSONObject.NULL.equals(item))
						continue;
					jsonLoc = (JSONObject) item;
					list.add(new Location(jsonLoc));
				}

				rootLocationResult.tag = "Location_provinces";
				rootLocationResult.list = list;
			} else if (JSONHelper.canParse(jsonObj, "cities")) {
				JSONArray array = jsonObj.getJSONArray("cities");
				JSONObject jsonLoc;
				List<Location> list = new ArrayList<Location>();
				Object item;
				for (int i = 0; i < array.length(); i++) {
					item = array.get(i);
					if (JSONObject.NULL.equals(item))
						continue;
					jsonLoc = (JSONObject) item;
					list.add(new Location(jsonLoc));
				}

				rootLocationResult.tag = "Location_city";
				rootLocationResult.list = list;
			}
			return rootLocationResult;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RESTException(RESTException.ERRCODE_APP_PARSING);
		}
	}

	public ListResult<Operator> getOperatorList(String cityId)
			throws RESTException {
		setAuthorizer(null);
		setHttpMethod("POST");

		// cityId is sent as lid, the same parameter name getSubLocationList uses for a parent
		// location.
		addParameter("lid", cityId);

		JSONObject jsonObj = (JSONObject) request(BASE_URL_LCJ
				+ "operator/by_city");

		try {
			ListResult<Operator> result = new ListResult<Operator>();
			if (JSONHelper.canParse(jsonObj, "operators")) {
				JSONArray array = jsonObj.getJSONArray("operators");
				List<Operator> operatorList = new ArrayList<Operator>();
				Object item;
				for (int i = 0; i < array.length(); i++) {
					item = array.get(i);
					if (JSONObject.NULL.equals(item))
						continue;

					operatorList.add(new Operator((JSONObject) item));
				}

				result.tag = "Operator";
				result.list = operatorList;
			}

			if (JSONHelper.canParse(jsonObj, "has_more")) {
				result.hasMore = jsonObj.getBoolean("has_more");
			}

			return result;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RESTException(RESTException.ERRCODE_APP_PARSING);
		}
	}

	public ListResult<SetTopBox> getSetTopBoxList(String operator_id)
			throws RESTException {
		setAuthorizer(null);
		setHttpMethod("POST");

		addParameter("opid", operator_id);

		JSONObject jsonObj = (JSONObject) request(BASE_URL_LCJ
				+ "box/by_operator");

		try {
			ListResult<SetTopBox> result = new ListResult<SetTopBox>();
			if (JSONHelper.canParse(jsonObj, "boxes")) {
				JSONArray array = jsonObj.getJSONArray("boxes");
				List<SetTopBox> boxList = new ArrayList<SetTopBox>();
				Object item;
				for (int i = 0; i < array.length(); i++) {
					item = array.get(i);
					if (JSONObject.NULL.equals(item))
						continue;

					boxList.add(new SetTopBox((JSONObject) item));
				}

				result.tag = "SetTopBox";
				result.list = boxList;
			}

			if (JSONHelper.canParse(jsonObj, "has_more")) {
				result.hasMore = jsonObj.getBoolean("has_more");
			}

			return result;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RESTException(RESTException.ERRCODE_APP_PARSING);
		}
	}

	public ListResult<SetTopBox> getAllSetTopBoxList() throws RESTException {
		setAuthorizer(null);
		setHttpMethod("POST");

		// Sends no filter parameter. Entries come from stb_infos and are tagged AllSetTopBox
		// rather than SetTopBox.
		JSONObject jsonObj = (JSONObject) request(BASE_URL_LCJ
				+ "all_stb_info/get_info");

		try {
			ListResult<SetTopBox> result = new ListResult<SetTopBox>();
			if (JSONHelper.canParse(jsonObj, "stb_infos")) {
				JSONArray array = jsonObj.getJSONArray("stb_infos");
				List<SetTopBox> boxList = new ArrayList<SetTopBox>();
				Object item;
				for (int i = 0; i < array.length(); i++) {
					item = array.get(i);
					if (JSONObject.NULL.equals(item))
						continue;

					boxList.add(new SetTopBox((JSONObject) item));
				}

				result.tag = "AllSetTopBox";
				result.list = boxList;
			}

			if (JSONHelper.canParse(jsonObj, "has_more")) {
				result.hasMore = jsonObj.getBoolean("has_more");
			}

			return result;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RESTException(RESTException.ERRCODE_APP_PARSING);
		}
	}

	public ListResult<PidMapping> getPidMappingList(String operator_id)
			throws RESTException {
		setAuthorizer(null);
		setHttpMethod("POST");

		// Maps the channels array into PidMapping entries, skipping null items.
		addParameter("opid", operator_id);

		JSONObject jsonObj = (JSONObject) request(BASE_URL_LCJ
				+ "pid/by_operator");

		try {
			ListResult<PidMapping> result = new ListResult<PidMapping>();
			if (JSONHelper.canParse(jsonObj, "channels")) {
				JSONArray array = jsonObj.getJSONArray("channels");
				List<PidMapping> keylist = new ArrayList<PidMapping>();
				JSONObject jsonKey;
				Object item;
				for (int i = 0; i < array.length(); i++) {
					item = array.get(i);
					if (JSONObject.NULL.equals(item))
						continue;

					jsonKey = (JSONObject) item;
					keylist.add(new PidMapping(jsonKey));
				}

				result.tag = "PidMapping";
				result.list = keylist;
			}

			if (JSONHelper.canParse(jsonObj, "has_more")) {
				result.hasMore = jsonObj.getBoolean("has_more");
			}

			return result;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RESTException(RESTException.ERRCODE_APP_PARSING);
		}
	}

	/**
	 * Returns up to two entries, province first and then city, each only when its id field is
	 * present. Once an id is present, its number, name and alias fields are required, or the call
	 * fails with ERRCODE_APP_PARSING.
	 */
	public ListResult<Location> getLocationByBaiduCityCode(int city_code)
			throws RESTException {
		setAuthorizer(null);
		setHttpMethod("POST");

		addParameter("baidu_id", city_code);

		JSONObject jsonObj = (JSONObject) request(BASE_URL_LCJ
				+ "division/baidu");

		try {
			ListResult<Location> result = new ListResult<Location>();
			// division is required: a response without it fails with ERRCODE_APP_PARSING even
			// though the outer call succeeded.
			JSONObject locationObj = jsonObj.getJSONObject("division");
			result.list = new ArrayList<Location>();
			if (JSONHelper.canParse(locationObj, "province_id")) {
				// The province entry gets an id, a code and a name but no alias; only the city
				// entry sets an alias.
				Location location = new Location();
				location.setId(locationObj.getString("province_id"));
				location.setCode(locationObj.getInt("porvince_number"));
				location.setName(locationObj.getString("province_name"));
				result.list.add(location);
			}
			if (JSONHelper.canParse(locationObj, "city_id")) {
				Location location = new Location();
				location.setId(locationObj.getString("city_id"));
				location.setCode(locationObj.getInt("city_number"));
				location.setName(locationObj.getString("city_name"));
				location.setAlias(locationObj.getString("city_alias"));
				result.list.add(location);
			}
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RESTException(RESTException.ERRCODE_APP_PARSING);
		}
	}

	public UrcOAuthToken deviceCreate() throws RESTException {
		setAuthorizer(null);
		setHttpMethod("POST");

		// Loads the stored token first, so fields the server does not return keep their saved
		// values when it is persisted.
		UrcOAuthToken token = UrcOAuthToken
				.load(getContext());
		// The seed is a digest of the device MAC, so repeated calls on the same hardware send the
		// same ts. It is set on the token before the request, but if request throws, persist is
		// never reached and the seed is not saved.
		String seed = MD5.digest(MacAddrUtil.getMac());
		token.setSeed(seed);
		Log.d(TAG, "seed = " + seed + " -len =" + seed.length());
		addParameter("ts", seed);

		JSONObject jsonObj = (JSONObject) request(BASE_URL_LCJ
				+ "device/create");

		try {
			// Each credential is overwritten only when the response has it. persist runs even if
			// none came back, and then saves at least the new seed.
			if (JSONHelper.canParse(jsonObj, "token"))
				token.setAccessToken(jsonObj.getString("token"));
			if (JSONHelper.canParse(jsonObj, "secret"))
				token.setAccessSecret(jsonObj.getString("secret"));
			if (JSONHelper.canParse(jsonObj, "device_id"))
				token.setDeviceId(jsonObj.getString("device_id"));

			token.persist();
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RESTException(RESTException.ERRCODE_APP_PARSING);
		}

		return token;
	}

	public String deviceSetInfo() throws RESTException {
		setAuthorizer(null);
		setHttpMethod("POST");

		UrcOAuthToken token = UrcOAuthToken
				.load(getContext());
		// Sends the stored token, secret and seed, so deviceCreate must have run before this call.
		// Otherwise the loaded token has no credentials to send.
		addParameter("t", token.getAccessToken());
		addParameter("s", token.getAccessSecret());
		addParameter("ts", token.getSeed());
		addParameter("m", MacAddrUtil.getMac());
		addParameter("sn", "");
		// The selected box and operator are read from STBSettingManager, so both must already be
		// chosen.
		STBSettingManager settingManager = new STBSettingManager(getContext());
		addParameter("bid", settingManager.getStb().getId());
		addParameter("opid", settingManager.getOperator().getId());
		JSONObject jsonObj = (JSONObject) request(BASE_URL_LCJ
				+ "device/setinfo");
		try {
			// Unlike in deviceCreate, device_id is required here. Without it nothing is persisted
			// and ERRCODE_APP_PARSING is thrown.
			String deviceId = jsonObj.getString("device_id");
			token.setDeviceId(deviceId);
			token.persist();
			return deviceId;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RESTException(RESTException.ERRCODE_APP_PARSING);
		}

	}
	
	public void feedbackConfigurationFailure(FeedbackInfo info) throws RESTException {
		setAuthorizer(null);
		UrcOAuthToken token = UrcOAuthToken.load(getContext());
		// deviceCreate issues its own request with its own method and parameters. That is why this
		// call sets its method and parameters only after deviceCreate returns.
		if (token.getAccessToken() == null) {
			token = deviceCreate();
		}
		setHttpMethod("POST");
		addParameter("did", token.getDeviceId());
		
		JSONObject obj = new JSONObject();
		try {
			if (info.getOperatorId()!=null) {
				obj.put("operator_id", info.getOperatorId());
			}
			if (info.getBoxId()!=null) {
				obj.put("box_id", info.getBoxId());
			}
			// A location code of 0 counts as unset and is left out. For example, with only an
			// operator id set, s carries just operator_id.
			if (info.getLocationCode()!=0) {
				obj.put("location_code", info.getLocationCode());
			}
		} catch (JSONException e) {
		}
		addParameter("s", obj.toString());
		addParameter("d", info.getDetailedProblemn());
		addParameter("q", info.getProblem());
		addParameter("p", info.getPhone());
		request(BASE_URL_LCJ+"device/feedback");
	}
	
	public void updateConfiguratedUser(ConfiguratedUserInfo info) throws RESTException {
		setAuthorizer(null);
		UrcOAuthToken token = UrcOAuthToken.load(getContext());
		if (token.getAccessToken() == null) {
			// A device without credentials is first created and then registered with its box and
			// operator through deviceSetInfo, each a separate request, before this call's own
			// parameters are queued.
			token = deviceCreate();
			deviceSetInfo();
		}
		setHttpMethod("POST");
		addParameter("token", token.getAccessToken());
		addParameter("secret", token.getAccessSecret());
		// A null MAC or community name falls back to the literal unknown. Ids are concatenated
		// with an empty string, so 12 is sent as "12".
		addParameter("user_mac_address", info.getUser_mac_address()==null?"unknown":info.getUser_mac_address());
		addParameter("p_id", info.getP_id()+"");
		addParameter("c_id", info.getC_id()+"");
		addParameter("operator_id", info.getOperator_id()+"");
		addParameter("stb_id", info.getStb_id()+"");
		addParameter("community_name", info.getCommunity_name()==null?"unknown":info.getCommunity_name()+"");
		
		request(BASE_URL_LCJ+"configurated_stb/save_info");
	}
	public void updateUserActionInfo(List<UserActionInfo> infoList) throws RESTException {
		setAuthorizer(null);
		UrcOAuthToken token = UrcOAuthToken.load(getContext());
		// Also registers again when only the device id is missing, because that id is sent as did.
		if (token.getAccessToken() == null || token.getDeviceId() == null) {
			token = deviceCreate();
		}
		System.out.println("----->>>>"+ token.getDeviceId());
		setHttpMethod("POST");
		addParameter("did", token.getDeviceId());
		addParameter("sid", null);
		JSONArray array = new JSONArray();
		for (int i = 0; i < infoList.size(); i++) {
			JSONObject obj = new JSONObject();
			try {
				// ts and a are put before the params string is parsed. If the string is not valid
				// JSON, the entry keeps ts and a but has no p. For example, params {"ch":2}
				// produce p:{"ch":2}.
				obj.put("ts", infoList.get(i).getTimestamp());
				obj.put("a", infoList.get(i).getAction().getValue());
				String sap = infoList.get(i).getActionParams();
				JSONObject oap = new JSONObject(sap);
				obj.put("p",oap);
			} catch (JSONException e) {
				Log.e(TAG, "updateUserActionInfo: "+e.getLocalizedMessage());
			}
			// The object is appended even after a JSONException, so the count sent as c matches
			// infoList.size().
			array.put(obj);
		}
		//c 条数
		addParameter("c", array.length());
		//b 内容
		addParameter("b", array.toString());
		request(BASE_URL_LCJ+"device/activity");
	}
	
	public void updateUserPidMapping(List<PidMapping> mappings) throws RESTException{
		setAuthorizer(null);
		UrcOAuthToken token = UrcOAuthToken.load(getContext());
		// Registers the device first when no access token is stored, then sends the token and
		// secret with the upload.
		if (token.getAccessToken() == null) {
			token = deviceCreate();
		}
		setHttpMethod("POST");
		addParameter("token", token.getAccessToken());
		addParameter("secret", token.getAccessSecret());
		JSONArray postArray = new JSONArray();
		for (int i = 0; i < mappings.size(); i++) {
			JSONObject key = new JSONObject();
			try {
				key.put("channel_id", mappings.get(i).getChannelId());
				key.put("remote_id", mappings.get(i).getRemoteId());
			} catch (JSONException e) {
				// Any put failure aborts with ERRCODE_APP_PARSING before anything is sent. An
				// empty list uploads json_str as [].
				throw new RESTException(RESTException.ERRCODE_APP_PARSING);
			}
			postArray.put(key);
		}
		addParameter("json_str", postArray.toString());
		request(BASE_URL_LCJ+"pid/upload");
	}
	
	public ListResult<PidMapping> getUserPidMapping() throws RESTException {
		setAuthorizer(null);
		setHttpMethod("POST");
		// Unlike the upload methods, this method never calls deviceCreate; it sends whatever token
		// and secret are stored.
		UrcOAuthToken token = UrcOAuthToken.load(getContext());
		addParameter("token", token.getAccessToken());
		addParameter("secret", token.getAccessSecret());
		JSONObject jsonObj = (JSONObject) request(BASE_URL_LCJ + "pid/by_operator");
		try {
			ListResult<PidMapping> result = new ListResult<PidMapping>();
			// Reads the channel array and tags it PidMapping. A missing key yields a result with
			// list and tag left at their defaults.
			if (JSONHelper.canParse(jsonObj, "channel")) {
				JSONArray array = jsonObj.getJSONArray("channel");
				List<PidMapping> keylist = new ArrayList<PidMapping>();
				JSONObject jsonKey;
				Object item;
				for (int i = 0; i < array.length(); i++) {
					item = array.get(i);
					if (JSONObject.NULL.equals(item))
						continue;
					jsonKey = (JSONObject) item;
					keylist.add(new PidMapping(jsonKey));
				}
				result.tag = "PidMapping";
				result.list = keylist;
			}
			if (JSONHelper.canParse(jsonObj, "has_more")) {
				result.hasMore = jsonObj.getBoolean("has_more");
			}
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RESTException(RESTException.ERRCODE_APP_PARSING);
		}
	}
	
	
}
