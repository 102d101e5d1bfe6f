/*
 * Wraps the account, region, news-flash, area-subscription and push-device calls of a remote web
 * service behind plain Java methods. Most methods build a request body, either as a key/value map
 * or as a serialized JSON string, and post it through the shared ServiceClient to a URL formed
 * from the service_url string resource plus an "api/User.svc/" or "api/Map.svc/" path. The reply
 * is parsed with Gson, and a code other than 1 is treated as failure. Any exception inside the
 * call, including that failure, reaches the caller as a GatewayException carrying only the
 * localized message.
 */
package com.obvetra.dataaccess.gateway;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetra.citizen.reporting.R;
import com.obvetra.dataaccess.ServiceClient;
import com.obvetra.model.AreaSubscription;
import com.obvetra.model.GetUserAreaSubscriptionResponse;
import com.obvetra.model.UserSubscription;
import com.obvetra.model.issue.CustomFieldData;
import com.obvetra.model.user.GetUserResponse;
import com.obvetra.model.user.LoginResponse;
import com.obvetra.model.user.NewPasswordResponse;
import com.obvetra.model.user.PasswordResetResponse;
import com.obvetra.model.user.UpdateUserResponse;
import com.obvetra.repository.UserRegion;
import com.obvetra.soa.model.entities.NewsFlashV2;
import com.obvetra.soa.model.entities.Region;
import com.obvetra.soa.model.entities.ResponseBase;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no mutable state of its own, so one instance can be reused for many calls; each call
 * builds a fresh Gson and request body.
 */
public class UserGateway {
	/**
	 * Performs the actual HTTP get/post calls; all network traffic in this class goes through it.
	 */
	private final ServiceClient serviceClient;
	/**
	 * Used only to resolve string resources (service URL, service token, web logout URL) at call
	 * time.
	 */
	private final Context context;

	/**
	 * Both collaborators are stored as given; nothing here checks them for null, so a null
	 * argument only fails when a method first uses it.
	 */
	public UserGateway(ServiceClient serviceClient, Context context) {
		this.serviceClient = serviceClient;
		this.context = context;
	}

	/**
	 * Sends the address under the key "Email" to the passwordreset endpoint and returns the parsed
	 * reply only when its code is 1.
	 */
	public PasswordResetResponse passwordreset(String email)
			throws GatewayException {
		Map<String, String> map = new HashMap<String, String>();
		map.put("Email", email);
		try {
			// The URL is rebuilt on every call from the resource, so a change to service_url takes
			// effect without recreating the gateway.
			String jsonResult = serviceClient.post(
					context.getString(R.string.service_url) + "api/User.svc/"
							+ "passwordreset/", map, true);
			PasswordResetResponse response = new Gson().fromJson(jsonResult,
					PasswordResetResponse.class);
			// A GatewayException thrown here is caught by the catch below and rethrown as a new
			// GatewayException built from its localized message, so callers see the server
			// description as the message.
			if (response.getCode() != 1)
				throw new GatewayException(response.getDescription());
			return response;
		} catch (Exception e) {
			// Also catches parse and null failures: if the body is empty, Gson returns null and
			// getCode throws, which surfaces here as a GatewayException.
			throw new GatewayException(e.getLocalizedMessage());
		}
	}

	/**
	 * Posts Email and Password to the login endpoint; on code 1 the whole LoginResponse is
	 * returned for the caller to read.
	 */
	public LoginResponse loginuser(String email, String password)
			throws GatewayException {
		Map<String, String> map = new HashMap<String, String>();
		map.put("Email", email);
		map.put("Password", password);
		try {
			String jsonResult = serviceClient.post(
					context.getString(R.string.service_url) + "api/User.svc/"
							+ "login/", map, true);
			LoginResponse response = new Gson().fromJson(jsonResult,
					LoginResponse.class);
			if (response.getCode() != 1)
				throw new GatewayException(response.getDescription());
			return response;
		} catch (Exception e) {
			throw new GatewayException(e.getLocalizedMessage());
		}
	}
	
