/*
 * Each alarm broadcast asks the Google Play Services location provider for one fix. It then either
 * schedules the next alarm fifteen minutes ahead or stops the cycle. The remaining run count lives
 * in Session under BACK_LOC_COUNT and drops by one per rescheduled run. Fixes arrive later in
 * onLocationUpdated, which stores them in preferences and posts a LocationFoundEvent on the
 * default EventBus.
 */
package com.solvelix.bizzypulse.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.solvelix.bizzypulse.PTevents.ApplicationEvents;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.Constants;
import com.solvelix.bizzypulse.utils.Session;

import de.greenrobot.event.EventBus;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

import java.util.Calendar;

public class BackLocationAlarmReceiver extends BroadcastReceiver implements OnLocationUpdatedListener
{
    private static final String TAG = "BackLocationAlarmReceiver";
    Context ctx;
    private LocationGooglePlayServicesProvider provider;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The context is kept in a field because the fix is delivered later to onLocationUpdated,
        // which needs it to save the location.
        ctx = context;
        provider = new LocationGooglePlayServicesProvider();
        provider.setCheckLocationSettings(true);
        SmartLocation.with(context)
                .location(provider)
                .oneFix()
                .start(this);

        // Reschedule in 15 minutes while there are remaining runs
        if (Session.getInt(Constants.BACK_LOC_COUNT, 0) > 0) {
            int remaining = Session.getInt(Constants.BACK_LOC_COUNT, 0);
            Calendar calendar = Calendar.getInstance();
            // Example: with a count of 2, this alarm schedules another and stores 1. The next
            // alarm schedules one and stores 0. The one after that takes the else branch.
            calendar.setTimeInMillis(System.currentTimeMillis() + Constants.INTERVAL_FIFTEEN_MINUTES);
            CommonUtilities.InitBackLocationAlarm(context, calendar, 15);

            if(remaining != 0) {
                remaining = remaining - 1;
            }
            Session.putInt(Constants.BACK_LOC_COUNT, remaining);
        } else {
            CommonUtilities.InitializeBackLocationToRun(context, false);
        }
    }

    @Override
    public void onLocationUpdated(Location location)
    {
        // Null fixes and fixes with a zero coordinate are dropped.
        if (location != null)
        {
            if (location.getLatitude() != 0.0 && location.getLongitude() != 0.0)
            {
                CommonUtilities.saveLocationInPref(ctx, location);
                EventBus.getDefault().post(new ApplicationEvents.LocationFoundEvent(location));
            }
        }
    }

}
