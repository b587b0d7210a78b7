/*
 * Starts the transaction upload as soon as it is constructed, using the task that
 * SyncAllTransactions_Task.getInstance returns, but only when there is a workforce id and a
 * connection; waitForUpload can then block on that task.
 */
package com.solvelix.bizzypulse.sync;

import android.content.Context;
import android.os.AsyncTask;

import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.DebugLog;
import com.solvelix.bizzypulse.utils.Session;

public class SyncAllTransactions {
	
	AsyncTask<String, String, String> myAsyncTaskInstance;
	Context myctx=null;
	
	public SyncAllTransactions(Context ctx) {
		DebugLog.d("SyncAllTransactions()");
		myctx = ctx;
		DoWork();
	}
		
	/** Waits until the upload that DoWork started has finished; not for the main thread. */
	public void waitForUpload() {
		try {
			if (myAsyncTaskInstance != null) {
				myAsyncTaskInstance.get();
			}
		} catch (Exception e) {
			DebugLog.e("Upload failed: " + e.getMessage());
		}
	}

	private void DoWork() {
		DebugLog.d("SyncAllTransactions().DoWork()");
		if (Session.getWorkforceId() != null && CommonUtilities.isInternetAvailable(myctx)) {
			myAsyncTaskInstance = SyncAllTransactions_Task.getInstance(myctx);
			// getInstance may return null, in which case no upload starts and waitForUpload
			// returns at once.
			if (myAsyncTaskInstance != null) {
				myAsyncTaskInstance.execute();
			}
		}
	}
}
