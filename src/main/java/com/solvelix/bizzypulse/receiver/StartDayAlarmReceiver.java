/*
 * Opens StartDayAlarmActivity from an alarm when the user is logged in, the day is not started and
 * today is not a weekly off.
 */
package com.solvelix.bizzypulse.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.Session;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StartDayAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(Session.isLoggedIn() && !Session.isStarted() && !CommonUtilities.IsWeeklyOff(context))
        {
            // The first 11 characters of the formatted timestamp are the date plus the following
            // space. This string is compared as it is with the stored last activity day.
            String currDay = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).substring(0,11);
            if(!Session.GetLastActivityDay().equals(currDay)) {
                Intent activityIntent = new Intent();
                activityIntent.setClassName("com.solvelix.bizzypulse", "com.solvelix.bizzypulse.StartDayAlarmActivity");
                // NEW_TASK is required to start an activity from a receiver's context.
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(activityIntent);

                CommonUtilities.initStartDayAlarm(context, false);
            }
        }

    }
}
