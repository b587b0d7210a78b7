/*
 * On its broadcast, loads app settings and starts AutoEndDayService only when the IsAutoStart
 * access flag is granted; otherwise it does nothing.
 */
package com.solvelix.bizzypulse.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvelix.bizzypulse.service.AutoEndDayService;
import com.solvelix.bizzypulse.utils.AppSetting;

public class AutoEndDayReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        AppSetting.LoadSettings(context);
        if(AppSetting.HasAccess("IsAutoStart")) {
            context.startService(new Intent(context, AutoEndDayService.class));
        }
    }
}
