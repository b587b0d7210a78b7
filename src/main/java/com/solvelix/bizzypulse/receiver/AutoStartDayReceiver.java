/*
 * On its broadcast, loads app settings and starts AutoStartDayService only when the IsAutoStart
 * access flag is granted and CommonUtilities does not report a weekly off.
 */
package com.solvelix.bizzypulse.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvelix.bizzypulse.service.AutoStartDayService;
import com.solvelix.bizzypulse.utils.AppSetting;
import com.solvelix.bizzypulse.utils.CommonUtilities;

public class AutoStartDayReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        AppSetting.LoadSettings(context);
        if(AppSetting.HasAccess("IsAutoStart") && !CommonUtilities.IsWeeklyOff(context)) {
            context.startService(new Intent(context, AutoStartDayService.class));
        }
    }
}
