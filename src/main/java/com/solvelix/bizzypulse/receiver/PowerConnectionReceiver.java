/*
 * Passes each broadcast it gets to CommonUtilities as a device status change labelled Charging
 * Trigger, ignoring the intent's action and extras.
 */
package com.solvelix.bizzypulse.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvelix.bizzypulse.utils.CommonUtilities;

public class PowerConnectionReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        CommonUtilities.TriggerDeviceStatusChanged(context, "Charging Trigger");
    }
}
