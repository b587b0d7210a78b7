/*
 * On device boot, reports a power-on status change, re-arms all alarms and keeps this receiver
 * enabled. If a session is both logged in and started, it then either starts AutoLogoutService
 * when the day has expired or reopens MainDispActivity.
 */
package com.solvelix.bizzypulse;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.solvelix.bizzypulse.service.AutoLogoutService;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.Session;

public class BootCompleted extends WakefulBroadcastReceiver {


  @Override
  public void onReceive(Context context, Intent intent) {
      CommonUtilities.TriggerDeviceStatusChanged(context, "Power On");
      CommonUtilities.InitAllAlarm(context, true,true);
      ComponentName receiver = new ComponentName(context, BootCompleted.class);
      PackageManager pm = context.getPackageManager();
      // DONT_KILL_APP keeps the app process running while the component state changes.
      pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
          PackageManager.DONT_KILL_APP);
      boolean isLoggedIn = Session.isLoggedIn();
      boolean isStarted= Session.isStarted();
      if(isLoggedIn && isStarted) {

          if(CommonUtilities.isDayExpired(context)){
              context.startService(new Intent(context, AutoLogoutService.class));
          }
          else {
              Intent i = new Intent(context, MainDispActivity.class);
              // A broadcast receiver's context is not an activity, so a new task is required to
              // start one.
              i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              context.startActivity(i);
              // Releases any wake lock tied to this intent once the activity launch has been
              // handed off.
              completeWakefulIntent(intent);
          }
      }
      else{
          completeWakefulIntent(intent);
      }
  }

}
