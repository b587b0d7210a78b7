package com.solvelix.bizzypulse.clientfollowup;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Polygon;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.TabbedActivity;
import com.solvelix.bizzypulse.utils.AppSetting;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.DebugLog;
import com.solvelix.bizzypulse.utils.Session;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

/**
 * A region's screen (extras: ClientId = the region's Id, ClientName), opened from a "Region"
 * schedule: a map above two RegionFragment tabs, the region itself (index 0) and its sub-regions
 * (index 1). The fragments draw the chosen outline (polygon) and the day's route on the map,
 * which is there only once Google Play services have given it; without it they still list and
 * mark the regions, against the app's stored location.
 */
public class RegionActivity extends TabbedActivity implements OnMapReadyCallback {
    public Bundle extras;
    public ActionBar actionBar;
    public Polygon polygon;
    private MapView mapView;
    private GoogleMap map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region);
        AppSetting.LoadSettings(this);
        extras = getIntent().getExtras();
        actionBar = setUpActionBar(extras.getString("ClientName"));
        try {
            mapView = new MapView(this);
            ((ViewGroup) findViewById(R.id.map)).addView(mapView);
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);
        } catch (RuntimeException e) {
            DebugLog.e("No map: " + e.getMessage());
            mapView = null;
        }
        // A fresh fix for the stored location, which stands in for the map's while there is none.
        SmartLocation.with(this).location().oneFix().start(new OnLocationUpdatedListener() {
            @Override
            public void onLocationUpdated(Location location) {
                CommonUtilities.saveLocationInPref(RegionActivity.this, location);
            }
        });

        setUpTabs(new String[]{"Region", "Sub Regions"}, 0);
    }

    @Override
    protected Fragment pageAt(int position) {
        Bundle args = new Bundle();
        args.putInt("index", position);
        Fragment fragment = new RegionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        try {
            map.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            DebugLog.e("No location permission: " + e.getMessage());
        }
    }

    /** The map, or null while Google Play services have not given one. */
    public GoogleMap getMap() {
        return map;
    }

    /**
     * Where the user is: the map's own location, or, with no map or no fix on it yet, the app's
     * stored location (null when there is none).
     */
    public Location getMyLocation() {
        Location here = map != null ? map.getMyLocation() : null;
        if (here == null && Session.GetCurrLat() != 0 && Session.GetCurrLong() != 0) {
            here = new Location("stored");
            here.setLatitude(Session.GetCurrLat());
            here.setLongitude(Session.GetCurrLong());
        }
        return here;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }
}
