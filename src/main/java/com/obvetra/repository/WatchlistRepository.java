/*
 * Handles area watchlists, region subscriptions and news flashes through UserGateway for the
 * stored app user. Each account method first reads the user from tblAppUser; if there is none, it
 * posts a SIGNOUT navigation event on the default EventBus and throws GatewayException, and
 * otherwise it sends that user's GUID. The news flash methods need no user and filter out items at
 * coordinates 0,0.
 */
package com.obvetra.repository;

import com.obvetra.dataaccess.gateway.GatewayException;
import com.obvetra.dataaccess.gateway.UserGateway;
import com.obvetra.model.AreaSubscription;
import com.obvetra.pubsub.NavigationAction;
import com.obvetra.pubsub.NavigationEvent;
import com.obvetra.soa.model.entities.NewsFlashV2;
import com.obvetra.soa.model.entities.Region;
import com.obvetra.soa.model.entities.ResponseBase;
import com.obvetra.sqlite.table.tblAppUser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class WatchlistRepository {

    private final UserGateway userGateway;

    public WatchlistRepository(UserGateway userGateway) {
        this.userGateway = userGateway;
    }

    public ResponseBase registerRegion(final List<UserRegion> RegionIds) throws GatewayException {
        // The sign-out event is posted before the throw, so subscribers are told even when the
        // caller swallows the exception.
        if (tblAppUser.getAppUser() == null) {
            EventBus.getDefault().post(new NavigationEvent(NavigationAction.SIGNOUT, null));
            throw new GatewayException("Please log in to proceed");
        }
        return userGateway.registerRegions(tblAppUser.getAppUser().getGuid(), RegionIds);
    }

    public ResponseBase subscribeToWatchlist(AreaSubscription subscription) throws GatewayException {
        if (tblAppUser.getAppUser() == null) {
            EventBus.getDefault().post(new NavigationEvent(NavigationAction.SIGNOUT, null));
            throw new GatewayException("Please log in to proceed");
        }
        return userGateway.subscribeToWatchlist(subscription, tblAppUser.getAppUser().getGuid());
    }

    public List<Region> regionsNearSubscription(AreaSubscription mAreaSubscription) throws GatewayException {
        if (tblAppUser.getAppUser() == null) {
            EventBus.getDefault().post(new NavigationEvent(NavigationAction.SIGNOUT, null));
            throw new GatewayException("Please log in to proceed");
        }
        return userGateway.regionsnearsubscription(mAreaSubscription, tblAppUser.getAppUser().getGuid());
    }

    public ResponseBase unsubscribeSubscription(List<Integer> areaSubscriptionIds) throws GatewayException {
        if (tblAppUser.getAppUser() == null) {
            EventBus.getDefault().post(new NavigationEvent(NavigationAction.SIGNOUT, null));
            throw new GatewayException("Please log in to proceed");
        }
        // Unsubscribes one id per gateway call and ignores each result; a throw partway leaves
        // earlier ids unsubscribed, and an empty list makes no calls. The method returns null
        // whenever it returns.
        for (Integer i : areaSubscriptionIds) {
            userGateway.unsubscribeAreaSubscription(i, tblAppUser.getAppUser().getGuid());
        }
        return null;
    }

    public List<AreaSubscription> getUserAreaSubscriptions() throws GatewayException {
        if (tblAppUser.getAppUser() == null) {
            EventBus.getDefault().post(new NavigationEvent(NavigationAction.SIGNOUT, null));
            throw new GatewayException("Please log in to proceed");
        }
        return userGateway.getUserAreaSubscription(tblAppUser.getAppUser().getGuid());
    }


    /**
     * Returns a new list, which is empty rather than null when the gateway returns null or
     * nothing.
     */
    public List<NewsFlashV2> getRegionNewsFlashes(int regionId) throws GatewayException {
        List<NewsFlashV2> newsFlashV2new = new ArrayList<>();

        List<NewsFlashV2> newsFlashV2List = userGateway.getRegionNewsFlashes(regionId);
        if (newsFlashV2List != null && newsFlashV2List.size() > 0) {
            for (NewsFlashV2 newsFlashV2 : newsFlashV2List) {
                // Only flashes with both coordinates exactly 0 are dropped: of (0,0), (-26.2,28.0)
                // and (0,18.4), the last two are kept.
                if (newsFlashV2.getLatitude() == 0 && newsFlashV2.getLongitude() == 0) {
                    continue;
                }

                newsFlashV2new.add(newsFlashV2);
            }
        }


        return newsFlashV2new;
    }

    /**
     * Filters the same way as getRegionNewsFlashes, but the gateway is queried by coordinates
     * instead of a region id.
     */
    public List<NewsFlashV2> getNewsFlashes(double Latitude, double Longitude) throws GatewayException {
        List<NewsFlashV2> newsFlashV2new = new ArrayList<>();

        List<NewsFlashV2> newsFlashV2List = userGateway.getNewsFlashes(Latitude, Longitude);
        if (newsFlashV2List != null && newsFlashV2List.size() > 0) {
            for (NewsFlashV2 newsFlashV2 : newsFlashV2List) {
                if (newsFlashV2.getLatitude() == 0 && newsFlashV2.getLongitude() == 0) {
                    continue;
                }

                newsFlashV2new.add(newsFlashV2);
            }
        }


        return newsFlashV2new;
    }

}
