package com.solvelix.bizzypulse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * The start-day reminder that StartDayAlarmReceiver opens (by name) when the user's day is not
 * started on a working day: Start Day takes the user to the app's home screen to start it, Later
 * just closes the reminder.
 */
public class StartDayAlarmActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog reminder = new AlertDialog.Builder(this)
                .setTitle(R.string.start_day_reminder_title)
                .setMessage(R.string.start_day_reminder_message)
                .setPositiveButton(R.string.start_day_reminder_start, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(StartDayAlarmActivity.this, MainDispActivity.class));
                    }
                })
                .setNegativeButton(R.string.start_day_reminder_later, null)
                .create();
        reminder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        reminder.show();
    }
}
