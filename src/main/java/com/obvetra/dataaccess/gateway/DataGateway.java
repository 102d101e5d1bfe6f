/*
 * Fetches categories, category groups, locations, statuses, regions and user regions from a remote
 * service and turns the JSON replies into objects with Gson. Each method builds its request, posts
 * it through the shared ServiceClient to the address in the string resource service_url plus a
 * path, and parses the reply. Any failure, including a reply code other than 1 where that is
 * checked, is rethrown as a GatewayException holding only the message text, so the original
 * exception type and stack trace do not reach the caller.
 */
package com.obvetra.dataaccess.gateway;

import android.content.Context;

import com.google.gson.Gson;
import com.obvetra.citizen.reporting.R;
import com.obvetra.dataaccess.ServiceClient;
import com.obvetra.model.GetCategoriesGroupResponse;
import com.obvetra.model.GetCategoriesResponse;
import com.obvetra.model.GetLocationsResponse;
import com.obvetra.model.category.GetRegionsResponse;
import com.obvetra.repository.UserRegion;
import com.obvetra.soa.model.entities.GeoLocation;
import com.obvetra.soa.model.entities.GetStatussesResponse;
import com.obvetra.soa.model.entities.Region;
import com.obvetra.soa.model.entities.Status;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataGateway {

	private final ServiceClient serviceClient;
	private final Context context;

	public DataGateway(ServiceClient service, Context context) {
		serviceClient = service;
		this.context = context;

	}

	/**
	 * Posts the given LastUpdated value as the only parameter and returns the parsed reply without
	 * checking its code, so the caller must inspect it.
	 */
	public GetCategoriesResponse getCategories(long timeName)
			throws GatewayException {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("LastUpdated", timeName);
		try {
			String json = serviceClient.post(context.getString(R.string.service_url)
					+ "api/Data.svc/categories/", parameters,
					true);
			Gson gson = new Gson();
			GetCategoriesResponse response = gson.fromJson(json,
					GetCategoriesResponse.class);
			return response;
		} catch (Exception e) {
			throw new GatewayException(e.getLocalizedMessage());
		}
	}
	
	/**
	 * Same request shape as getCategories but against the category-group path; this reply is also
	 * returned without a code check.
	 */
	public GetCategoriesGroupResponse getCategoryGroup(long timeName)
			throws GatewayException {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("LastUpdated", timeName);
		try {
			String json = serviceClient.post(context.getString(R.string.service_url)
					+ "api/Data.svc/categorygroupWithCategories/", parameters,
					true);
			Gson gson = new Gson();
			GetCategoriesGroupResponse response = gson.fromJson(json,
					GetCategoriesGroupResponse.class);
			return response;
		} catch (Exception e) {
			throw new GatewayException(e.getLocalizedMessage());
		}
	}

	/**
	 * Sends LastUpdated fixed at 0 together with the GUID and the coordinates read from gl, which
	 * must not be null.
	 */
	public GetLocationsResponse getLocations(String guid, GeoLocation gl)
			throws GatewayException {

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("LastUpdated", 0);
		parameters.put("GUID", guid);
		parameters.put("Latitude", gl.getLatitude());
		parameters.put("Longitude", gl.getLongitude());
		// The token is written into the caller's GeoLocation after its coordinates were copied;
		// only the parameter map is posted, so the token is not part of this request.
		gl.setServiceToken(context.getString(R.string.service_token));

		try {
			Gson gson = new Gson();
			String json = serviceClient.post(context.getString(R.string.service_url)
					+ "api/Data.svc/regionlocations/",
					parameters, true);
			GetLocationsResponse response = gson.fromJson(json,
					GetLocationsResponse.class);
			// A code other than 1 counts as failure; the GatewayException thrown here is caught
			// below and rewrapped with the same message.
			if (response.getCode() != 1) {
				throw new GatewayException(response.getDescriptionString());
			}
			return response;
		} catch (Exception e) {
			throw new GatewayException(e.getLocalizedMessage());
		}
	}

	/**
	 * Unlike the map-based calls, this builds a JSON body by hand holding only the service token
	 * and posts it as a string through the two-argument post.
	 */
	public List<Status> getStatusses() throws GatewayException {
		JSONObject js = new JSONObject();
		try {
			js.put("ServiceToken", context.getString(R.string.service_token));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			Gson gson = new Gson();
			String json = serviceClient.post(context.getString(R.string.service_url)
					+ "api/Data.svc/statuseswithgroups/", js.toString());
			GetStatussesResponse response = gson.fromJson(json,
					GetStatussesResponse.class);
			if (response.getCode() != 1) {
				throw new GatewayException(response.getDescription());
			}
			// Returns the parsed status list as is; it is null if the reply has no list.
			return response.getStatusList();
		} catch (Exception e) {
			throw new GatewayException(e.getLocalizedMessage());
		}

	}

	
	/**
	 * Posts LastUpdated 0 to the regionsV2 path and returns the region list from a reply whose
	 * code is 1.
	 */
	public List<Region> getRegions(String guid) throws GatewayException {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("LastUpdated", 0);
		try {
			Gson gson = new Gson();
			String json = serviceClient.post(context.getString(R.string.service_url)
					+ "api/Data.svc/regionsV2/", parameters, true);
			GetRegionsResponse response = gson.fromJson(json,GetRegionsResponse.class);
			if (response.getCode() != 1) {
				throw new GatewayException(response.getDescription());
			}
			return response.getRegions();
		} catch (Exception e) {
			throw new GatewayException(e.getLocalizedMessage());
		}
	}
	
	
	/**
	 * Posts only the GUID to the user service; GetUserRegionsResponse comes from this package, so
	 * it needs no import.
	 */
	public List<UserRegion> getUserRegions(String guid) throws GatewayException {
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("GUID", guid);
		try {
			Gson gson = new Gson();
			String json = serviceClient.post(context.getString(R.string.service_url)
					+ "api/User.svc/userregions/", parameters, true);
			// A reply without the UserRegions key parses with a null list, which is returned as is
			// when the code is 1.
			GetUserRegionsResponse response = gson.fromJson(json,GetUserRegionsResponse.class);
			if (response.getCode() != 1) {
				throw new GatewayException(response.getDescription());
			}
			return response.getUserRegions();
		} catch (Exception e) {
			throw new GatewayException(e.getLocalizedMessage());
		}
	}
}
