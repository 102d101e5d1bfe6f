/*
 * Hosts a Google map created in code and, once the map is ready, picks one of five modes by
 * checking the intent extras in a fixed order. The location modes share
 * Transporter.SelectLocationResult: the view modes read it to place a pin, and the picker writes
 * the tapped point back to it. In the around-me mode, centre comes from startPoint. centre then
 * drives the closed-issues menu item, the service-area outline, the map location saved on pause
 * and the GetIssuesAroundMe query, whose results replace everything drawn on the map.
 */
package com.obvetra.citizen.reporting;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetra.CitrepStyle;
import com.obvetra.DependencyFactory;
import com.obvetra.TaskHelper;
import com.obvetra.common.Constants;
import com.obvetra.common.GpsUtil;
import com.obvetra.common.Transporter;
import com.obvetra.dataaccess.gateway.GatewayException;
import com.obvetra.model.AsyncResult;
import com.obvetra.model.issue.Issue;
import com.obvetra.soa.model.entities.NewsFlash;
import com.obvetra.sqlite.table.tblAppUser;

import java.util.List;

import de.keyboardsurfer.android.widget.crouton.Crouton;

/**
 * The map screen. Its mode comes from the starting intent:
 * "Select_Location" lets the user pick a point, which goes back as RESULT_OK with "latlng" (a
 * LatLng as JSON) and in Transporter.SelectLocationResult; "ViewIssueLocationOnly" and
 * "ViewNewsFlashLocationOnly" (with "NewsFlashId") show Transporter.SelectLocationResult;
 * "points" (a JSON list of issues) shows those issues; "NormalMap", or no extras, shows the issues
 * around the user.
 */
public class MapActivity extends BaseActivity implements OnMapReadyCallback {
    /**
     * Radius passed unchanged to the repository's getIssuesAroundMe query, together with the
     * centre's latitude and longitude.
     */
    private static final int AROUND_ME_RADIUS = 1421;
    /**
     * Camera zoom used by every moveTo call, whatever the mode.
     */
    private static final float ZOOM = 14f;

