/*
 * Runs the home screen of a work-day tracker. The user starts or ends a day, marks leave or asks
 * for a sync, and the screen shows a running timer, the start and end times, statistics from
 * DashBoardService and an image slider. State that must outlive the screen lives in Session:
 * whether a day is started, the start time in millis and the start and end text. onCreateView
 * binds the views and then ResumeState rebuilds the buttons and timer from Session. StartDay and
 * EndDay start and stop the GPS and fused logger managers, which are held in static fields of
 * CommonUtilities. Sync requests and day start or end are posted on the default EventBus instead
 * of being called directly.
 */
package com.solvelix.bizzypulse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alertdialogpro.AlertDialogPro;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.gc.materialdesign.views.ButtonRectangle;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.solvelix.bizzypulse.Dao.SyncEvent;
import com.solvelix.bizzypulse.PTevents.ApplicationEvents;
import com.solvelix.bizzypulse.PTevents.MainActivityEvents;
import com.solvelix.bizzypulse.fusedtrackerservice.FUSEDLoggerServiceManager;
import com.solvelix.bizzypulse.gpstrackerservice.GPSLoggerServiceManager;
import com.solvelix.bizzypulse.reporting.BizzyApplication;
import com.solvelix.bizzypulse.service.DashBoardService;
import com.solvelix.bizzypulse.updatecheck.UpdateChecker;
import com.solvelix.bizzypulse.utils.AppSetting;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.MyCustomAnimator;
import com.solvelix.bizzypulse.utils.Session;
import com.solvelix.bizzypulse.utils.SqlDao;
import com.solvelix.bizzypulse.utils.Store;

import de.greenrobot.event.EventBus;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Implements the slider click listener so that defaultSlider and JsonSlider can pass this fragment
 * to every slide they build; onSliderClick does nothing.
 */
