/*
 * Shows a reload screen that, when the device is online, downloads master data through
 * SyncAllMasterJson unless Session already reports it initialized, then resets service state,
 * posts a full-sync event and opens MainActivity. Each step is written as a line into a scrolling
 * text view by LogToView. Separately, a Handler sends itself delayed messages that loop a linear
 * progress animation; onResume starts the loop and onPause cancels it.
 */
package com.solvelix.bizzypulse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;
import android.widget.Toast;

import com.solvelix.bizzypulse.Dao.SyncEvent;
import com.solvelix.bizzypulse.PTevents.ApplicationEvents;
import com.solvelix.bizzypulse.reporting.BizzyApplication;
import com.solvelix.bizzypulse.sync.SyncAllMasterJson;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.DebugLog;
import com.solvelix.bizzypulse.utils.Session;
import com.rey.material.widget.ProgressView;

import de.greenrobot.event.EventBus;

public class InitializationActivity extends Activity implements Handler.Callback{
	//Splash screen timer
	private static int SPLASH_TIME_OUT = 10000;
	boolean IsNavigatedBack;
	
	private TextView txtProgress;
	/**
	 * Progress grows by 0.01 per tick, so about 100 ticks at 70 ms fill the bar in roughly 7000
	 * ms, matching PROGRESS_INTERVAL; the buffer bar fills twice as fast, in about 3500 ms.
	 */
	private static final long PROGRESS_UPDATE_INTERVAL = 70L;
    private static final long BUFFER_PROGRESS_UPDATE_INTERVAL = 35L;
    private static final long START_DELAY = 400L;
    private static final int MSG_START_PROGRESS = 1000;
    private static final int MSG_STOP_PROGRESS = 1001;
    private static final int MSG_UPDATE_PROGRESS = 1002;
    private static final int MSG_UPDATE_BUFFER_PROGRESS = 1004;
    private static final long START_QUERY_DELAY = 3500L;
    private static final long PROGRESS_INTERVAL = 7000L;
    private ProgressView pv_linear_buffer;
    private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.progress_activity);
	    
	    pv_linear_buffer = (ProgressView) findViewById(R.id.progress_pv_linear_buffer);
		txtProgress = (TextView) findViewById(R.id.txtProgress);
		txtProgress.setMovementMethod(new ScrollingMovementMethod());
	    
	    mHandler = new Handler(this);
	    // Without a connection the screen closes at once, so downloadOrInitialize never runs and
	    // "InitRunning" is never set.
	    if(CommonUtilities.isInternetAvailable(this)){
		    downloadOrInitialize();
	    }
	    else{
	    	Toast.makeText(this,"It seems your internet is not working currently! Try in a moment.",Toast.LENGTH_SHORT).show();
	    	finish();
	    }
	}
	
	@Override
	protected void onResume() {
		// Every resume queues one start message. Each cycle re-queues itself, restarting about
		// every PROGRESS_INTERVAL + START_DELAY = 7400 ms, until onPause removes them all.
		mHandler.sendEmptyMessageDelayed(MSG_START_PROGRESS, START_DELAY);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Passing null removes every pending start, stop and update message, which freezes the
		// animation; the next onResume starts it again from zero.
		mHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}
	
	private void downloadOrInitialize(){
		// Clearing the text first means a retry from AfterInitRun shows only the latest attempt's
		// log.
		txtProgress.setText("");
		Session.putBoolean("InitRunning", true);
		LogToView("Initializing reload process.");
		LogToView("Backed up user info.");
		LogToView("Cleared application data.");
		LogToView("Downloading master data.");
		// When Session is not yet initialized, the sync runs without its own UI and calls
		// AfterInitRun when done; otherwise initialization continues at once.
		if(!Session.IsInitialized()){
			SyncAllMasterJson sync = new SyncAllMasterJson(InitializationActivity.this,AfterInitRun,true);
			sync.setShowUI(false);
			sync.doWork();
		}
		else
			initialize();
	}
	
	/**
	 * Resets service state and logger services, then posts a full-sync SyncEvent on the default
	 * EventBus. It clears InitRequested so MainDispActivity's routing no longer sends the user
	 * here, and then replaces this screen with MainActivity.
	 */
	private void initialize(){
		LogToView("Downloading master data completed.");
		Session.SetServicesInitialState();
		BizzyApplication.InitializeLoggerServices(false);
		LogToView("Initializing application initial state.");
		EventBus.getDefault().post(new ApplicationEvents.AddSyncEvent(new SyncEvent("fullsync","",true)));
		LogToView("Restoring your previous work.");
		Session.putBoolean("InitRequested", false);
		Intent i = new Intent(InitializationActivity.this, MainActivity.class);
        startActivity(i);
    	finish();
	}
	
	/**
	 * Completion callback handed to SyncAllMasterJson. It retries downloadOrInitialize until
	 * Session.IsInitialized() is true.
	 */
	Runnable AfterInitRun = new Runnable() {
        @Override
        public void run() {
        	DebugLog.i("AfterInitCalled");
        	if(Session.IsInitialized()){
              initialize();
        	}
        	else{
        		// If the sync finished without marking the session initialized, the whole download
        		// starts again, with no limit on attempts.
        		downloadOrInitialize();
        	}
        }
	};
	
	/**
	 * Logs the message and appends it plus a newline to the text already shown, so lines build up
	 * in order.
	 */
	private void LogToView(String message){
		DebugLog.i(message);
		txtProgress.setText(txtProgress.getText() + message + "\n");
	}
	
	//Handler Callback
	@Override
	public boolean handleMessage(Message msg) {
		 // Start resets both bars, starts the view and schedules the stop and both update chains;
		 // stop does not halt the view itself but only queues the next start.
		 switch (msg.what) {
         case MSG_START_PROGRESS:
        	 pv_linear_buffer.setProgress(0);
             pv_linear_buffer.setSecondaryProgress(0);
             pv_linear_buffer.start();
             mHandler.sendEmptyMessageDelayed(MSG_STOP_PROGRESS, PROGRESS_INTERVAL);
             mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, PROGRESS_UPDATE_INTERVAL);
             mHandler.sendEmptyMessageDelayed(MSG_UPDATE_BUFFER_PROGRESS, BUFFER_PROGRESS_UPDATE_INTERVAL);
             break;
         case MSG_STOP_PROGRESS:
             mHandler.sendEmptyMessageDelayed(MSG_START_PROGRESS, START_DELAY);
             break;
         case MSG_UPDATE_PROGRESS:
             pv_linear_buffer.setProgress(pv_linear_buffer.getProgress() + 0.01f);
             // Once the primary value reaches 1, the chain ends and the view is stopped; for
             // example, 100 ticks of 0.01 take it from 0 to about 1, roughly 7000 ms after start.
             if (pv_linear_buffer.getProgress() < 1) {
                 mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, PROGRESS_UPDATE_INTERVAL);
             } else {
                 pv_linear_buffer.stop();
             }
             break;
         case MSG_UPDATE_BUFFER_PROGRESS:
        	 pv_linear_buffer.setSecondaryProgress(pv_linear_buffer.getSecondaryProgress() + 0.01f);
             // The buffer chain ends at 1 without stopping the view, so the secondary bar stays
             // full until the next start resets it.
             if (pv_linear_buffer.getSecondaryProgress() < 1) {
                 mHandler.sendEmptyMessageDelayed(MSG_UPDATE_BUFFER_PROGRESS, BUFFER_PROGRESS_UPDATE_INTERVAL);
             }
             break;
		 }
		 // Returning false also lets the Handler's own handleMessage run, which does nothing for a
		 // plain Handler.
		 return false;
	}
}
