/*
 * Splash and routing screen: on each resume, unless the session says the user navigated back, it
 * waits one second and then routes. It opens InitializationActivity when InitRequested is set;
 * otherwise it opens the activity named by Session.GetLastActivity, falling back to MainActivity.
 * When the user navigated back, it clears the navigation details and closes itself.
 */
package com.solvelix.bizzypulse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.solvelix.bizzypulse.utils.DebugLog;
import com.solvelix.bizzypulse.utils.LastActSession;
import com.solvelix.bizzypulse.utils.Session;

/**
 * An empty activity use for welcome screen
 * and navigation between other activities.
 *
 */
public class MainDispActivity extends Activity {
	//Splash screen timer
	private static int SPLASH_TIME_OUT = 1000;
	boolean IsNavigatedBack;
	Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	  
	@Override
	protected void onResume() {
	    setContentView(R.layout.activity_splash);
	    IsNavigatedBack = Session.GetIsNavigatedBack();
        
        
        if(!IsNavigatedBack){
	        // Runs after SPLASH_TIME_OUT, 1000 ms; onPause removes it if the screen leaves first.
	        handler.postDelayed(new Runnable() {
	        	@Override
	            public void run() {
		            // This method will be executed once the timer is over
		            // Start your app main activity
		        	Class<?> activityClass = null;
		        	if(Session.getBoolean("InitRequested", false)){
		        		DebugLog.i("InitRequested true");
		        		Intent i = new Intent(MainDispActivity.this, InitializationActivity.class);
	                    startActivity(i);
		        	}
		        	else{
			        	//Find resumption details
			        	try {
			                // The saved name must be a fully qualified class name; if no such
			                // class exists, the catch picks a fallback.
			                activityClass = Class.forName(Session.GetLastActivity());
			            } catch (ClassNotFoundException e) {
			                DebugLog.i("In Class not found.");
			                if(Session.getBoolean("InitRequested", false)){
			                	DebugLog.i("InitRequested true");
			                	activityClass = InitializationActivity.class;
			                }
			                else{
			                	activityClass = MainActivity.class;
			                }
			            }
			        	
			            Intent i = new Intent(MainDispActivity.this, activityClass);
			            DebugLog.i(activityClass.getName());
			            
			            // Only other screens get their saved state. The bundle stored in
			            // LastActSession under the same name is attached with IsResuming true, and
			            // nothing is attached when that bundle is null.
			            if(!activityClass.equals(MainActivity.class) && !activityClass.equals(InitializationActivity.class)){
				            Bundle jsonBundle = LastActSession.getObject(Session.GetLastActivity());
			                if(jsonBundle != null){
			                   i.putExtra("jsonBundle", jsonBundle);
			                   i.putExtra("IsResuming",true);
			                }
			            }
		                startActivity(i);
		        	}
	            }
	        }, SPLASH_TIME_OUT);
        }
        else{
        	// Clears the stored navigation details and closes instead of routing again.
        	Session.ClearNavigationDetails();
        	finish();
        }
 	    
	 super.onResume();    
	}
	
	@Override
	protected void onPause() {
		// The routing is posted again by the next onResume.
		handler.removeCallbacksAndMessages(null);
		super.onPause();
	}
}