public class HomeFragment extends Fragment implements BaseSliderView.OnSliderClickListener {
    TextView txtVersion, txtTimer, txtStartTime, txtEndTime,txtCurrentDate,txtOnLeave;
    ButtonRectangle btnStartDay, btnEndDay;
    ImageView gpsImg;
    /**
     * Set from the container in onCreateView and used by every listener and helper below, so none
     * of them can run before the view is created.
     */
    Context thisContext = null;
    SliderLayout mSlider;
    FloatingActionMenu OptionMenu;
    FloatingActionButton OptionLeave, OptionSync;
    TableLayout tblStatistics;
    /**
     * DashBoardService's figures while the screen is shown: a row for each figure j, with
     * "data" + j + "1", "2" and "3" for last month, this week and this month.
     */
    private final BroadcastReceiver statisticsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Index 0 is kept as the table's first row, and every row from the previous broadcast
            // is dropped, so each broadcast replaces the figures instead of appending to them.
            tblStatistics.removeViews(1, tblStatistics.getChildCount() - 1);
            // Rows stop at the first j with no "data"+j+"1" extra. For example, extras data01 to
            // data03 and data11 to data13 give two rows, and a missing data11 would hide every row
            // after the first.
            for (int j = 0; intent.hasExtra("data" + j + "1"); j++) {
                TableRow row = new TableRow(context);
                for (int k = 1; k <= 3; k++) {
                    TextView cell = new TextView(context);
                    cell.setGravity(Gravity.CENTER);
                    cell.setText(intent.getStringExtra("data" + j + k));
                    row.addView(cell);
                }
                tblStatistics.addView(row);
            }
        }
    };
    @Override
    public void onStart() {
        super.onStart();

    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
       View rootView=inflater.inflate(R.layout.home_activity,container,false);
       // Takes the context from the container, so this fragment must be added with a non-null
       // parent view.
       thisContext=container.getContext();
        
        UpdateChecker updateChecker = new UpdateChecker(getActivity());
        updateChecker.setStore(Store.GOOGLE_PLAY);
        updateChecker.setNoticeIcon(R.drawable.logo_new);
        updateChecker.setSuccessfulChecksRequired(1);
        updateChecker.start();
        
        // The flag is cleared before the downsync is queued, so each crash flag leads to a single
        // downsync request.
        if (Session.IsCrashed()) {
            
            Session.SetCrashed(false);
            EventBus.getDefault().post(new ApplicationEvents.AddSyncEvent(new SyncEvent("downsync", "", false)));
        }
    
        // A single location fix is requested only when the settings call for location, and it is
        // stored in preferences so that a location is more likely to exist when the user taps
        // Start Day.
        if (!AppSetting.IsNoLocationNeeded()) {

            SmartLocation.with(thisContext).location().oneFix().start(new OnLocationUpdatedListener() {
                @Override
                public void onLocationUpdated(Location location) {
                    CommonUtilities.saveLocationInPref(thisContext, location);
                }
            });
        }
            mSlider = (SliderLayout) rootView.findViewById(R.id.slider);
            gpsImg = (ImageView) rootView.findViewById(R.id.gpsicon);
            OptionLeave = (FloatingActionButton) rootView.findViewById(R.id.fab2);
            OptionSync = (FloatingActionButton) rootView.findViewById(R.id.fab3);
            OptionMenu = (FloatingActionMenu) rootView.findViewById(R.id.OptionMenu);
            // Touching outside the open menu closes it.
            OptionMenu.setClosedOnTouchOutside(true);
        txtVersion = (TextView) rootView.findViewById(R.id.txtVersion);
        txtTimer = (TextView) rootView.findViewById(R.id.txtTimer);
        txtStartTime = (TextView) rootView.findViewById(R.id.txtStartTime);
        txtEndTime = (TextView) rootView.findViewById(R.id.txtEndTime);
        txtCurrentDate = (TextView)rootView.findViewById(R.id.txtCurrDate);
        txtOnLeave = (TextView)rootView.findViewById(R.id.txtOnLeave);
        tblStatistics = (TableLayout) rootView.findViewById(R.id.tblStatistics);



        btnStartDay = (ButtonRectangle) rootView.findViewById(R.id.btnStartDay);
       
        
        // Gives Start the active colour first; ResumeState then sets both buttons to match the
        // saved day state.
        btnStartDay.setBackgroundColor(getResources().getColor(R.color.appColor));
        
        txtStartTime.setText("");
        txtCurrentDate.setText(CommonUtilities.getCurrentDateDisplay());
        btnStartDay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startClick(false);
            }
        });
        btnEndDay = (ButtonRectangle) rootView.findViewById(R.id.btnEndDay);
        btnEndDay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ConfirmEnd();
            }
        });

        gpsImg.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    // The database manager opens only when the API host starts with "bizz"
                    if ("http://api.worktrack.example/STServices.asmx".substring(7, 11).equals("bizz")) {
                        Intent DbManagerIntent = new Intent(getActivity(), AndroidDatabaseManager.class);
                        startActivity(DbManagerIntent);
                    }
                } catch (Exception e) {
                    Log.d("BizzyPulse", "Error While Opening Db Manager");
                }
            }

          
        });
        OptionLeave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               // The menu is closed before the leave dialog opens, so the menu is not left
               // expanded behind the dialog.
               OptionMenu.close(true);
                ConfirmLeave();
           }
       });
        OptionSync.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CommonUtilities.showToast(thisContext.getApplicationContext(), "Sync requested.", Toast.LENGTH_SHORT);
                // Queues the same full sync, with the same true flag, that startClick queues after
                // a successful start.
                SyncEvent syncEvent = new SyncEvent("fullsync", "", true);
                EventBus.getDefault().post(new ApplicationEvents.AddSyncEvent(syncEvent));
                OptionMenu.close(true);

            }
        });
        // The cached or default slides appear at once, and the network refresh replaces them
        // later.
        initializeSlider();
        
        // Runs after every view is bound, because it sets the buttons, labels and timer.
        ResumeState();
       
        // Registration comes after the views are bound, because onEvent writes to gpsImg. It is
        // undone in onDestroyView.
        EventBus.getDefault().register(this);
    
        return rootView;
    }

    /**
     * Saves a "Start Day" activity first. Only when that save succeeds does StartDay(false) record
     * the start and start the trackers, after which a full sync is queued. On failure the day
     * stays unstarted: a new location fix is requested and Wi-Fi is switched on, so a later tap
     * can succeed.
     */
    private void startClick(boolean isForceStart) {
        boolean Isstored = CommonUtilities.SaveActivity(thisContext, "Start Day", "Start");
        if (Isstored) {
            StartDay(false);
            SyncEvent syncEvent = new SyncEvent("fullsync", "", true);
            EventBus.getDefault().post(new ApplicationEvents.AddSyncEvent(syncEvent));
        } else {
            CommonUtilities.showToast(thisContext, "Unable to Save. May be the first location is not found yet.Try in a moment.", Toast.LENGTH_SHORT);
            SmartLocation.with(thisContext).location().oneFix().start(new OnLocationUpdatedListener() {
                @Override
                public void onLocationUpdated(Location location) {
                    CommonUtilities.saveLocationInPref(thisContext, location);
                }
            });
            CommonUtilities.ChangeWifiState(thisContext, true);
        }

    }

    /**
     * Called on every resume. It shows the version, switches the GPS icon if Session already holds
     * coordinates, and shows or hides the leave label; an exception from the leave lookup is
     * printed and leaves the label as it was.
     */
    private void fillData() {
        txtVersion.setText("Bizzy version: " + CommonUtilities.getAppFullVersion(thisContext));
        useCurrentLocation(Session.GetCurrLat(), Session.GetCurrLong());
        try {
            if(SqlDao.IsLeaveExists(thisContext))
            {
                txtOnLeave.setVisibility(View.VISIBLE);
            } else {
                txtOnLeave.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Wall-clock millis at which the current day started, or -1 when no day is running. StartDay
     * sets it for a new day and ResumeState restores it from Session.
     */
    private long wStartTime = -1;
    private Handler timerHandler = new Handler();
    /**
     * Ticks once a second while Session says a day is started, and removes itself as soon as that
     * flag is false.
     */
    Runnable timerRunnable = new Runnable() {

        @SuppressLint("NewApi")
        @Override
        public void run() {
            if (Session.isStarted()) {
                // Elapsed time comes from the wall clock and not from a counter, so late ticks do
                // not drift. The int cast holds up to about 24.8 days of milliseconds.
                int millis = (int) (System.currentTimeMillis() - wStartTime);
                int seconds = millis / 1000;
                final long sec = seconds % 60;
                final long min = (seconds / 60) % 60;
                // Hours are not wrapped. For example, 3,725,000 ms gives 3725 s and shows
                // 01:02:05, and 30 hours shows as 30.
                final long hour = (seconds / 3600);
                txtTimer.setText(String.format("%02d:%02d:%02d", hour, min, sec));
                // Saved on every tick so that a rebuilt screen can resume the timer from Session.
                Session.SaveTimerState(txtStartTime.getText().toString(), String.valueOf(wStartTime));
                timerHandler.postDelayed(this, 1000);
                
            } else {
                timerHandler.removeCallbacks(this);
                
            }
        }
    };

    /**
     * The button, Session and event steps run both for a new start and for a resumed day. Only a
     * new start (fromresume false) stamps a new start time, reports the status change and starts
     * the trackers, so a resumed day keeps its original start.
     */
    private void StartDay(boolean fromresume) {
        Session.SetIsStarted(true);
        // Makes the activity rebuild its options menu for the started state.
        this.getActivity().invalidateOptionsMenu();
        txtEndTime.setText("");
        Session.SetEndTime("");
        btnStartDay.setEnabled(false);
        btnEndDay.setEnabled(true);
        btnStartDay.setBackgroundColor(getResources().getColor(R.color.btnend));
        btnEndDay.setBackgroundColor(getResources().getColor(R.color.appColor));
        if (!fromresume) {

            wStartTime = System.currentTimeMillis();
            txtStartTime.setText(CommonUtilities.getCurrentTimeDisplay());
            Session.SaveTimerState(txtStartTime.getText().toString(), String.valueOf(wStartTime));
            CommonUtilities.TriggerDeviceStatusChanged(thisContext,"Start Day");
            // Trackers start only with the "IsTracking" access. GPS and fused tracking are checked
            // on their own, so both can start.
            if (AppSetting.HasAccess("IsTracking")) {


                if (AppSetting.IsGpsTracking()) {
                    // Created once and kept in a static field so that EndDay and ForceEnd can stop
                    // the same instance. Logging starts in the startup callback, after startup has
                    // run.
                    if (CommonUtilities.mLoggerServiceManager == null) {
                        CommonUtilities.mLoggerServiceManager = new GPSLoggerServiceManager(BizzyApplication.getInstance());
                    }
                    CommonUtilities.mLoggerServiceManager.startup(BizzyApplication.getInstance(), new Runnable() {
                        @Override
                        public void run() {
                            CommonUtilities.mLoggerServiceManager.startGPSLogging();

                        }
                    });
                }

                if (AppSetting.IsFusedTracking()) {

                    // Wi-Fi is switched on before the fused logger starts.
                    CommonUtilities.ChangeWifiState(thisContext, true);
                    if (CommonUtilities.mFusedLoggerServiceManager == null) {
                        CommonUtilities.mFusedLoggerServiceManager = new FUSEDLoggerServiceManager(BizzyApplication.getInstance());
                    }

                    CommonUtilities.mFusedLoggerServiceManager.startup(BizzyApplication.getInstance(), new Runnable() {
                        @Override
                        public void run() {
                            CommonUtilities.mFusedLoggerServiceManager.startFUSEDLogging();

                        }
                    });
                }


            }
        }

        // Posted for both new and resumed days, so listeners see the day as started after every
        // rebuild.
        EventBus.getDefault().post(new MainActivityEvents.HandleDayStart());
        // A delay of 0 makes the timer show at once instead of after the first second.
        timerHandler.postDelayed(timerRunnable, 0);

    }

    /**
     * Each tracker is stopped in its own try block, so an error in one, for example a manager
     * never created in this process, still lets the other stop and the day end. Such errors are
     * reported silently to ACRA.
     */
    private void EndDay() {
        try {
            if (AppSetting.IsGpsTracking()) {
                CommonUtilities.mLoggerServiceManager.stopGPSLogging();
                CommonUtilities.mLoggerServiceManager.shutdown(thisContext.getApplicationContext());
            }
        } catch (Exception e) {
            ACRA.getErrorReporter().handleSilentException(new Exception("Unable to stop Gps service while ending day from service."));
        }

        try {
            if (AppSetting.IsFusedTracking()) {
                CommonUtilities.mFusedLoggerServiceManager.stopFUSEDLogging();
                CommonUtilities.mFusedLoggerServiceManager.shutdown(thisContext.getApplicationContext());
            }
        } catch (Exception e) {
            ACRA.getErrorReporter().handleSilentException(new Exception("Unable to stop Fused service while ending day from service."));
        }
            // Removes any pending tick before the started flag is cleared, so no tick runs against
            // the ended day.
            timerHandler.removeCallbacks(timerRunnable);
        Session.SetIsStarted(false);
        Session.SetEndTime(CommonUtilities.getCurrentTimeDisplay());
        CommonUtilities.TriggerDeviceStatusChanged(thisContext, "End Day");

        wStartTime = -1;
        // Saves -1 to match the reset of wStartTime, the same value onResume stores when no day is
        // running.
        Session.SaveTimerState("", String.valueOf(-1));
        txtEndTime.setText(CommonUtilities.getCurrentTimeDisplay());
        btnEndDay.setEnabled(false);
        btnStartDay.setEnabled(true);
        btnEndDay.setBackgroundColor(getResources().getColor(R.color.btnend));
        btnStartDay.setBackgroundColor(getResources().getColor(R.color.appColor));

        EventBus.getDefault().post(new MainActivityEvents.HandleDayEnd());

    }

    private void ConfirmLeave() {
        new AlertDialog.Builder(thisContext)
                .setTitle("Leave Request")
                .setIcon(R.drawable.logo_new_title)
                .setMessage("Bizzypulse will stop and leave will marked today. Are you sure?")
                .setPositiveButton("Yes",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Allows one leave record per day; a second attempt only shows the
                        // "already applied" toast.
                        if(!SqlDao.IsLeaveExists(thisContext)) {

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String date = simpleDateFormat.format(new Date());
                            // The first 11 characters of "yyyy-MM-dd HH:mm:ss" are the
                            // ten-character date plus the space that follows it, and this string
                            // is both the leave timestamp and the last activity day.
                            String currDate = date.substring(0, 11);

                            ContentValues cvalue = new ContentValues();
                            cvalue.put("TimeStamp", currDate);
                            cvalue.put("EmpId", Session.getWorkforceId());
                            cvalue.put("LeaveType", "Leave");
                            cvalue.put("isSynced", "0");

                            SqlDao.UpdateLeave(thisContext, cvalue);
                            Session.SetLastActivityDay(currDate);
                            CommonUtilities.initStartDayAlarm(thisContext, true);


                            // If a day is running, it ends just as in ConfirmEnd. If the end-day
                            // save fails, the leave is still recorded but the day keeps running,
                            // and a new fix is requested for a later retry.
                            if (Session.isStarted()) {
                                boolean Isstored = CommonUtilities.SaveActivity(thisContext, "End Day", "End");
                                if (Isstored) {
                                    SyncEvent syncEvent = new SyncEvent("upsync", "", false);
                                    EventBus.getDefault().post(new ApplicationEvents.AddSyncEvent(syncEvent));
                                    EndDay();
                                } else {
                                    CommonUtilities.showToast(thisContext, "Unable to Save. May be the location is not found yet.Try in a moment.", Toast.LENGTH_SHORT);

                                    SmartLocation.with(thisContext).location().oneFix().start(new OnLocationUpdatedListener() {
                                        @Override
                                        public void onLocationUpdated(Location location) {
                                            CommonUtilities.saveLocationInPref(thisContext, location);
                                        }
                                    });
                                }
                            }
                            // Shown whenever a leave is recorded, including when the end-day save
                            // above failed.
                            CommonUtilities.showToast(thisContext, "Leave Application Submitted", Toast.LENGTH_SHORT);
                        }
                        else {
                            CommonUtilities.showToast(thisContext, "Leave already applied for the day", Toast.LENGTH_LONG);
                        }

                        // The label is shown in both branches, because a leave exists for today
                        // either way.
                        txtOnLeave.setVisibility(View.VISIBLE);
                    }

                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * The order is: save the activity, queue the upsync, then end the day. If the save fails or
     * throws, the day keeps running.
     */
    private void ConfirmEnd() {
        AlertDialogPro.Builder mMaterialDialog = new AlertDialogPro.Builder(thisContext);


        mMaterialDialog.setTitle("Confirm");


        mMaterialDialog.setMessage("Are you sure you want to end the day?");

        mMaterialDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener()

                {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // The try covers SaveActivity, the queued upsync and EndDay, so an
                        // exception from any of them shows the runtime toast instead of escaping
                        // the dialog callback.
                        try {

                            boolean Isstored = CommonUtilities.SaveActivity(thisContext, "End Day", "End");

                            if (Isstored) {
                                SyncEvent syncEvent = new SyncEvent("upsync", "", false);
                                EventBus.getDefault().post(new ApplicationEvents.AddSyncEvent(syncEvent));
                                EndDay();
                            } else {
                                CommonUtilities.showToast(thisContext, "Unable to Save. May be the location is not found yet.Try in a moment.", Toast.LENGTH_SHORT);
                            }
                        } catch (Exception ex) {
                            CommonUtilities.showToast(thisContext, "Unable to Save due to runtime exception.", Toast.LENGTH_SHORT);
                        }
                    }
                }


        );
        // The No button does nothing beyond dismissing the dialog.
        mMaterialDialog.setNegativeButton("No", new DialogInterface.OnClickListener()

                {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                    }
                }
        );

        mMaterialDialog.show();



    }

    /**
     * Ends the day without a dialog. Fused logging is stopped first and outside the try, so an
     * exception from that call reaches the caller, and no save is attempted.
     */
    private void ForceEnd() {
        CommonUtilities.mFusedLoggerServiceManager.stopFUSEDLogging();

        try {
            boolean Isstored = CommonUtilities.SaveActivity(thisContext, "End Day", "End");

            if (Isstored) {
                SyncEvent syncEvent = new SyncEvent("upsync", "", false);
                EventBus.getDefault().post(new ApplicationEvents.AddSyncEvent(syncEvent));
                EndDay();
            } else {
                CommonUtilities.showToast(thisContext, "Unable to Save. May be the location is not found yet.Try in a moment.", Toast.LENGTH_SHORT);
            }
        } catch (Exception ex) {
            CommonUtilities.showToast(thisContext, "Unable to Save due to runtime exception.", Toast.LENGTH_SHORT);
        }
    }
    
    private void initializeSlider() {

        // Runs the SOAP request off the UI thread. It returns null when there is no workforce id,
        // no network or an exception, and otherwise returns the raw response string.
        AsyncTask FetchSlider = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                String webres = "";
                if (Session.getWorkforceId() == null)
                    return null;
                boolean IsNetworkAvailable = CommonUtilities.isInternetAvailable(thisContext);
                if (IsNetworkAvailable) {
                    // The SOAP action is the namespace plus the method name. The envelope is SOAP
                    // 1.1 with dotNet set, as .NET ASMX services expect.
                    final String SOAP_ACTION = "http://worktrack.example/api/" + "GetStaticContents";
                    final String METHOD_NAME = "GetStaticContents";

                    SoapObject request = new SoapObject("http://worktrack.example/api/", METHOD_NAME);

                    SoapSerializationEnvelope envelope =
                            new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;


                    request.addProperty("CompCode", Session.getCompCode());
                    request.addProperty("Type", "mob_slider");
                    request.addProperty("EmpId", Session.getWorkforceId());
                    envelope.setOutputSoapObject(request);
                    try {

                        webres = CommonUtilities.makeWebServiceCall("http://api.worktrack.example/STServices.asmx", SOAP_ACTION, envelope);
                        return webres;


                    } catch (Exception ex) {
                        return null;
                    }


                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                String jres = (String) o;
                // Runs on the UI thread. A null result fails to parse inside JsonSlider, so the
                // current slides stay.
                JsonSlider(jres);
            }
        };
        // Cached JSON from the last good fetch is shown first, so the slider has content offline;
        // with no cache, the single default slide is shown.
        String jres = Session.getString("mob_slider", "");
        if(jres.isEmpty()) {
           defaultSlider();
        }
        else{
            JsonSlider(jres);
        }

        // The network is also checked here, so no task starts when offline.
        if (CommonUtilities.isInternetAvailable(thisContext)) {
            FetchSlider.execute();
        }

    }

    /**
     * Builds one slide from a bundled drawable, captioned "Bizzy Pulse", with a 4000 ms slide
     * duration.
     */
    private void defaultSlider() {
            HashMap<String, Integer> img_maps = new HashMap<String, Integer>();
        img_maps.put("Bizzy Pulse",R.drawable.texturedbubbles);
        mSlider.removeAllSliders();
        for (String name : img_maps.keySet()) {
            TextSliderView textSliderView = new TextSliderView(thisContext);
            textSliderView
                    .description(name)
                    .image(img_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);

            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("extra", name);

            mSlider.addSlider(textSliderView);
        }
        
        mSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        mSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mSlider.setCustomAnimation(new MyCustomAnimator());
        mSlider.setDuration(4000);


    }

    /**
     * Turns a JSON array into slides keyed "1", "2" and so on, each using that element's string as
     * its image. The JSON is cached in Session only after the whole array has parsed, so a bad
     * response never replaces a good cache.
     */
    private void JsonSlider(String jres) {
        mSlider.stopAutoCycle();
        HashMap<String, String> url_maps = new HashMap<String, String>();
        try {
            JSONArray jarray = new JSONArray(jres);
            for (int i = 0; i < jarray.length(); i++) {
                url_maps.put(String.valueOf(i + 1), jarray.get(i).toString());
            }
            Session.putString("mob_slider", jres);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty array or a parse failure leaves the existing slides in place.
        if (!url_maps.isEmpty()) {
            mSlider.removeAllSliders();
            for (String name : url_maps.keySet()) {
                TextSliderView textSliderView = new TextSliderView(thisContext);
                textSliderView
                        .description(name)
                        .image(url_maps.get(name))
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);

                textSliderView.bundle(new Bundle());
                textSliderView.getBundle()
                        .putString("extra", name);

                mSlider.addSlider(textSliderView);
            }

            mSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
            mSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            mSlider.setCustomAnimation(new MyCustomAnimator());
            mSlider.setDuration(4000);
            mSlider.startAutoCycle();
        }

    }

    /**
     * Makes the screen match Session. A running day resumes through StartDay(true); otherwise the
     * timer is stopped, the saved end time is shown and only Start is enabled.
     */
    private void ResumeState() {
        if (Session.isStarted()) {
            // Restoring the saved start millis lets the timer keep counting from the day's real
            // start and not from the moment the screen was rebuilt.
            wStartTime = Session.GetTimerState();
            txtStartTime.setText(Session.GetStartTime());
            StartDay(true);
        } else {
            this.getActivity().invalidateOptionsMenu();
            wStartTime = -1;
            txtEndTime.setText(Session.GetEndTime());
            timerHandler.removeCallbacks(timerRunnable);

            btnEndDay.setEnabled(false);
            btnStartDay.setEnabled(true);
            btnEndDay.setBackgroundColor(getResources().getColor(R.color.btnend));
            btnStartDay.setBackgroundColor(getResources().getColor(R.color.appColor));
            // When the service-start flag is set and no day is running, the flag is cleared and
            // the activity closes after 10 seconds. The activity is captured first so that the
            // delayed call does not depend on getActivity() later.
            if(Session.IsServiceStart() && !Session.isStarted()) {
               
                Session.SetServiceStart(false);
                final Activity activity = getActivity();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        activity.finish();
                    }
                }, 10000L);
            }
        }
    }

    private void useCurrentLocation(double latitude, double longitude) {

        // A zero latitude or longitude is treated as no fix. The icon is only ever switched to the
        // found image here, never back.
        if (latitude != 0 && longitude != 0) {
            gpsImg.setImageResource(R.drawable.gpsimg32);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // With no day running, any leftover tick is removed and the stored timer state is reset to
        // -1.
        if (!Session.isStarted()) {
            timerHandler.removeCallbacks(timerRunnable);
            Session.SaveTimerState("", String.valueOf(-1));
        }
        fillData();
        // The receiver is registered before the service starts, so the service's broadcast cannot
        // arrive before anything is listening. onPause unregisters it, so the two calls must stay
        // paired.
        getActivity().registerReceiver(statisticsReceiver, new IntentFilter(DashBoardService.BROADCAST_ACTION));
        getActivity().startService(new Intent(getActivity(), DashBoardService.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(statisticsReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticks so that the runnable does not write to views that have been destroyed.
        timerHandler.removeCallbacks(timerRunnable);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
       
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {

    }

    /**
     * EventBus calls this by its method name with each LocationFoundEvent. A null location is
     * ignored, and a real one switches the GPS icon through useCurrentLocation.
     */
    public void onEvent(ApplicationEvents.LocationFoundEvent locationFoundEvent) {

        Location loc = locationFoundEvent.getLocEvent();
        if (loc != null) {
            useCurrentLocation(loc.getLatitude(), loc.getLongitude());
        }
    }
}
