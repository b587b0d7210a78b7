/*
 * Reports every broadcast it receives as a device status change labelled Data Trigger, without
 * checking the intent's contents.
 */
package com.solvelix.bizzypulse.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvelix.bizzypulse.utils.CommonUtilities;

public class NetworkChangeReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        CommonUtilities.TriggerDeviceStatusChanged(context, "Data Trigger");
    }
}
