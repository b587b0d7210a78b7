/*
 * Keeps the app's feature and location settings as string flags in a private SharedPreferences
 * file and answers access questions from an in-memory copy. LoadSettings fills the static hashMap
 * from storage, SaveSettings writes that map back and can rebuild alarms, and HasAccess plus the
 * Is helpers read only the map, so they all return false until LoadSettings has run or the map is
 * otherwise filled. The day start and end getters read storage directly instead. A flag counts as
 * on only when its stored value is exactly "1".
 */
package com.solvelix.bizzypulse.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

// Stores all app settings.

public class AppSetting {

    /**
     * Name of the SharedPreferences file that every method here reads or writes.
     */
    public static final String REPOSITORY_NAME = "App_Settings";
    /**
     * Shared cache of all settings, replaced wholesale by LoadSettings and read by every access
     * check.
     */
    public static HashMap<String,String> hashMap = null;

    // Top Level Settings

    public static final String Sett_Gps = "Gps";
    public static final String Sett_Fused = "Fused";
    public static final String Sett_Both = "Both";
    public static final String Sett_ActivityOnly = "ActivityOnly";
    public static final String Sett_StartEnd = "StartEnd";
    public static final String Sett_WeeklyOff = "Weekly Off";

    /**
     * Several keys contain spaces; they must match the stored keys exactly because HasAccess looks
     * them up verbatim.
     */
    public static final String Sett_RouteLocSetting = "Route Location Setting";
    public static final String Sett_ActivityLocSetting = "Activity Location Setting";
    public static final String Sett_FusedInterval = "Fused Interval";
    public static final String Sett_GoeCodeInterval = "GoecodeInterval";
    public static final String Sett_DayStartTime = "StartTime";
    public static final String Sett_DayEndTime = "EndTime";


    // Middle Level Settings

    public static final String Sett_IsTracking = "IsTracking";
    public static final String Sett_IsAttendance = "IsAttendance";
    public static final String Sett_IsOverTime = "IsOvertime";
    public static final String Sett_LocFreqSetting = "Location frequency Setting";
    public static final String Sett_IsAutoStart = "IsAutoStart";

    public static final String Sett_IsDocument = "IsDocument";
    public static final String Sett_IsSchedule = "IsSchedule";
    public static final String Sett_IsTask = "IsTask";
    public static final String Sett_IsOrder = "IsOrder";
    public static final String Sett_IsOrganization = "IsOrganization";
    public static final String Sett_IsDistance = "IsDistance";
    public static final String Sett_IsOrderPlacing = "IsOrderPlacing";
    public static final String Sett_IsClientCreation = "IsClientCreation";
    public static final String Sett_IsRegionTracking = "IsRegionTracking";
    public static final String Sett_IsLeadApproval = "IsLeadApproval";
    public static final String Sett_IsSurvey = "IsSurvey";
    public static final String Sett_IsItemCompetitor = "IsItemCompetitor";
    public static final String Sett_OtherSetting = "Other Settings";


    // Bottom Level Settings

    public static final String Sett_Still = "Still";
    public static final String Sett_Walking = "Walking";
    public static final String Sett_InVehicle = "In Vehicle";
    public static final String Sett_OffSunday = "Sunday";
    public static final String Sett_OffSaturday = "Saturday";
    public static final String Sett_OffOddSaturday = "Odd Saturday";
    public static final String Sett_OffEvenSaturday = "Even Saturday";

    // Functions
    public static HashMap<String, String> LoadSettings(Context con) {
        SharedPreferences pref = con.getApplicationContext().getSharedPreferences(REPOSITORY_NAME, Context.MODE_PRIVATE);
        // The whole preference map is cast to String values, so every stored setting is expected
        // to be a string; the cache is replaced, not merged.
        hashMap = (HashMap<String, String>) pref.getAll();
        if (hashMap == null) {
            hashMap = new HashMap<String, String>();
        }
        return hashMap;
    }

    public static java.util.HashMap<String, String> getAll(Context con){
        HashMap<String, String> map = new HashMap<String,String>();
        // Builds a readable dump with one line per key, as "key = value (Type)" or "key = <null>",
        // e.g. "IsTask = 1 (String)", returned as one string under the single key AppSetting
        // rather than as separate entries.
        StringBuilder data = new StringBuilder();

        SharedPreferences pref = con.getApplicationContext().getSharedPreferences(REPOSITORY_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : pref.getAll().entrySet()) {
            Object val = entry.getValue();
            if (val == null) {
                data.append(String.format("%s = <null>%n", entry.getKey()));
            } else {
                data.append(String.format("%s = %s (%s)%n", entry.getKey(), String.valueOf(val), val.getClass().getSimpleName()));
            }
        }
        map.put("AppSetting", data.toString());
        return map;
    }



