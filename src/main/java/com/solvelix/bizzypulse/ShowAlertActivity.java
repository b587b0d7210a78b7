/*
 * Builds a one-shot alert from the launching intent's extras while the default notification sound
 * plays. The Close button and the delayed runnable share the same teardown: stop the sound,
 * dismiss and finish. onDestroy cancels any timeout still pending.
 */
package com.solvelix.bizzypulse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the "title" and "message" extras in a dialog and plays the notification sound. Closes on
 * Close or after closeDelay ms.
 */
public class ShowAlertActivity extends Activity implements View.OnTouchListener{
	String strMessage = "";
	String strTitle = "";
	
	AlertDialog alertdialog = null;
	
	Bundle extras = null;
	Ringtone ringtone = null;
	
	TextView txtTitle;
	TextView txtMessage;
	protected Long closeDelay = 10000L;
	Handler handler = new Handler();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		 super.onCreate(savedInstanceState);
	     extras = getIntent().getExtras();
	     // Sound errors are only logged, so the dialog still shows. ringtone may stay null, hence the
	     // null checks before stop().
	     try {
	    	Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	        ringtone = RingtoneManager.getRingtone(getApplicationContext(),soundUri);
	        ringtone.play();
	     } catch (Exception e) {
	        e.printStackTrace();
	     }
	     // Both extras are read without defaults, so a missing key leaves the dialog with a null
	     // title or message.
	     strMessage = extras.getString("message");
	     strTitle = extras.getString("title");

	     AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(strMessage);
	    builder.setTitle(strTitle);
	    builder.setNeutralButton("Close", new DialogInterface.OnClickListener() {   
	         @Override
	         public void onClick(DialogInterface dialog, int which) {
	           if (ringtone != null)
	               ringtone.stop();
	           dialog.dismiss();
	           finish();
	         }
	    });
	    
	    
	     // The runnable is posted before alertdialog is assigned but runs later on the same
	     // thread, after onCreate has created and shown the dialog, so the field is set by then.
	     handler.postDelayed(new Runnable(){
   	            @Override
   	            public void run() {
   	            	if (ringtone != null)
   	            	    ringtone.stop();
       	            alertdialog.dismiss();
       	            finish();
   	            }
   	       }, closeDelay);
	    alertdialog = builder.create();
	    alertdialog.show();

	}

	@Override
	protected void onDestroy() {
		// Cancels the auto-close if the activity is destroyed first, for example after Close, so
		// the runnable does not dismiss and finish a second time.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (ringtone != null)
		    ringtone.stop();
		// Returning false leaves the touch unconsumed, so only the sound is stopped and other
		// handling goes on.
		return false;
	}
}
