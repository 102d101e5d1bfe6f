/*
 * Passes map queries straight to MapGateway and returns its results; arguments are forwarded
 * unchanged and GatewayException reaches the caller.
 */
package com.obvetra.repository;

import com.obvetra.dataaccess.gateway.GatewayException;
import com.obvetra.dataaccess.gateway.MapGateway;
import com.obvetra.model.issue.Issue;

import java.util.List;

public class MapRepository {
    private final MapGateway mapGateway;

    public MapRepository(MapGateway mapGateway) {
        this.mapGateway = mapGateway;
    }

    public List<Issue> getIssuesByRegion(String GUID, int regionId) throws GatewayException {
        return mapGateway.regionIssues(GUID, regionId);
    }

    /**
     * radius, categoryId, showClosed and maxDays go to the gateway in this order, with no checks
     * here.
     */
    public List<Issue> getIssuesAroundMe(String GUID, double lat, double lon, int radius, int categoryId,
                                         boolean showClosed, int maxDays) throws GatewayException {
        return mapGateway.aroundMeIssues(GUID, lat, lon, radius, categoryId, showClosed, maxDays);
    }

    public String getMapAddress(String GUID, double lat, double lon) throws GatewayException {
        return mapGateway.getAddress(GUID, lat, lon);
    }

    /**
     * Looks up an address from free text rather than coordinates; the toString parameter is that
     * text.
     */
    public String getMapAddressFromString(String GUID, String toString) throws GatewayException {
        return mapGateway.getAddressFromString(GUID, toString);
    }
}
