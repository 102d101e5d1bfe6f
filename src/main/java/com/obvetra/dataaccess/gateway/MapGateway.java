/*
 * Wraps the map endpoints of the same JSON service that IssueGateway calls. Each method builds a
 * request map, posts it through ServiceClient to a path under the service_url string resource,
 * parses the reply with Gson and treats only code 1 as success. Results are unwrapped before they
 * are returned, as either an issue list or an address string. Any failure, a rejected code
 * included, reaches the caller as a GatewayException carrying only the message text.
 */
package com.obvetra.dataaccess.gateway;

import android.content.Context;

import com.google.gson.Gson;
import com.obvetra.citizen.reporting.R;
import com.obvetra.dataaccess.ServiceClient;
import com.obvetra.model.GetRegionIssuesResponse;
import com.obvetra.model.issue.Issue;
import com.obvetra.soa.model.entities.ResponseBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapGateway {
    private final ServiceClient serviceClient;
    private final Context context;

    public MapGateway(ServiceClient serviceClient, Context context) {
        this.serviceClient = serviceClient;
        this.context = context;
    }

    /**
     * Lists the issues in regionId for guid and returns the list taken from the response rather
     * than the response itself.
     */
    public List<Issue> regionIssues(String guid, int regionId) throws GatewayException {
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("RegionId", regionId);
        requestData.put("GUID", guid);
        try {
            String returnedJson = this.serviceClient.post(context.getString(R.string.service_url) + "api/Map.svc/regionissues/", requestData, true);
            GetRegionIssuesResponse getRegionIssuesResponse = new Gson().fromJson(returnedJson, GetRegionIssuesResponse.class);
            if (getRegionIssuesResponse.getCode() != 1) {
                throw new GatewayException(getRegionIssuesResponse.getDescription());
            }
            return getRegionIssuesResponse.getIssues();
        } catch (Exception e) {
            throw new GatewayException(e.getLocalizedMessage());
        }

    }

    /**
     * Latitude and Longitude are sent as the doubles given, and Radius, CategoryId and MaxDays are
     * sent as ints.
     */
    public List<Issue> aroundMeIssues(String GUID, double lat, double lon, int radius, int categoryId, boolean showClosed, int maxDays) throws GatewayException {
        // HashMap keeps no insertion order, so the order of these puts has no effect on the
        // request; ShowClosed is the only boolean among the values.
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("Radius", radius);
        requestData.put("CategoryId", categoryId);
        requestData.put("ShowClosed", showClosed);
        requestData.put("MaxDays", maxDays);
        requestData.put("Latitude", lat);
        requestData.put("Longitude", lon);
        requestData.put("GUID", GUID);
        try {
            String returnedJson = this.serviceClient.post(context.getString(R.string.service_url) + "api/Map.svc/aroundme/", requestData, true);
            GetAroundIssuesResponse aroundIssuesResponse = new Gson().fromJson(returnedJson, GetAroundIssuesResponse.class);
            if (aroundIssuesResponse.getCode() != 1) {
                throw new GatewayException(aroundIssuesResponse.getDescription());
            }
            return aroundIssuesResponse.getIssues();
        } catch (Exception e) {
            throw new GatewayException(e.getLocalizedMessage());
        }
    }

    /**
     * Sends a coordinate pair and, on code 1, returns the address string read from the parsed
     * response.
     */
    public String getAddress(String GUID, double lat, double lon) throws GatewayException {
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("GUID", GUID);
        requestData.put("Latitude", lat);
        requestData.put("Longitude", lon);
        try {
            String returnedJson = this.serviceClient.post(context.getString(R.string.service_url) + "api/Map.svc/address/", requestData, true);
            GetMapAddressResponse getMapAddressResponse = new Gson().fromJson(returnedJson, GetMapAddressResponse.class);
            if (getMapAddressResponse.getCode() != 1) {
                throw new GatewayException(getMapAddressResponse.getDescription());
            }
            return getMapAddressResponse.getAddress();
        } catch (Exception e) {
            throw new GatewayException(e.getLocalizedMessage());
        }
    }

    /**
     * Sends a free-text Address to the location endpoint; the reply is read only as ResponseBase,
     * and after the code 1 check the method returns that object's toString() result.
     */
    public String getAddressFromString(String GUID, String address) throws GatewayException {
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("GUID", GUID);
        requestData.put("Address", address);
        try {
            String returnedJson = this.serviceClient.post(context.getString(R.string.service_url) + "api/Map.svc/location/", requestData, true);
            ResponseBase getMapAddressResponse = new Gson().fromJson(returnedJson, ResponseBase.class);
            if (getMapAddressResponse.getCode() != 1) {
                throw new GatewayException(getMapAddressResponse.getDescription());
            }
            return getMapAddressResponse.toString();
        } catch (Exception e) {
            throw new GatewayException(e.getLocalizedMessage());
        }
    }
}