	/**
	 * Returns nothing on success; the only signal is the absence of a GatewayException, raised
	 * when the server code is not 1 or the call fails.
	 */
	public void checkVersion(String guid, String PlatformType, String DeviceDetails, Integer Version)
			throws GatewayException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("GUID", guid);
		map.put("PlatformType", PlatformType);
		map.put("DeviceDetails", DeviceDetails);
		// Version is boxed, so a null Integer is placed in the map as null rather than rejected
		// here.
		map.put("Version", Version);
		try {
			String jsonResult = serviceClient.post(
					context.getString(R.string.service_url) + "api/User.svc/"
							+ "checkversion/", map, true);
			ResponseBase response = new Gson().fromJson(jsonResult,
					ResponseBase.class);
			if (response.getCode() != 1)
				throw new GatewayException(response.getDescription());			
		} catch (Exception e) {
			throw new GatewayException(e.getLocalizedMessage());
		}
	}
	
	/**
	 * Registers a new account and returns the base response; the custom fields travel as one value
	 * produced by ServiceClient.asJson.
	 */
	public ResponseBase registeruser(String FirstName, String LastName, String Email, String Password, List<CustomFieldData> CustomFields)
			throws GatewayException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("FirstName", FirstName);
		map.put("LastName", LastName);
		map.put("Email", Email);
		map.put("Password", Password);
		// The list is converted before the try block, so anything asJson throws escapes without
		// being wrapped in GatewayException.
		map.put("CustomFields", ServiceClient.asJson(CustomFields));
		try {
			String jsonResult = serviceClient.post(
					context.getString(R.string.service_url) + "api/User.svc/"
							+ "register/", map, true);
			ResponseBase response = new Gson().fromJson(jsonResult,
					ResponseBase.class);
			if (response.getCode() != 1)
				throw new GatewayException(response.getDescription());
			return response;
		} catch (Exception e) {
			throw new GatewayException(e.getLocalizedMessage());
		}
	}
	
	/**
	 * Sends GUID and the new password to the newpassword endpoint and returns the parsed reply on
	 * code 1.
	 */
	public NewPasswordResponse newpassword(String GUID, String Password)
			throws GatewayException {
		Map<String, String> map = new HashMap<String, String>();
		map.put("GUID", GUID);
		map.put("Password", Password);		
		try {
			String jsonResult = serviceClient.post(
					context.getString(R.string.service_url) + "api/User.svc/"
							+ "newpassword/", map, true);
			NewPasswordResponse response = new Gson().fromJson(jsonResult,
					NewPasswordResponse.class);
			if (response.getCode() != 1)
				throw new GatewayException(response.getDescription());
			return response;
		} catch (Exception e) {
			throw new GatewayException(e.getLocalizedMessage());
		}
	}
	
	/**
	 * Updates profile fields for the GUID; the current password is always sent, and the new one is
	 * sent only when supplied.
	 */
	public UpdateUserResponse updateUser(String GUID, String FirstName, String LastName, String password, String newPassword, List<CustomFieldData> customFieldData)
			throws GatewayException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("GUID", GUID);
		map.put("FirstName", FirstName);
		map.put("LastName", LastName);
		map.put("Password", password);
		// Leaving newPassword null omits the NewPassword key entirely instead of sending an empty
		// value.
		if (newPassword != null) map.put("NewPassword", newPassword);			
		// The key here is "CustomFieldData", unlike "CustomFields" used by registeruser.
		map.put("CustomFieldData", ServiceClient.asJson(customFieldData));
		try {
			String jsonResult = serviceClient.post(
					context.getString(R.string.service_url) + "api/User.svc/"
							+ "update/", map, true);
			UpdateUserResponse response = new Gson().fromJson(jsonResult,
					UpdateUserResponse.class);
			if (response.getCode() != 1)
				throw new GatewayException(response.getDescription());
			else return response;
		} catch (Exception e) {
			throw new GatewayException(e.getLocalizedMessage());
		}
	}
	
	/**
	 * Fetches the profile for a GUID from the user endpoint and returns the full GetUserResponse.
	 */
	public GetUserResponse getUser(String GUID)
			throws GatewayException {
		Map<String, String> map = new HashMap<String, String>();
		map.put("GUID", GUID);
		
		try {
			String jsonResult = serviceClient.post(
					context.getString(R.string.service_url) + "api/User.svc/"
							+ "user/", map, true);
			GetUserResponse response = new Gson().fromJson(jsonResult,
					GetUserResponse.class);
			if (response.getCode() != 1)
				throw new GatewayException(response.getDescription());
			return response;
		} catch (Exception e) {
			throw new GatewayException(e.getLocalizedMessage());
		}
	}
	
	/**
	 * Returns only the regionList field of the reply, not the response wrapper.
	 */
	public List<Region> getUserSubscribedToRegions(String GUID)
			throws GatewayException {
		Map<String, String> map = new HashMap<String, String>();
		map.put("GUID", GUID);
		
		try {
			String jsonResult = serviceClient.post(
					context.getString(R.string.service_url) + "api/User.svc/"
							+ "userregions/", map, true);
			
			// Parsed into a nested response type that exposes regionList directly as a field.
			GetUserSubscribedToRegionsResponse response = new Gson().fromJson(jsonResult, GetUserSubscribedToRegionsResponse.class);
			
			if (response.getCode() != 1)
				throw new GatewayException(response.getDescription());
			else 
				return response.regionList;
		} catch (Exception e) {
			throw new GatewayException(e.getLocalizedMessage());
		}
	}
	
	/**
	 * Sends the GUID and the user's regions; the regions are serialized with Gson and then
	 * re-parsed into an org.json JSONArray before being placed in the map.
	 */
	public ResponseBase registerRegions(String GUID, List<UserRegion> userRegions)
			throws GatewayException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("GUID", GUID);

        Gson gson = new Gson();
		// The TypeToken gives Gson the generic element type, so each UserRegion is serialized with
		// its own fields.
		Type type = new TypeToken<ArrayList<UserRegion>>(){}.getType();
		String json = gson.toJson(userRegions, type);

		try {
			// Placing a JSONArray in the map, rather than the JSON string, lets the value be
			// nested as an array rather than a quoted string, assuming ServiceClient serializes
			// org.json values that way.
			JSONArray newUserRegions = new JSONArray(json);
			map.put("UserRegions", newUserRegions);
		} catch (JSONException e1) {
			// On a parse failure the stack trace is printed and the request is still posted,
			// without the UserRegions key.
			e1.printStackTrace();
		}

		try {
			String jsonResult = serviceClient.post(
					context.getString(R.string.service_url) + "api/User.svc/"
							+ "registerregion/", map, true);
			ResponseBase response = new Gson().fromJson(jsonResult, ResponseBase.class);
			if (response.getCode() != 1)
				throw new GatewayException(response.getDescription());
			else
				return response;
		} catch (Exception e) {
			throw new GatewayException(e.getLocalizedMessage());
		}
	}
	
	/**
	 * Posts RegionId to the Map service's regionnewsflashes endpoint and returns just the news
	 * flash list from the reply.
	 */
	public List<NewsFlashV2> getRegionNewsFlashes(int regionId)
			throws GatewayException {
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("RegionId", regionId);
		
		try {
			String jsonResult = serviceClient.post(
					context.getString(R.string.service_url) + "api/Map.svc/"
							+ "regionnewsflashes/", map, true);
			
			GetRegionNewsFlashesResponse response = new Gson().fromJson(jsonResult, GetRegionNewsFlashesResponse.class);
			
			if (response.getCode() != 1)
				throw new GatewayException(response.getDescription());
			else 
				return response.newsFlashList;
		} catch (Exception e) {
			throw new GatewayException(e.getLocalizedMessage());
		}
	}
	
	/**
	 * Sends the same RegionId body to the same regionnewsflashes endpoint and parses the same
	 * response type, returning newsFlashList.
	 */
	public List<NewsFlashV2> getRegionNearSubscription(int regionId)
			throws GatewayException {
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("RegionId", regionId);
		
		try {
			String jsonResult = serviceClient.post(
					context.getString(R.string.service_url) + "api/Map.svc/"
							+ "regionnewsflashes/", map, true);
			
			GetRegionNewsFlashesResponse response = new Gson().fromJson(jsonResult, GetRegionNewsFlashesResponse.class);
			
			if (response.getCode() != 1)
				throw new GatewayException(response.getDescription());
			else 
				return response.newsFlashList;
		} catch (Exception e) {
			throw new GatewayException(e.getLocalizedMessage());
		}
	}
	
	/**
	 * Looks up news flashes by position; latitude and longitude are boxed as Doubles in the map
	 * and the reply is read with the same type as the region-based lookups.
	 */
	public List<NewsFlashV2> getNewsFlashes(double lat, double lon)
			throws GatewayException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Latitude", lat);
		map.put("Longitude", lon);
		
		try {
			String jsonResult = serviceClient.post(
					context.getString(R.string.service_url) + "api/Map.svc/"
							+ "newsflashes/", map, true);
			
			GetRegionNewsFlashesResponse response = new Gson().fromJson(jsonResult, GetRegionNewsFlashesResponse.class);
			
			if (response.getCode() != 1)
				throw new GatewayException(response.getDescription());
			else 
				return response.newsFlashList;
		} catch (Exception e) {
			throw new GatewayException(e.getLocalizedMessage());
		}
	}	
	
	/**
	 * Builds a UserSubscription (GUID, area, service token) and posts it as a Gson JSON string
	 * rather than a key/value map.
	 */
	public ResponseBase subscribeToWatchlist(AreaSubscription areaSubscription, String GUID)
			throws GatewayException {
		UserSubscription userSubscription = new UserSubscription();
		userSubscription.setGUID(GUID);
		userSubscription.setAreaSubscription(areaSubscription);
		// The service token is added to the object here, because this two-argument post receives
		// the finished JSON body.
		userSubscription.setServiceToken(context.getString(R.string.service_token));

		try {
			// Uses the post overload that takes a ready JSON string and no third flag argument.
			String jsonResult = serviceClient.post(
					context.getString(R.string.service_url) + "api/User.svc/"
							+ "areasubscription/", new Gson().toJson(userSubscription));
			ResponseBase response = new Gson().fromJson(jsonResult, ResponseBase.class);
			if (response.getCode() != 1)
				throw new GatewayException(response.getDescription());
			else
				return response;
		} catch (Exception e) {
			throw new GatewayException(e.getLocalizedMessage());
		}
	}

	/**
	 * Removes one area subscription identified by its id for the given GUID; on code 1 the base
	 * response is returned.
	 */
	public ResponseBase unsubscribeAreaSubscription(int areaSubscriptionId, String GUID)
			throws GatewayException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("GUID", GUID);
		map.put("AreaSubscriptionId", areaSubscriptionId);

		try {
			String jsonResult = serviceClient.post(
					context.getString(R.string.service_url) + "api/User.svc/" +
							"unsubscribeareasubscription/", map, true);
			ResponseBase response = new Gson().fromJson(jsonResult, ResponseBase.class);
			if (response.getCode() != 1)
				throw new GatewayException(response.getDescription());
			else
				return response;
		} catch (Exception e) {
			throw new GatewayException(e.getLocalizedMessage());
		}
	}

	/**
	 * Uses the same UserSubscription body as subscribeToWatchlist but sends it to the Map service
	 * to ask which regions lie near the area.
	 */
	public List<Region> regionsnearsubscription(AreaSubscription areaSubscription, String GUID)
			throws GatewayException {
		UserSubscription userSubscription = new UserSubscription();
		userSubscription.setGUID(GUID);
		userSubscription.setAreaSubscription(areaSubscription);
		userSubscription.setServiceToken(context.getString(R.string.service_token));
		
		try {
			String jsonResult = serviceClient.post(
					context.getString(R.string.service_url) + "api/Map.svc/" +
							"regionsnearsubscription/", new Gson().toJson(userSubscription));
			// Reads the list through getRegions() on the parsed reply.
			GetRegionsNearSubscriptionResponse response = new Gson().fromJson(jsonResult, GetRegionsNearSubscriptionResponse.class);
			if (response.getCode() != 1)
				throw new GatewayException(response.getDescription());
			else
				return response.getRegions();
		} catch (Exception e) {
			throw new GatewayException(e.getLocalizedMessage());
		}		
	}	
	
	/**
	 * Returns the user's area subscriptions from the reply's getUserAreaSubscriptions() on code 1.
	 */
	public List<AreaSubscription> getUserAreaSubscription(String GUID)
			throws GatewayException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("GUID", GUID);
		try {
			String jsonResult = serviceClient.post(
					context.getString(R.string.service_url) + "api/User.svc/" +
							"getuserareasubscription/", map, true);
			GetUserAreaSubscriptionResponse response = new Gson().fromJson(jsonResult, GetUserAreaSubscriptionResponse.class);
			if (response.getCode() != 1)
				throw new GatewayException(response.getDescription());
			else
				return response.getUserAreaSubscriptions();
		} catch (Exception e) {
			throw new GatewayException(e.getLocalizedMessage());
		}		
	}

	/**
	 * Issues a GET to the separate weblogout_url resource and ignores the body; only exceptions
	 * are reported, with no code check.
	 */
	public void webLogout() throws GatewayException {		
		try {
            serviceClient.get(
					context.getString(R.string.weblogout_url));
		} catch (Exception e) {
			throw new GatewayException(e.getLocalizedMessage());
		}
	}
	
	/**
	 * Registers a device for push messages: Platform, Handle and Tags are nested under
	 * "DeviceUpdate" next to ServiceToken and GUID in one JSON object.
	 */
	public ResponseBase registerDevice(String GUID, String Platform, String Handle, List<String> Tags)
			throws GatewayException {
		JSONObject js = new JSONObject();
		try {
			JSONObject jsNew = new JSONObject();
			jsNew.put("Platform", Platform);
			jsNew.put("Handle", Handle);
			// Wraps the tag list in a JSONArray so the tags are sent as a JSON array.
			jsNew.put("Tags", new JSONArray(Tags));
			js.put("ServiceToken", context.getString(R.string.service_token));
			js.put("GUID", GUID);
			js.put("DeviceUpdate", jsNew);
		} catch (JSONException e) {
			// If building the object fails, the stack trace is printed and whatever keys were
			// already added are still posted.
			e.printStackTrace();
		}				
		
		try {
			String jsonResult = serviceClient.post(
					context.getString(R.string.service_url) + "api/User.svc/" +
							"registerdeviceforpush/", js.toString());
			// The reply is parsed as GetUserAreaSubscriptionResponse and read through the
			// ResponseBase type, so only its code and description are used here.
			ResponseBase response = new Gson().fromJson(jsonResult, GetUserAreaSubscriptionResponse.class);
			if (response.getCode() != 1)
				throw new GatewayException(response.getDescription());
			else
				return response;
		} catch (Exception e) {
			throw new GatewayException(e.getLocalizedMessage());
		}		
	}	
	
	/**
	 * Deregisters a push handle for the GUID, sending ServiceToken, GUID and Handle as flat keys
	 * of one JSON object.
	 */
	public ResponseBase deregisterDevice(String GUID, String Handle)
			throws GatewayException {
		JSONObject js = new JSONObject();
		try {
			js.put("ServiceToken", context.getString(R.string.service_token));
			js.put("GUID", GUID);
			js.put("Handle", Handle);
		} catch (JSONException e) {
			e.printStackTrace();
		}				
		
		try {
			// The body is the object's toString() output, posted through the string overload with
			// no third flag argument.
			String jsonResult = serviceClient.post(
					context.getString(R.string.service_url) + "api/User.svc/" +
							"unsubscribedevicefrompush/", js.toString());
			ResponseBase response = new Gson().fromJson(jsonResult, ResponseBase.class);
			if (response.getCode() != 1)
				throw new GatewayException(response.getDescription());
			else
				return response;
		} catch (Exception e) {
			throw new GatewayException(e.getLocalizedMessage());
		}		
	}		
}