    private GoogleMap map;
    /**
     * Set only in the default mode, so a non-null centre is what marks the around-me mode for
     * showIssues, onPause and the options menu.
     */
    private LatLng centre;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SupportMapFragment mapFragment = new SupportMapFragment();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mapFragment).commit();
        // The fragment fills the whole content view, so the screen has no layout of its own; map
        // stays null until onMapReady is called back.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        Intent intent = getIntent();
        // An intent carrying several of these extras takes the first branch that matches.
        if (intent.getBooleanExtra("Select_Location", false)) {
            setTitle("Tap to choose the location");
            // Reopening the picker starts from the last chosen point when there is one, and
            // otherwise from startPoint.
            moveTo(Transporter.SelectLocationResult != null ? Transporter.SelectLocationResult : startPoint());
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng point) {
                    // The point goes back two ways: in the static Transporter field, which the
                    // view modes read, and as JSON in the result intent.
                    Transporter.SelectLocationResult = point;
                    setResult(Activity.RESULT_OK, new Intent().putExtra("latlng", new Gson().toJson(point)));
                    finish();
                }
            });
        } else if (intent.getBooleanExtra("ViewIssueLocationOnly", false)) {
            // The view modes rely on the caller setting Transporter.SelectLocationResult before
            // starting the activity.
            addPin(Transporter.SelectLocationResult, "Issue", R.drawable.pin_placeholder);
            moveTo(Transporter.SelectLocationResult);
        } else if (intent.getBooleanExtra("ViewNewsFlashLocationOnly", false)) {
            // A missing NewsFlashId becomes 0; when no news flash is found, the pin gets the
            // generic title instead of a description.
            NewsFlash newsFlash = Transporter.GetNewsFlashById(intent.getIntExtra("NewsFlashId", 0));
            addPin(Transporter.SelectLocationResult, newsFlash == null ? "Newsflash" : newsFlash.getDescription(), R.drawable.newsflash_pin);
            moveTo(Transporter.SelectLocationResult);
        } else if (intent.hasExtra("points")) {
            List<Issue> issues = new Gson().fromJson(intent.getStringExtra("points"), new TypeToken<List<Issue>>() {}.getType());
            showIssues(issues);
            // The camera goes to the first issue, so the list must not be empty; get(0) throws on
            // an empty list.
            moveTo(new LatLng(issues.get(0).getLatitude(), issues.get(0).getLongitude()));
        } else {
            centre = startPoint();
            moveTo(centre);
            // Rebuilds the menu now that centre is set, which makes the show-closed item visible.
            invalidateOptionsMenu();
            TaskHelper.execute(new GetIssuesAroundMe());
        }
    }

    /** Where the map opens: the device's position, else where it was last left, else the default. */
    private LatLng startPoint() {
        LatLng point = new GpsUtil().getMyLocation(this);
        if (point == null) {
            point = Transporter.getLastKnownMapLocation(this);
        }
        return point != null ? point : Constants.NoMapLocation;
    }

    private void moveTo(LatLng point) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, ZOOM));
    }

    private void addPin(LatLng point, String title, int pin) {
        // Each pin icon is the drawable scaled to a 50 dp square; on a screen with density 2.0
        // that is 100 px.
        map.addMarker(new MarkerOptions().position(point).title(title)
                .icon(BitmapDescriptorFactory.fromBitmap(Utils.resize(pin, Utils.getPixelsForDP(this, 50), this))));
    }

    /** Puts the issues on the map; around the user, with the outline of the service area. */
    private void showIssues(List<Issue> issues) {
        // Clearing first makes each refresh replace all pins and the outline instead of adding to
        // the old ones.
        map.clear();
        // The outline is drawn only in around-me mode, and only when the region points are already
        // in Transporter.
        if (centre != null && Transporter.JRA_REGION != null) {
            map.addPolygon(new PolygonOptions().addAll(Transporter.JRA_REGION)
                    .strokeColor(getResources().getColor(R.color.ColorPrimary)).strokeWidth(2));
        }
        for (Issue issue : issues) {
            // Pins are titled "SR" plus the issue id, so id 42 gives "SR42".
            addPin(new LatLng(issue.getLatitude(), issue.getLongitude()), "SR" + issue.getId(), R.drawable.pin_placeholder);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the around-me mode saves its centre; startPoint falls back to this saved point when
        // there is no GPS fix.
        if (centre != null) {
            Transporter.setLastKnownMapLocation(this, centre);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // The debug group is always hidden on this screen.
        menu.setGroupVisible(R.id.menu_main_debug, false);
        menu.findItem(R.id.menu_item_show_closed).setChecked(Transporter.getShowClosedIssues());
        // The closed-issues toggle only affects around-me queries, so it is hidden in the other
        // modes.
        menu.findItem(R.id.menu_item_show_closed).setVisible(centre != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_show_closed) {
            // Flips the stored setting, mirrors it in the check mark, and reloads; showIssues then
            // clears the old pins.
            Transporter.setShowClosedIssues(!Transporter.getShowClosedIssues());
            item.setChecked(Transporter.getShowClosedIssues());
            TaskHelper.execute(new GetIssuesAroundMe());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The issues within reach of the map's centre. */
    public class GetIssuesAroundMe extends AsyncTask<Void, Void, AsyncResult<List<Issue>>> {
        @Override
        protected AsyncResult<List<Issue>> doInBackground(Void... params) {
            try {
                // Reads centre when the task runs, so it must already be set; the default mode
                // sets it before starting the task.
                return new AsyncResult<>(DependencyFactory.getInstance(MapActivity.this).getMapRepository()
                        .getIssuesAroundMe(tblAppUser.getAppUser().getGuid(), centre.latitude, centre.longitude,
                                AROUND_ME_RADIUS, 0, Transporter.getShowClosedIssues(), Constants.getMaxClosedIssuesDays()));
            } catch (GatewayException e) {
                // Gateway failures are wrapped instead of thrown, so onPostExecute can show them
                // on the UI thread; other exceptions are not caught here.
                return new AsyncResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncResult<List<Issue>> result) {
            // Results that arrive while isActive is false are dropped.
            if (!isActive) {
                return;
            }
            if (result.getError() != null) {
                // An error shows as an alert banner and leaves the current pins in place.
                Crouton.showText(MapActivity.this, result.getError().getLocalizedMessage(), CitrepStyle.ALERT);
            } else {
                showIssues(result.getResult());
            }
        }
    }
}