    public static void SaveSettings(Context con, boolean affecting) {
        if (hashMap == null) {
            hashMap = new HashMap<String, String>();
        }
        SharedPreferences pref = con.getApplicationContext().getSharedPreferences(REPOSITORY_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = pref.edit();

        // Writes every cached entry as a string; keys missing from the cache stay in storage
        // untouched, and commit finishes writing before any alarm rebuild.
        Set<String> keyset = hashMap.keySet();
        for (String key : keyset) {
            prefsEdit.putString(key, hashMap.get(key));
        }
        prefsEdit.commit();

        // When the change affects scheduling, all alarms are rebuilt from the newly saved
        // settings.
        if(affecting)
            CommonUtilities.InitAllAlarm(con, false);

    }

    // Util Functions
    public static boolean HasAccess(String Right) {
        // True only when the key is cached with value "1"; an absent key, any other value, or no
        // cache yet all give false.
        boolean ret = false;
        if (hashMap != null) {
            if (hashMap.containsKey(Right)) {
                if (hashMap.get(Right).equals("1")) {
                    ret = true;
                } else {
                    ret = false;
                }
            }
        }
        return ret;
    }

    public static double GetAutoDayStartTime(Context con){
        // Reads storage, not the cache, and turns "HH:MM" into a number by swapping the colon for
        // a dot, so "09:30" gives 9.3 and the minutes become decimal digits; an unset key defaults
        // to 9.0.
        return Double.valueOf(con.getApplicationContext().getSharedPreferences(REPOSITORY_NAME, Context.MODE_PRIVATE).getString(Sett_DayStartTime, "09.00").replace(':', '.'));
    }

    public static double GetAutoDayEndTime(Context con){
        // Same conversion as the start time; the default "18.30" gives 18.3, and a stored "18:05"
        // gives 18.05.
        return Double.valueOf(con.getApplicationContext().getSharedPreferences(REPOSITORY_NAME, Context.MODE_PRIVATE).getString(Sett_DayEndTime , "18.30").replace(':', '.'));
    }


    public static boolean IsGpsTracking(){
        boolean ret = false;
        // GPS tracking needs the route setting on plus either Gps or Both; Fused alone does not
        // count.
        if(HasAccess(Sett_RouteLocSetting)) {
            if(HasAccess(Sett_Gps) || HasAccess(Sett_Both)){
                ret = true;
            }
        }
        return ret;
    }

    public static boolean IsFusedTracking(){
        boolean ret = false;
        if(HasAccess(Sett_RouteLocSetting)) {
            if(HasAccess(Sett_Fused) || HasAccess(Sett_Both)){
                ret = true;
            }
        }
        return ret;
    }

    public static boolean IsNoLocationNeeded(){

        boolean ret = false;
        // True only when the route, activity-only and start/end settings are all off.
        if( !HasAccess(Sett_RouteLocSetting) && !HasAccess(Sett_ActivityOnly) && !HasAccess(Sett_StartEnd)){
            ret = true;
        }
        return ret;
    }

    public static boolean IsActivityLocationNeeded(){

        boolean ret = false;
        // Activity location is needed either in activity-only mode without route tracking, or when
        // route tracking has any provider flag set; e.g. route "1" with Fused "1" gives true,
        // while route "1" with no provider flag gives false.
        if((!HasAccess(Sett_RouteLocSetting) && HasAccess(Sett_ActivityOnly)) || (HasAccess(Sett_RouteLocSetting) && (HasAccess(Sett_Gps) || HasAccess(Sett_Fused) || HasAccess(Sett_Both)))){
            ret = true;
        }
        return ret;
    }

    public static boolean IsStartEndLocationNeeded(){

        boolean ret = false;
        // Same rule as the activity check, with StartEnd in place of ActivityOnly.
        if((!HasAccess(Sett_RouteLocSetting) && HasAccess(Sett_StartEnd)) || (HasAccess(Sett_RouteLocSetting) && (HasAccess(Sett_Gps) || HasAccess(Sett_Fused) || HasAccess(Sett_Both)))){
            ret = true;
        }
        return ret;
    }

    public static boolean IsRegionTracking(){
        boolean ret = false;
        // This and the feature checks below each reduce to HasAccess on a single flag.
        if(HasAccess(Sett_IsRegionTracking)){
            ret = true;
        }
        return ret;
    }

    public static boolean IsTask(){
        boolean ret = false;
        if(HasAccess(Sett_IsTask)){
            ret = true;
        }
        return ret;
    }

    public static boolean IsSchedule(){
        boolean ret = false;
        if(HasAccess(Sett_IsSchedule)){
            ret = true;
        }
        return ret;
    }


    public static boolean IsDocument(){
        boolean ret = false;
        if(HasAccess(Sett_IsDocument)){
            ret = true;
        }
        return ret;
    }




}
