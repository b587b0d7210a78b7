/*
 * Each alarm reports a Scheduled device status change, records the firing time in Session under
 * LastDACTrigger, and then re-arms the same alarm, so the firings form a chain.
 */
package com.solvelix.bizzypulse.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.DebugLog;
import com.solvelix.bizzypulse.utils.Session;

public class DeviceActivityAlarmReceiver extends BroadcastReceiver
{
    private static final String TAG = "DeviceActivityAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        DebugLog.d("DeviceActivityAlarmReceiver Called");
        CommonUtilities.TriggerDeviceStatusChanged(context, "Scheduled");
        Session.putLong("LastDACTrigger", System.currentTimeMillis());
        CommonUtilities.InitDeviceActivityAlarm(context);
    }
}
