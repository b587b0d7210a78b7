/*
 * Keeps app-wide key-value state in one process-wide singleton that mirrors a single private
 * SharedPreferences file in a ConcurrentHashMap. init must run first: it loads the whole file into
 * the map on the calling thread, and every other entry point throws until it has. Puts, remove and
 * clear change the map at once, so reads see them straight away, then queue the matching disk
 * commit on one background thread, with an optional callback given the commit result on the main
 * thread. The named helpers wrap these calls for login, day timing, device status and location
 * keys, and build the auth token and the device report from them.
 */
package com.solvelix.bizzypulse.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.solvelix.bizzypulse.MainActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class Session {

    /**
     * Created eagerly; init fills this object in place rather than making a new one, so every
     * caller gets the same instance.
     */
    private static final Session INSTANCE = new Session();
    /**
     * Held around each edit-and-commit so two commits never interleave on the file.
     */
    private static final Object SHARED_PREFS_LOCK = new Object();
    // One thread runs the disk writes, saves, clear and remove alike, in the order they were made.
    private static final Executor DISK_WRITER = Executors.newSingleThreadExecutor();


    /**
     * Holds the application context taken from what init was given, so an activity passed to init
     * is not kept.
     */
    private volatile Context mAppContext;
    /**
     * In-memory copy of the file and the source of every get and containsKey; ConcurrentHashMap
     * rejects null values, so putting a null string throws NullPointerException before anything
     * reaches disk.
     */
    private ConcurrentMap<String, Object> mData;
    /**
     * Set last in initWithContext; being volatile, a thread that reads true also sees the filled
     * map.
     */
    private volatile boolean mWasInitialized = false;
    /**
     * Chosen by the first successful init; later init calls leave it unchanged.
     */
    private static String mSharedPrefsName;



    private Session() {
    }

    /**
     * Reads every entry with getAll on the calling thread, which blocks on the file read; the map
     * is filled before the flag flips, so no caller finds it half-loaded.
     */
    private void initWithContext(Context applicationContext, String sharedPrefsName) {
        long start = SystemClock.uptimeMillis();
        mAppContext = applicationContext.getApplicationContext();
        mSharedPrefsName = sharedPrefsName;
        SharedPreferences sharedPreferences = getSharedPreferences();
        mData = new ConcurrentHashMap<>();
        mData.putAll(sharedPreferences.getAll());
        mWasInitialized = true;
        long delta = SystemClock.uptimeMillis() - start;
        DebugLog.i("Session took " + delta + " ms to init");
    }

    /**
     * Synchronized so two threads racing to init load the file once. Arguments are checked on
     * every call, but only the first call loads; a later call with another file name returns the
     * same instance, still bound to the first file.
     */
    public static synchronized Session init(final Context appContext, final String sharedPrefsName) {
        if (appContext == null || TextUtils.isEmpty(sharedPrefsName)) {
            throw new RuntimeException("You must provide a valid context and shared prefs name when initializing Session");
        }
        //When initializing, we'll do a sync and blocking load of data from disk
        if (!INSTANCE.mWasInitialized) {
            INSTANCE.initWithContext(appContext, sharedPrefsName);
        }

        return INSTANCE;
    }

    /**
     * Gate for every public accessor: any get, put, remove or clear made before init throws here.
     */
    private static Session getInstance() {
        if (!INSTANCE.mWasInitialized) {
            throw new RuntimeException("Session was not initialized! You must call Session.init() before using this.");
        }

        return INSTANCE;
    }

    /**
     * Asks the context each time; MODE_PRIVATE keeps the file to this app.
     */
    private SharedPreferences getSharedPreferences() {
        return mAppContext.getSharedPreferences(mSharedPrefsName, Context.MODE_PRIVATE);
    }

    /**
     * Runs on the disk thread. Only Float, Integer, Long, String and Boolean are written; any
     * other type skips the commit and reports false, as does a failed commit. commit blocks until
     * the file is written, which is why this stays off the main thread.
     */
    private boolean saveToDisk(String key, Object object) {
        boolean success = false;
        synchronized (SHARED_PREFS_LOCK) {
            SharedPreferences.Editor editor = getSharedPreferences().edit();

            boolean didPut = true;
            if (object instanceof Float) {
                editor.putFloat(key, (Float) object);
            } else if (object instanceof Integer) {
                editor.putInt(key, (Integer) object);
            } else if (object instanceof Long) {
                editor.putLong(key, (Long) object);
            } else if (object instanceof String) {
                editor.putString(key, (String) object);
            } else if (object instanceof Boolean) {
                editor.putBoolean(key, (Boolean) object);
            } else {
                didPut = false;
            }

            if (didPut) {
                success =  editor.commit();
            }
        }

        return success;
    }

    /**
     * Puts into the map before queueing, so getString right after putString returns the new value
     * even while the commit is still pending. The returned session lets puts be chained.
     */
    private <T> Session saveAsync(final String key, final T object, final Callback callback) {
        mData.put(key, object);

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return saveToDisk(key, object);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (callback != null) {
                    // onPostExecute runs on the main thread, so the callback may touch the UI.
                    callback.apply(success);
                }
            }
        }.executeOnExecutor(DISK_WRITER);

        return this;
    }

    public static void clear() {
        getInstance();
        clear(null);
    }

    /**
     * Removes every key, including the login flag and AuthToken; the callback receives the commit
     * result.
     */
    public static void clear(final Callback callback) {
        getInstance().mData.clear();
        // The map is emptied at once, but the disk clear runs later on the disk thread, before any
        // put issued after this call.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                synchronized (SHARED_PREFS_LOCK) {
                    SharedPreferences.Editor editor = getInstance().getSharedPreferences().edit();
                    editor.clear();
                    return editor.commit();
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (callback != null) {
                    callback.apply(success);
                }
            }
        }.executeOnExecutor(DISK_WRITER);
    }

    public static void remove(String key) {
        getInstance();
        remove(key, null);
    }

    /**
     * Same flow as clear but for a single key; removing a key that is absent is still queued and
     * committed.
     */
    public static void remove(final String key, final Callback callback) {
        getInstance().mData.remove(key);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                synchronized (SHARED_PREFS_LOCK) {
                    SharedPreferences.Editor editor = getInstance().getSharedPreferences().edit();
                    editor.remove(key);
                    return editor.commit();
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (callback != null) {
                    callback.apply(success);
                }
            }
        }.executeOnExecutor(DISK_WRITER);
    }

    /**
     * Receives the commit result: true when written, false when the commit failed or, for a put,
     * when the value was not one of the five supported types.
     */
    public interface Callback {
        void apply(Boolean success);
    }

    /**
     * Each put boxes its primitive, so a float is stored as a Float and is read back only through
     * getFloat.
     */
    public static Session putFloat(String key, float value) {
        return getInstance().saveAsync(key, value, null);
    }

    public static Session putInt(String key, int value) {
        return getInstance().saveAsync(key, value, null);
    }

    public static Session putLong(String key, long value) {
        return getInstance().saveAsync(key, value, null);
    }

    public static Session putString(String key, String value) {
        return getInstance().saveAsync(key, value, null);
    }

    public static Session putBoolean(String key, boolean value) {
        return getInstance().saveAsync(key, value, null);
    }

    public static Session putFloat(String key, float value, Callback callback) {
        return getInstance().saveAsync(key, value, callback);
    }

    public static Session putInt(String key, int value, Callback callback) {
        return getInstance().saveAsync(key, value, callback);
    }

    public static Session putLong(String key, long value, Callback callback) {
        return getInstance().saveAsync(key, value, callback);
    }

    public static Session putString(String key, String value, Callback callback) {
        return getInstance().saveAsync(key, value, callback);
    }

    public static Session putBoolean(String key, boolean value, Callback callback) {
        return getInstance().saveAsync(key, value, callback);
    }

    /**
     * A stored value of another type counts as absent: an Integer under the key makes getFloat
     * return the default, not a converted number.
     */
    public static float getFloat(String key, float defaultValue) {
        Float value = getInstance().get(key, Float.class);
        return value != null ? value : defaultValue;
    }

    public static int getInt(String key, int defaultValue) {
        Integer value = getInstance().get(key, Integer.class);
        return value != null ? value : defaultValue;
    }

    public static long getLong(String key, long defaultValue) {
        Long value = getInstance().get(key, Long.class);
        return value != null ? value : defaultValue;
    }

    public static String getString(String key, String defaultValue) {
        String value =  getInstance().get(key, String.class);
        return value != null ? value : defaultValue;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        Boolean value = getInstance().get(key, Boolean.class);
        return value != null ? value : defaultValue;
    }

    /**
     * Checks the map, so a key put a moment ago counts even before its commit, and a removed or
     * cleared key is gone at once.
     */
    public static boolean containsKey(String key) {
        return getInstance().mData.containsKey(key);
    }

    /**
     * Returns null both when the key is missing and when its value has another class;
     * clazz.isInstance(null) is false, so a missing key never reaches the cast.
     */
    private <T> T get(String key, Class<T> clazz) {
        Object o = mData.get(key);
        T castedObject = null;
        if (clazz.isInstance(o)) {
            castedObject = clazz.cast(o);
        }

        return castedObject;
    }


    public static void SetIsNavigatedBack(boolean value) {
        Session.putBoolean("IsNavigatedBack", value);
    }

    /**
     * Falls back to MainActivity's class name when nothing was saved.
     */
    public static String GetLastActivity() {
        return Session.getString("LastActivity", MainActivity.class.getName());
    }

    public static Boolean GetIsNavigatedBack(){
        return Session.getBoolean("IsNavigatedBack", false);
    }


    /**
     * Six separate puts, each committed on its own in this order. putFloat("mDistance", 0) widens
     * the int 0 to 0.0f, so getFloat later finds a Float there.
     */
    public static void SetServicesInitialState(){
        Session.putInt("GPS_STATE", Constants.STOPPED);
        Session.putInt("FUSED_STATE", Constants.FUSED_STOPPED);
        Session.putFloat("mDistance", 0);
        Session.putFloat("mFusedDistance",0);
        Session.putLong("mTravelTime", 0L);
        Session.putLong("mFusedTravelTime", 0L);
    }

    /**
     * null when no session id has been stored.
     */
    public static String GetSessionId() {
        return Session.getString("session_id", null);
    }

    public static void  SetClientId(String clientId){
        Session.putString("ClientId", clientId);
    }

    public static String  GetClientId(){
        return Session.getString("ClientId", null);
    }

    public static void  SetClientName(String clientName){
        Session.putString("ClientName", clientName);
    }

    public static String  GetClientName(){
        return Session.getString("ClientName", null);
    }

    /**
     * A null name is removed rather than stored, since the map refuses null values;
     * GetLastActivity then falls back to MainActivity.
     */
    public static void SaveLastActivity(String CurrActivity){
        if(CurrActivity != null) {
            Session.putString("LastActivity", CurrActivity);
        }else{
            Session.remove("LastActivity");
        }
    }

    public static void SetSessionId(String sessionId) {
        Session.putString("session_id", sessionId);
    }

    public static String GetLastActivityDay() {
        // The first 11 characters of "yyyy-MM-dd HH:mm:ss" are the date plus the trailing space;
        // empty until a day is first started or a leave taken, so no day matches it yet.
        return Session.getString("LastActivityDay","");
    }

    public static void SetLastActivityDay(String value ){
        Session.putString("LastActivityDay", value);
    }

    public static void SetGcmLocRequest(boolean val) {
        Session.putBoolean("GCM_LOC", val);
    }

    public static boolean IsGcmLocRequest() {
        return Session.getBoolean("GCM_LOC", false);
    }

    public static void setInitialized(Boolean value){
        Session.putBoolean("IsInitialized", value);
    }

    public static Boolean IsInitialized(){
        return Session.getBoolean("IsInitialized", false);
    }

    public static void SetIsInternetConnected(String data){
        Session.putString("NetworkData", data);
    }

    public static void SaveGPSStatusAndMode(String gpsStatus, String locationMode){
        Session.putString("GPSStatus", gpsStatus);
        Session.putString("LocationMode", locationMode);
    }

    public static void SaveBatteryAndChgStatus(String ChargingStatus, String BatteryPercentage ){
        Session.putString("ChargingStatus", ChargingStatus);
        Session.putString("BatteryPer", BatteryPercentage);
    }

    /**
     * Missing entries become empty strings, except BatteryPer, which becomes "0".
     */
    public static HashMap<String, String> getDeviceStatusDetails(){
        HashMap<String, String> DeviceStatusData = new HashMap<>();
        DeviceStatusData.put("GPSStatus", Session.getString("GPSStatus", ""));
        DeviceStatusData.put("NetworkData", Session.getString("NetworkData", ""));
        DeviceStatusData.put("LocationMode", Session.getString("LocationMode", ""));
        DeviceStatusData.put("ChargingStatus", Session.getString("ChargingStatus", ""));
        DeviceStatusData.put("BatteryPer", Session.getString("BatteryPer", "0"));
        return DeviceStatusData;
    }



    public static void SetCrashed(Boolean value){
        Session.putBoolean("crash", value);
    }
    public static boolean IsCrashed(){
        return Session.getBoolean("crash", false);
    }

    /**
     * Reads the file, not the map, so writes still queued for the disk may be missing. Each line
     * has the form "key = value (Type)", and all lines go under the single key "UserSession".
     * The session secrets (AuthToken, session_id) are left out: crash reports carry this map.
     */
    public static HashMap<String, String> getAllValues(){
        HashMap<String, String> sharedPreferenceData = new HashMap<>();
        StringBuilder data = new StringBuilder();
        Map<String,?> keys = Session.getInstance().getSharedPreferences().getAll();
        for(Map.Entry<String,?> entry : keys.entrySet()){
            Object val = entry.getValue();
            String key = entry.getKey();
            if(key.equals("AuthToken") || key.equals("session_id")) {
                continue;
            }

            // A null value is printed without a type, since there is no class to name.
            if(val == null) {
                data.append(String.format("%s = <null>%n", key));
                continue;
            }
            // An entry IsLoggedIn holding true appears as "IsLoggedIn = true (Boolean)" followed
            // by the platform line separator.
            data.append(String.format("%s = %s (%s)%n", key, String.valueOf(val),val.getClass().getSimpleName()));
        }
        sharedPreferenceData.put("UserSession", data.toString());
        return sharedPreferenceData;
    }

    /**
     * With nothing stored, builds today's end of day: the first 11 characters of the formatted
     * current time, "yyyy-MM-dd ", plus "23:59:00". The fallback is not saved, so each call
     * recomputes it in the device's time zone.
     */
    public static String GetDayExpiresAt(){
        return Session.getString("dayexpiresat",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).substring(0, 11) + "23:59:00");
    }

    public static void SetDayExpiresAt(String value ){
        Session.putString("dayexpiresat", value);
    }

    /**
     * Falls back to the current display time, while GetActualEndTime below reads the same key but
     * returns an empty string, so callers can tell whether an end time was ever set.
     */
    public static String GetEndTime() {
        return Session.getString("endtime",CommonUtilities.getCurrentTimeDisplay());
    }

    public static String GetActualEndTime() {
        return Session.getString("endtime","");
    }

    public static void SetEndTime(String EndTime ){
        Session.putString("endtime", EndTime);
    }

    /**
     * Parses the stored text as a number; the default "23.59" gives 23.59, and a non-numeric
     * stored string throws NumberFormatException.
     */
    public static double GetExtremeEndDayTime(){
        return Double.valueOf(Session.getString("ExtremeEndtime","23.59"));
    }

    public static String GetDeviceUUID() {
        return Session.getString("UUID","");
    }

    public static Boolean IsServiceStart(){
        return Session.getBoolean("startlogger", false);
    }

    public static void SetServiceStart(Boolean value){
        Session.putBoolean("startlogger", value);
    }

    /**
     * Every value comes back as text; with nothing saved, coordinates, accuracy and speed read
     * "0.0", the provider reads "fused", and time and millis take the current moment.
     */
    public static HashMap<String, String> getCurrLocation() {

        HashMap<String, String> CurrLocation = new HashMap<>();
        CurrLocation.put("curr_lat", Session.getString("curr_lat", "0.0"));
        CurrLocation.put("curr_long", Session.getString("curr_long","0.0"));
        CurrLocation.put("curr_loc_time", Session.getString("curr_loc_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        CurrLocation.put("curr_loc_provider", Session.getString("curr_loc_provider","fused"));
        CurrLocation.put("curr_loc_accuracy", Session.getString("curr_loc_accuracy","0.0"));
        CurrLocation.put("curr_loc_speed", Session.getString("curr_loc_speed","0.0"));
        // SaveLocation stores curr_loc_millis as a long, so it is read with getLong and only then
        // turned into text.
        CurrLocation.put("curr_loc_millis", String.valueOf(Session.getLong("curr_loc_millis", System.currentTimeMillis())));

        return CurrLocation;
    }

    /**
     * Only latitude, longitude, time and provider go into the JSON; on a JSONException the empty
     * string is returned.
     */
    public static String getCurrLocationString() {
        String ret="";
        Log.i("BizzyPulse", "RememberLocation");
        try {
            JSONObject temp = new JSONObject();
            temp.put("Lat", Session.getString("curr_lat", "0.0"));
            temp.put("Long", Session.getString("curr_long","0.0"));
            temp.put("time", Session.getString("curr_loc_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
            temp.put("provider", Session.getString("curr_loc_provider","fused"));

            ret = temp.toString();
        } catch (JSONException e) {
            Log.e("JSON Exception", e.getMessage());
        }

        return ret;
    }

    /**
     * Unlike getCurrLocation, a missing value gives 0 here rather than the current time.
     */
    public static long GetCurrLocMillis() {
        return Session.getLong("curr_loc_millis", 0);
    }

    /**
     * SaveLocation stores String.valueOf of the double, so parsing returns the same value; a
     * non-numeric stored string throws NumberFormatException.
     */
    public static double GetCurrLat(){
        return Double.parseDouble(Session.getString("curr_lat","0.0"));
    }

    public static double GetCurrLong(){
        return Double.parseDouble(Session.getString("curr_long","0.0"));
    }

    /**
     * Writes the fix as seven separate puts, each with its own commit, so another thread can read
     * a mix of old and new fields while they run.
     */
    public static void SaveLocation(Location location){
        DecimalFormat format = new DecimalFormat("0.0000");
        DecimalFormat formatDecTwo = new DecimalFormat("0.00");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The location time is epoch milliseconds; it is formatted in the device's zone for
        // curr_loc_time and kept raw in curr_loc_millis.
        String locDatetime = sdf.format(location.getTime());
        Session.putString("curr_lat", String.valueOf(location.getLatitude()));
        Session.putString("curr_long", String.valueOf(location.getLongitude()));
        Session.putString("curr_loc_time", locDatetime);
        Session.putString("curr_loc_provider", location.getProvider());
        // Accuracy is floored to whole metres, so 12.7 is stored as "12.0".
        Session.putString("curr_loc_accuracy", String.valueOf(Math.floor(location.getAccuracy())));
        // m/s to km/h
        Session.putString("curr_loc_speed", formatDecTwo.format(60*60*location.getSpeed()/1000));
        Session.putLong("curr_loc_millis", location.getTime());
    }

    public static void SetActivityType(int ActType) {
        Session.putInt("prevact_type", ActType);
    }

    public static int GetActivityType() {
        return Session.getInt("prevact_type", 4);
    }

    public static Boolean IsExists(String Key){
        return Session.containsKey(Key);
    }

    public static void SetIsStarted(boolean val) {
        Session.putBoolean("IsStarted", val);
    }

    public static boolean isLoggedIn()
    {
        return Session.getBoolean("IsLoggedIn", false);
    }

    public static boolean isStarted()
    {
        return Session.getBoolean("IsStarted", false);
    }

    /**
     * Takes the start time first but stores the timer first; both are kept as text.
     */
    public static void SaveTimerState(String StartTime, String strTimer){
        Session.putString("mtrtimer",strTimer);
        Session.putString("starttime",StartTime);
    }

    /**
     * The timer is parsed from text; -1 comes back when none was saved, and a non-numeric value
     * throws NumberFormatException.
     */
    public static long GetTimerState(){
        return Long.valueOf(Session.getString("mtrtimer","-1"));
    }

    /**
     * Like GetEndTime, falls back to the current display time, whereas GetActualStartTime returns
     * an empty string for the same missing key.
     */
    public static String GetStartTime(){
        return Session.getString("starttime",CommonUtilities.getCurrentTimeDisplay());
    }

    public static String GetActualStartTime(){
        return Session.getString("starttime","");
    }

    /**
     * "0" when no day id has been saved.
     */
    public static String GetStartDayId(){
        return Session.getString("startday_id","0");
    }

    public static void SetStartDayId(String DayId ){
        Session.putString("startday_id", DayId);
    }


    /**
     * Values are null when the fields were never stored; HashMap accepts null values, unlike the
     * session's own map.
     */
    public static HashMap<String, String> getUserDetails() {

        HashMap<String, String> user = new HashMap<String, String>();
        user.put("mobile", Session.getString("mobile",null));
        user.put("username", Session.getString("username",null));
        user.put("workforceid", Session.getString("workforceid",null));

        return user;
    }

    public static void SetIsLoggedIn(boolean val) {
        Session.putBoolean("IsLoggedIn", val);
    }

    public static void SetIsResuming(boolean val) {
        Session.putBoolean("IsResuming", val);
    }

    public static String getMobileNo(){
        return Session.getString("mobile",null);
    }

    public static String getUserName(){
        return Session.getString("username",null);
    }

    public static String getCompCode(){
        return Session.getString("Comp_Code",null);
    }

    public static String getWorkforceId()
    {
        return Session.getString("workforceid",null);
    }

    /**
     * Returns the stored token when there is one. Otherwise builds JSON from the saved user
     * fields, stores it as AuthToken so later calls return the same text, and returns it; if
     * building fails, "{}" is returned and nothing is stored.
     */
    public static String getAuthToken()
    {
        String authToken = "{}";
        if(Session.getString("AuthToken",null) != null){
            authToken =  Session.getString("AuthToken","{}");
        }else{
            try {
                JSONObject jsondata = new JSONObject();
                jsondata.put("UserName", getMobileNo());
                jsondata.put("Name", getUserName());
                jsondata.put("EmpId", getWorkforceId());
                jsondata.put("UserType", "workforce");
                jsondata.put("Comp_Code", getCompCode());
                jsondata.put("UUID", GetDeviceUUID());
                authToken = jsondata.toString();
                // The commit is queued, but the map already holds the token when this method
                // returns.
                Session.putString("AuthToken", authToken);
            }catch (JSONException e){
                DebugLog.e(e.getMessage());
            }
        }
        return authToken;
    }

    /**
     * Stores only the three user fields and the login flag, and drops any stored token, so
     * getAuthToken later builds one from them.
     */
    public static void CreateLoginSession(String MobileNo, String Name, String WorForceId, String serverUrl, String LoginTime, String ExpTime){

        // The removal is queued ahead of the puts on the single disk thread, so the old token is
        // gone from the file before the new fields land.
        Session.remove("AuthToken");
        Session.putString("mobile", MobileNo);
        Session.putString("username", Name);
        Session.putString("workforceid", WorForceId);
        Session.putBoolean("IsLoggedIn", true);
    }

    /**
     * getString throws when UserName, Name or EmpId is missing. Puts made before the failure stay,
     * and IsLoggedIn is then not set. Comp_Code is stored only when present, as a token built from
     * CreateLoginSession's fields has none.
     */
    public static void createLoginSession(JSONObject loginResponse, String UUID){
        try{
            Session.putString("mobile", loginResponse.getString("UserName"));
            Session.putString("username", loginResponse.getString("Name"));
            Session.putString("workforceid", loginResponse.getString("EmpId"));
            if (loginResponse.has("Comp_Code")) {
                Session.putString("Comp_Code", loginResponse.getString("Comp_Code"));
            }
            // Coordinates are copied only when both Lat and Long are present and differ from
            // "0.0"; a missing key reads as "0.0" through optString, so it counts as absent.
            if((!loginResponse.optString("Lat","0.0").equals("0.0"))&&(!loginResponse.optString("Long","0.0").equals("0.0"))){
                Session.putString("curr_lat",loginResponse.getString("Lat"));
                Session.putString("curr_long",loginResponse.getString("Long"));
            }
            Session.putString("UUID", UUID);
            // Lat and Long are removed from the caller's own object before it is saved as the
            // token, so the stored token carries no position.
            loginResponse.remove("Lat");
            loginResponse.remove("Long");
            Session.putString("AuthToken", loginResponse.toString());
            Session.putBoolean("IsLoggedIn", true);
        }catch (JSONException e){
            DebugLog.e(e.getMessage());
        }
    }

    /**
     * Wipes every key, including AuthToken and the login flag.
     */
    public static void logoutUser() {
        Session.clear();
    }

    /**
     * The token and device id are read before clear, because clear empties the map at once and
     * getAuthToken would then build a token from missing fields.
     */
    public static void logoutUserInit(Context context) {
        String UserToken = getAuthToken();
        String DeviceUUId = CommonUtilities.getUniquePseudoID(context);
        Session.clear();
        try{
            // Queued after the clear on the same disk thread, so this flag and the recreated login
            // keys survive the clear.
            Session.putBoolean("InitRequested", true);
            JSONObject loginResponse =  new JSONObject(UserToken);
            // The token from getAuthToken's fallback carries the three keys createLoginSession
            // requires. A stored "{}" makes getString throw, so no session is recreated, yet
            // InitRequested stays true.
            Session.createLoginSession(loginResponse, DeviceUUId);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Writes made through this object bypass the map, so the static getters do not see them until
     * init loads the file in a new process.
     */
    public static SharedPreferences getPref(){
        return getInstance().getSharedPreferences();
    }

    /**
     * Resets only navigation state; login, timing and location keys stay.
     */
    public static void ClearNavigationDetails() {
        Session.putBoolean("IsNavigatedBack", false);
        Session.remove("LastActivity");
        LastActSession.clear();
    }
}
