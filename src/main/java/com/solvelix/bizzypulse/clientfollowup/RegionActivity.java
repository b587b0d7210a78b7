package com.solvelix.bizzypulse.clientfollowup;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Polygon;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.utils.AppSetting;
import com.solvelix.bizzypulse.utils.DebugLog;

/**
 * A client's regions: a map above RegionFragment's list (extras: ClientId, ClientName). The
 * fragment draws the chosen region's outline (polygon) and the day's route on the map, which is
 * there only once Google Play services have given it.
 */
public class RegionActivity extends AppCompatActivity implements OnMapReadyCallback {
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
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(extras.getString("ClientName"));
        try {
            mapView = new MapView(this);
            ((ViewGroup) findViewById(R.id.map)).addView(mapView);
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);
        } catch (RuntimeException e) {
            DebugLog.e("No map: " + e.getMessage());
            mapView = null;
        }
        if (savedInstanceState == null) {
            RegionFragment fragment = new RegionFragment();
            Bundle args = new Bundle();
            args.putInt("index", 0);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.region_list, fragment).commit();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
    }

    /** The map, or null while Google Play services have not given one. */
    public GoogleMap getMap() {
        return map;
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
