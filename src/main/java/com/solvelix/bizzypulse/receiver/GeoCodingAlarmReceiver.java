/*
 * Each alarm starts GeoCodingService and then calls InitGeoCodingEventAlarm to set up the next
 * alarm, so geocoding repeats as long as each firing re-arms it.
 */
package com.solvelix.bizzypulse.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvelix.bizzypulse.service.GeoCodingService;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.DebugLog;

public class GeoCodingAlarmReceiver extends BroadcastReceiver
{

    private static final String TAG = "GeoCodingAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        DebugLog.d("GeoCodingAlarmReceiver Called");
        context.startService(new Intent(context, GeoCodingService.class));
        CommonUtilities.InitGeoCodingEventAlarm(context, true);
    }
}
