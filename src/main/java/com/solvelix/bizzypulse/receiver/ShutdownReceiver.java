/*
 * Reports each received broadcast as a device status change labelled Power Off, without reading
 * anything from the intent.
 */
package com.solvelix.bizzypulse.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvelix.bizzypulse.utils.CommonUtilities;

public class ShutdownReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        CommonUtilities.TriggerDeviceStatusChanged(context, "Power Off");
    }
}
