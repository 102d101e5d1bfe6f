/*
 * Shows one news flash in detail. onCreate parses it from the "NewsFlashNew" JSON argument, and
 * onCreateView fills the text fields and then asks the child map fragment for its map. Once the
 * map has loaded, a scaled pin is placed at the news flash's coordinates and the camera jumps to
 * it. Both the text setup and the map callback read the newsFlashV2 field, so it must be set in
 * onCreate before the view is built.
 */
package com.obvetra.issue;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.obvetra.citizen.reporting.R;
import com.obvetra.citizen.reporting.Utils;
import com.obvetra.soa.model.entities.NewsFlashV2;

import java.text.SimpleDateFormat;

public class NewsflashFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Stays null when the fragment has no arguments.
     */
    NewsFlashV2 newsFlashV2;
    private GoogleMap mMap; // Null until the map is ready.


    private String mParam1;
    private String mParam2;
    private SimpleDateFormat simpleDateFormat;


    public NewsflashFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String newsFlash = getArguments().getString("NewsFlashNew");
            // Gson fills NewsFlashV2 by matching JSON field names. A missing key gives a null
            // string, and Gson then returns null.
            newsFlashV2 = new Gson().fromJson(newsFlash, NewsFlashV2.class);

        }
    }

    /**
     * Only requests the map while mMap is null; if a map is already held, the given callback is
     * not registered. getMapAsync delivers the map on the main thread, and mMap is assigned before
     * the loaded callback is attached so that callback can use it.
     */
    private void setUpMapIfNeeded(final GoogleMap.OnMapLoadedCallback onmapLoadedCallback) {
        if (mMap == null) {
            // The map fragment is nested in this fragment's own layout, so it is found through the
            // child fragment manager and only after the layout is inflated.
            SupportMapFragment mapFragment = (SupportMapFragment)
                    getChildFragmentManager().findFragmentById(R.id.smallMap);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    // Either fine or coarse location permission is enough to show the user's own
                    // position. The news flash's marker and camera need neither.
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                        mMap.setMyLocationEnabled(true);
                    }
                    // Registered after the map is ready, so the marker is added only once the map
                    // has finished loading.
                    mMap.setOnMapLoadedCallback(onmapLoadedCallback);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_newsflash, container, false);
        // The text fields are filled synchronously, before any map work starts.
        setNewsflashUIElements(view, newsFlashV2);



        // map loaded callback for the map setup
        setUpMapIfNeeded(
                new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                            // add the marker of the newsflash and zoom in on it
                            final BitmapDescriptor  bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(Utils.resize(R.drawable.newsflash_pin, Utils.getPixelsForDP(getActivity(), 50), getActivity()));
                            // A coordinate of exactly 0 is treated as missing and both must be
                            // nonzero, so a flash at (0, 5.1) gets no marker and no zoom.
                            if (newsFlashV2.getLatitude() != 0 && newsFlashV2.getLongitude() != 0)
                            {
                                LatLng latLng = new LatLng(newsFlashV2.getLatitude(), newsFlashV2.getLongitude());
                                // The marker snippet carries the news flash id as a string.
                                mMap.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .title("Newsflash")
                                        .snippet(String.valueOf(newsFlashV2.getId()))
                                        .icon(bitmapDescriptor));
                                zoomToFitEasy(latLng);
                        }
                    }
                });



        return view;
    }

    private void zoomToFitEasy(LatLng latlng)
    {
        // Uses a fixed zoom level of 12. moveCamera jumps without animation.
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latlng, 12);
        mMap.moveCamera(cu);
    }

    /**
     * The title is always the constant "Newsflash", and the id is shown without the "Ref No:"
     * prefix used in the issue list.
     */
    private View setNewsflashUIElements(View rowView, NewsFlashV2 newsFlashV2){

        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        TextView tvTitle = (TextView) rowView.findViewById(R.id.tvIssueTitle);
        tvTitle.setText("Newsflash");
        EditText etDescription = (EditText) rowView.findViewById(R.id.tvDescriptionDetail);
        TextView tvNr = (TextView) rowView.findViewById(R.id.tvIssueNr);
        TextView tvDate = (TextView) rowView.findViewById(R.id.tvIssueDate);

        // A null or empty description shows the "No description" placeholder.
        if(newsFlashV2.getDescription() != null && !newsFlashV2.getDescription().equals("")) {
            etDescription.setText(newsFlashV2.getDescription());
        }
        else {
            etDescription.setText("No description");
        }
        tvDate.setText(simpleDateFormat.format(newsFlashV2.getCreatedDate()));
        tvNr.setText(newsFlashV2.getId().toString());

        return  rowView;
    }


}
