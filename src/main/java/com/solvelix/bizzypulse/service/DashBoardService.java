/*
 * Polls a statistics SOAP endpoint in the background and republishes the result as a broadcast for
 * the UI. Each onStart schedules one fetch two seconds later on the main-thread Handler. The
 * Runnable launches GetDataAsync, whose worker thread calls GetStatistics with the session's
 * employee id and company code. It copies each returned row into extras on the single Intent built
 * in onCreate and broadcasts it. onPostExecute and onDestroy clear any pending Runnable and
 * nothing posts it again, so one start yields at most one broadcast.
 */
package com.solvelix.bizzypulse.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.Session;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class DashBoardService extends Service {
    private final static String TAG = "BroadcastService";
    public static final String BROADCAST_ACTION = "com.solvelix.bizzypulse.dashboard";
    private final Handler handler = new Handler();
    /**
     * Created once in onCreate and reused for every fetch, so extras from an earlier broadcast
     * stay on it unless a later row writes the same key.
     */
    Intent intent;
    Context ctx;

    @Override
    public void onCreate() {
        super.onCreate();
        ctx = this;

        intent = new Intent(BROADCAST_ACTION);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Removing a pending post first means repeated starts within two seconds collapse into a
        // single fetch.
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI, 2000);
    }

    private Runnable sendUpdatesToUI = new Runnable() {
        public void run() {
            new GetDataAsync().execute();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(sendUpdatesToUI);
        super.onDestroy();
    }

    class GetDataAsync extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {
            String NAMESPACE = "http://service.example/api/";
            // Create request
            SoapObject request = new SoapObject(NAMESPACE, "GetStatistics");

            // Create envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;

            request.addProperty("empid", Session.getWorkforceId());
            request.addProperty("compcode", Session.getCompCode());
            envelope.setOutputSoapObject(request);

            try {
                String response = CommonUtilities.makeWebServiceCall("http://api.service.example/STServices.asmx", "http://service.example/api/GetStatistics", envelope);

                // An empty response sends no broadcast; a response that is not a JSON array throws
                // into the empty catch, which also sends nothing.
                if (response.length() > 0) {
                    JSONObject jobj;
                    JSONArray resArray = new JSONArray(response);
                    for (int j = 0; j < resArray.length(); j++) {
                        jobj = resArray.getJSONObject(j);

                        // Keys are "data", then the row index, then the column number: row 0 gives
                        // data01 (lastmonth), data02 (thisweek) and data03 (thismonth), while row
                        // 2 gives data21 to data23.
                        intent.putExtra("data" + j + "1", jobj.getString("lastmonth"));
                        intent.putExtra("data" + j + "2", jobj.getString("thisweek"));
                        intent.putExtra("data" + j + "3", jobj.getString("thismonth"));
                    }
                    sendBroadcast(intent);
                }
            } catch (Exception ex) {
            }
            return null;
        }

        protected void onPostExecute(String result) {

            handler.removeCallbacks(sendUpdatesToUI);
        }
    }
}
