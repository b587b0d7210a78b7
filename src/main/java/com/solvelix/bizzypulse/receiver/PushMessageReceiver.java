package com.solvelix.bizzypulse.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvelix.bizzypulse.ShowAlertActivity;

/**
 * Takes a pushed message (the push service's RECEIVE broadcast, declared in the manifest) and
 * shows its "title" and "message" in ShowAlertActivity.
 */
public class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent alertIntent = new Intent(context, ShowAlertActivity.class);
        alertIntent.putExtra("title", intent.getStringExtra("title"));
        alertIntent.putExtra("message", intent.getStringExtra("message"));
        // A receiver's context is not an Activity.
        alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alertIntent);
    }
}
