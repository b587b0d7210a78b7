/*
 * Fills in street addresses for stored locations by reverse geocoding their coordinates, one
 * database row at a time, on the IntentService worker thread. onHandleIntent proceeds only when
 * the session is logged in, the network is up and the shared IsGeoCodingProcessing flag is false.
 * It sets the flag, and both the end of startProcessing and onDestroy clear it. After the loop an
 * upsync event is posted on the EventBus.
 */
package com.solvelix.bizzypulse.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.IBinder;
import android.util.Log;

import com.solvelix.bizzypulse.Dao.SyncEvent;
import com.solvelix.bizzypulse.PTevents.ApplicationEvents;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.Session;
import com.solvelix.bizzypulse.utils.SqlDao;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class GeoCodingService extends IntentService {
    private Context _ctx = this;
    private static final String TAG = "GeoCodingService";

    public GeoCodingService () {
        super("GeoCodingService");
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }

    private void startProcessing() {
        Log.d(TAG, "Started GeoCodingService");
        int i;
        Geocoder geocoder;
        // Each row supplies "Lat" and "Long" as decimal strings and an "id" key used to write the
        // address back.
        ArrayList<HashMap<String,String>> Locs = SqlDao.GetLocationForGeoCoding(this);
        for (HashMap<String,String> loc:Locs) {
            geocoder = new Geocoder(_ctx, Locale.getDefault());
            try {
                // Only the single best match is requested, and only IOException is caught here, so
                // a failing parse of Lat or Long leaves this method.
                List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(loc.get("Lat")), Double.parseDouble(loc.get("Long")), 1);
                if (addresses.size() > 0) {
                    StringBuilder strReturnedAddress = new StringBuilder("");
                    Address address = addresses.get(0);
                    // getMaxAddressLineIndex() is the last valid index, so include it
                    for (i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        // Single quotes are stripped and lines are joined with a space, so lines
                        // "1 Main St" and "Springfield" are stored as "1 Main St Springfield "
                        // with a trailing space.
                        strReturnedAddress.append(address.getAddressLine(i).replace("'", "")).append(" ");
                    }
                    SqlDao.UpdateLocAddress(_ctx,strReturnedAddress.toString(),loc.get("id").toString());
                }
            } catch (IOException ioException) {
                Log.e(TAG, ioException.getMessage());
                // When the platform geocoder fails with an IOException, the row is handed to
                // CommonUtilities.GetAddress instead.
                CommonUtilities.GetAddress(_ctx,loc);
            }
        }
        SyncEvent syncEvent = new SyncEvent("upsync", "", false);
        EventBus.getDefault().post(new ApplicationEvents.AddSyncEvent(syncEvent));
        Session.putBoolean("IsGeoCodingProcessing",false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Session.putBoolean("IsGeoCodingProcessing",false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The flag lives in Session rather than in this object, so it blocks a second run even
        // from another service instance until it is cleared.
        if (Session.isLoggedIn() && CommonUtilities.isInternetAvailable(this) && !Session.getBoolean("IsGeoCodingProcessing",false)) {
            Session.putBoolean("IsGeoCodingProcessing",true);
            _ctx = this;
            startProcessing();
        }
    }
}
