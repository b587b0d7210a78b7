/*
 * Reads and writes the app's local SQLite database through static helpers that keep no fields of
 * their own. Most of them create a MyDBManager from the Context, take the SQLiteDatabase from
 * open(), run one query or write, and close the manager again. Results come back as column-name
 * HashMaps, Gson JsonArrays built by JsonHelper.cur2Json, JSON text, or model objects. Upload sync
 * follows one path: GetRecordsToSync and GetMediaToSync pick rows that are due by RetryAt,
 * HandleFailedSync pushes RetryAt out using SyncSettings, and UpdateSyncStatus rewrites a row by
 * rowid. Downloads are applied by UpdateAllJsonCreateEntry and UpdateAllMasterJsonCreateEntry,
 * which stamp tblAutoSyncSetting.TimeStamp and, for SettingsNew, reload the shared
 * AppSetting.hashMap.
 */
package com.solvelix.bizzypulse.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvelix.bizzypulse.TimeLineModel;
import com.solvelix.bizzypulse.commonhelper.JsonHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SqlDao {


    /**
     * Builds the dashboard counters from one UNION query and returns one map per result row, keyed
     * "Type" and "count". The three branches carry different Type literals, so UNION never merges
     * them and the list has three rows. The query does not fix the row order, so callers should
     * find each counter by its Type value rather than by its position.
     */
    public static ArrayList<HashMap<String, String>> fetchDashBoardData(Context ctx) {
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        MyDBManager dbManager;
        Cursor c;
        int j;
        // Clients and leads are counted only when IsRenew is '0', while renewals are counted
        // whatever their ClientTypeId. For example, a row with ClientTypeId '1' and IsRenew '1'
        // adds to Renew and not to Client. A quoted literal followed directly by "union" still
        // tokenizes, so the missing spaces are harmless.
        String Query = "select 'Client' as Type,count(ClientId) as count from ClientMaster" +
                "\twhere ClientTypeId='1' and " +
                " IsRenew='0'" +
                "union select 'Lead' as Type,count(ClientId) as count from ClientMaster" +
                "\twhere ClientTypeId='2' and IsRenew='0'" +
                "union select 'Renew' as Type,count(ClientId) as count from ClientMaster" +
                "\twhere IsRenew='1'";
        dbManager = new MyDBManager(ctx);
        c = dbManager.open().rawQuery(Query, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            HashMap<String, String> map = new HashMap<String, String>();
            for (j = 0; j < c.getColumnCount(); j++) {
                // count() comes back as an integer column, and getString turns it into text such
                // as "12", so every value in the map is a String.
                map.put(c.getColumnName(j).toString(), c.getString(j));
            }
            data.add(map);
            c.moveToNext();
        }
        c.close();
        dbManager.close();
        return data;
    }

    /**
     * Returns, as text, the number of follow-ups due up to the end of today. IsFollowup chooses
     * the view: true reads ViewCurrFollowup, and false reads ViewCurrSchFollowup limited to
     * IsActive '1'. Because only an upper bound is applied, items overdue from earlier days are
     * counted too.
     */
    public static String getAlertCount(Context ctx, boolean IsFollowup) {
        String count;
        String Query;
        MyDBManager dbManager;
        Cursor c;
        // The cutoff has the form "yyyy-MM-dd 23:59:59" in the device's default time zone.
        // datetime(FollowupDate) rewrites stored values into the same "YYYY-MM-DD HH:MM:SS" text,
        // so the string comparison orders them by time. A FollowupDate that SQLite cannot parse
        // gives NULL and is never counted.
        String fDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 23:59:59";
        if (IsFollowup) {
            Query = "select count(FollowupId) as count from ViewCurrFollowup" +
                    " where datetime(FollowupDate)<='" + fDate + "'";
        } else {
            Query = "select count(FollowupId) as count from ViewCurrSchFollowup" +
                    " where IsActive='1' and datetime(FollowupDate)<='" + fDate + "' ";
        }
        dbManager = new MyDBManager(ctx);
        c = dbManager.open().rawQuery(Query, null);
        c.moveToFirst();
        // An aggregate query without GROUP BY always yields exactly one row, so reading column 0
        // after moveToFirst is valid even with no matches, and gives "0".
        count = c.getString(0);
        c.close();
        dbManager.close();
        return count;
    }

    /**
     * Collects three badge numbers into one JsonObject with the string properties "followup",
     * "schedule" and "task". The same MyDBManager instance is reopened before each query and
     * closed after it, so every count runs on a freshly opened database.
     */
    public static JsonObject getBadgeCount(Context ctx) {
        String Query;
        MyDBManager dbManager;
        Cursor c;
        JsonObject jsonObject = new JsonObject();
        String fDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 23:59:59";
        // This is the same filter as getAlertCount(ctx, true), so the "followup" badge matches
        // that count and the length of fetchTodayAlert's list.
        Query = "select count(FollowupId) as count from ViewCurrFollowup" +
                " where datetime(FollowupDate)<='" + fDate + "'";
        dbManager = new MyDBManager(ctx);
        SQLiteDatabase ourDb = dbManager.open();
        c = ourDb.rawQuery(Query, null);
        c.moveToFirst();
        jsonObject.addProperty("followup", c.getString(0));
        c.close();
        dbManager.close();
        // This is stricter than getAlertCount(ctx, false): it also drops rows whose Status is
        // 'Close' and rows with an empty ClientName. Those are exactly the filters in
        // fetchSchedulesAlert, so the badge agrees with the length of that list.
        Query = "select count(FollowupId) as count from ViewCurrSchFollowup" +
                " where IsActive='1' and Status!='Close' and datetime(FollowupDate)<='" + fDate + "' and ClientName!=''";
        c = dbManager.open().rawQuery(Query, null);
        c.moveToFirst();
        jsonObject.addProperty("schedule", c.getString(0));
        c.close();
        dbManager.close();
        // Counts ViewTask rows whose StageId differs from '1'. fetchTasksAlerts lists ViewTask
        // without this filter.
        Query = "select count(TaskId) as count from ViewTask" +
                " where StageId!='1'";
        c = dbManager.open().rawQuery(Query, null);
        c.moveToFirst();
        jsonObject.addProperty("task", c.getString(0));
        c.close();
        dbManager.close();
        return jsonObject;
    }

    /**
     * Lists follow-ups due up to the end of today, newest FollowupDate first, with the columns
     * FollowupId, ClientId, ClientName, Title, FollowupDate and Icon. If there are no rows, or any
     * exception is thrown and logged through DebugLog, the empty JsonArray created at the start is
     * returned.
     */
    public static JsonArray fetchTodayAlert(Context ctx) {
        String Query;
        MyDBManager dbManager;
        Cursor c;
        JsonArray jsonArray = new JsonArray();
        try {
            String fDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 23:59:59";
            Query = "Select FollowupId,ClientId,ClientName,Title,FollowupDate,Icon from ViewCurrFollowup" +
                    " where datetime(FollowupDate)<='" + fDate + "' order by FollowupDate Desc";
            dbManager = new MyDBManager(ctx);
            c = dbManager.open().rawQuery(Query, null);
            // cur2Json is only handed a cursor already positioned on its first row. With no rows
            // the initial empty array is kept.
            if (c.moveToFirst()) {
                jsonArray = JsonHelper.cur2Json(c);
            }
            c.close();
            dbManager.close();
        } catch (Exception ex) {
            DebugLog.e(ex.getMessage());
        }
        return jsonArray;
    }

    /**
     * Lists active scheduled follow-ups due by the end of today, newest first, and adds the Type
     * column. It skips closed items and rows without a client name, mirroring the "schedule" count
     * in getBadgeCount.
     */
    public static JsonArray fetchSchedulesAlert(Context ctx) {
        String Query;
        MyDBManager dbManager;
        Cursor c;
        JsonArray jsonArray = new JsonArray();
        try {
            String fDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 23:59:59";
            Query = "Select FollowupId,ClientId,ClientName,Title,FollowupDate,Icon,Type from ViewCurrSchFollowup" +
                    " where datetime(FollowupDate)<='" + fDate + "' and IsActive='1' and Status!='Close'" +
                    "and ClientName!='' order by FollowupDate Desc";
            dbManager = new MyDBManager(ctx);
            c = dbManager.open().rawQuery(Query, null);
            if (c.moveToFirst()) {
                jsonArray = JsonHelper.cur2Json(c);
            }
            c.close();
            dbManager.close();
        } catch (Exception ex) {
            DebugLog.e(ex.getMessage());
        }
        return jsonArray;
    }

    /**
     * Returns every row and column of ViewTask as JSON, with no stage or date filter. The result
     * is an empty array when the view is empty or the query fails.
     */
    public static JsonArray fetchTasksAlerts(Context ctx) {
        String Query;
        MyDBManager dbManager;
        Cursor c;
        JsonArray jsonArray = new JsonArray();
        try {
            Query = "Select * from ViewTask";
            dbManager = new MyDBManager(ctx);
            c = dbManager.open().rawQuery(Query, null);
            if (c.moveToFirst()) {
                jsonArray = JsonHelper.cur2Json(c);
            }
            c.close();
            dbManager.close();
        } catch (Exception ex) {
            DebugLog.e(ex.getMessage());
        }
        return jsonArray;
    }

    /**
     * Merges two activity views into one client timeline, newest TimeStamp first. UNION ALL keeps
     * rows that appear in both views rather than merging them. The client filter and the ordering
     * are applied to the combined rows, so entries from the two sources interleave by TimeStamp.
     */
    public static ArrayList<HashMap<String, String>> FetchActivityLog(Context ctx, String ClientId) {
        String Query;
        MyDBManager dbManager;
        Cursor c;
        int j;
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

        Query = " Select * from (Select ClientId,ActivityId,Message,TimeStamp,LastFollowupDate,Remark,ActivityType from ViewActivityLog_Flp " +
                " union all " +
                " Select ClientId,ActivityId,Message,TimeStamp,LastFollowupDate,Remark,ActivityType from ViewActivityLog_SchFlp)" +
                " where ClientId=? order by TimeStamp desc";
        dbManager = new MyDBManager(ctx);
        // ClientId is bound as a parameter, so any text value is compared literally.
        c = dbManager.open().rawQuery(Query, new String[]{ClientId});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            HashMap<String, String> map = new HashMap<String, String>();
            for (j = 0; j < c.getColumnCount(); j++) {
                map.put(c.getColumnName(j).toString(), c.getString(j));
            }
            data.add(map);
            c.moveToNext();
        }
        c.close();
        dbManager.close();
        return data;
    }

    /**
     * Chooses the client list filter from ClientTypeId. "0" returns every current follow-up row,
     * and "-1" returns only renewals (IsRenew '1'). Any other value is compared with
     * ClientTypeName, not with an id, so the caller must pass the type's display name.
     */
    public static ArrayList<HashMap<String, String>> fetchAllClient(Context ctx, String ClientTypeId) {
        String Query = "";
        // args stays null for the "0" and "-1" queries, which have no placeholders. Passing a
        // non-empty array there would make rawQuery fail on a mismatched bind count.
        String[] args = null;
        MyDBManager dbManager;
        Cursor c;
        int j;
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

        if ("0".equals(ClientTypeId)) {
            Query = "Select ClientId,ClientName,Address,ClientTypeName,FollowupTypeName,FollowupDate from ViewCurrFollowup";
        } else if ("-1".equals(ClientTypeId)) {
            Query = "Select ClientId,ClientName,Address,ClientTypeName,FollowupTypeName,FollowupDate from ViewCurrFollowup" +
                    " where IsRenew='1'";
        } else {
            Query = "Select ClientId,ClientName,Address,ClientTypeName,FollowupTypeName,FollowupDate from ViewCurrFollowup" +
                    " where ClientTypeName=?";
            args = new String[]{ClientTypeId};
        }
        if (Query != "") {
            dbManager = new MyDBManager(ctx);
            c = dbManager.open().rawQuery(Query, args);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                HashMap<String, String> map = new HashMap<String, String>();
                for (j = 0; j < c.getColumnCount(); j++) {
                    map.put(c.getColumnName(j).toString(), c.getString(j));
                }
                data.add(map);
                c.moveToNext();
            }
            c.close();
            dbManager.close();
        }
        return data;
    }

    /**
     * Loads one client's fixed set of sixteen columns from ViewClientMaster. The map is filled
     * from the first matching row only. An unknown ClientId leaves it empty, and that empty map is
     * the caller's only sign that nothing was found.
     */
    public static HashMap<String, String> fetchClientInfo(Context ctx, String ClientId) {
        SQLiteDatabase ourDb;
        Cursor c;
        String[] columns;
        HashMap<String, String> map = new HashMap<String, String>();
        columns = new String[]{"ClientId", "ClientName", "ClientTypeId", "ClientTypeName", "Validupto", "Lat", "Long", "Address", "State", "City", "Pincode", "ContactPerson", "ContactNo", "EmailId", "Status", "IsRenew"};

        MyDBManager dbManager = new MyDBManager(ctx);
        ourDb = dbManager.open();
        // query() joins the column array into the SELECT list and binds ClientId to the
        // "ClientId=?" selection.
        c = ourDb.query("ViewClientMaster", columns, "ClientId=?", new String[]{ClientId}, null, null, null);
        c.moveToFirst();
        if (c.getCount() > 0) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                map.put(c.getColumnName(i), c.getString(i));
            }
        }
        c.close();
        dbManager.close();
        return map;
    }

    /**
     * Loads one follow-up's details, choosing the source from Referrer. "Alert" looks up
     * ViewCurrFollowup by FollowupId, and "Schedule" looks up ViewCurrSchFollowup by FollowupId.
     * Any other value treats Id as a ClientId in ViewCurrFollowup. Referrer must be non-null
     * because equals is called on it.
     */
    public static HashMap<String, String> fetchClientAction(Context ctx, String Referrer, String Id) {
        SQLiteDatabase ourDb;
        Cursor c;
        String[] columns;
        HashMap<String, String> map = new HashMap<String, String>();

        MyDBManager dbManager = new MyDBManager(ctx);
        ourDb = dbManager.open();
        if (Referrer.equals("Alert")) {
            columns = new String[]{"FollowupId", "ClientId", "ClientName", "Title", "FollowupDate", "FollowupTypeId", "FollowupTypeName", "FollowupDesc"};
            c = ourDb.query("ViewCurrFollowup", columns, "FollowupId=?", new String[]{Id}, null, null, null);
        } else if (Referrer.equals("Schedule")) {
            columns = new String[]{"FollowupId", "ClientId", "ClientName", "Title", "FollowupDate", "FollowupTypeId", "FollowupTypeName", "FollowupDesc"};
            c = ourDb.query("ViewCurrSchFollowup", columns, "FollowupId=?", new String[]{Id}, null, null, null);
        } else {
            columns = new String[]{"FollowupId", "ClientId", "ClientName", "Title", "FollowupDate", "FollowupTypeId", "FollowupTypeName", "FollowupDesc"};
            // In this fallback several follow-ups can share the client, and only the first row the
            // cursor returns is copied into the map.
            c = ourDb.query("ViewCurrFollowup", columns, "ClientId=?", new String[]{Id}, null, null, null);
        }

        c.moveToFirst();
        // If no row matched, the map is returned empty.
        if (c.getCount() > 0) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                map.put(c.getColumnName(i), c.getString(i));
            }
        }
        c.close();
        dbManager.close();
        return map;
    }

    /**
     * Returns one map per FollowUpType row with the keys FollowupTypeName, Icon and
     * FollowupTypeId, in table order.
     */
    public static ArrayList<HashMap<String, String>> GetFollowupTypeList(Context ctx) {
        MyDBManager dbManager;
        Cursor c;
        int j;
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

        dbManager = new MyDBManager(ctx);
        c = dbManager.open().rawQuery("Select FollowupTypeName,Icon,FollowupTypeId from FollowUpType", null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            HashMap<String, String> map = new HashMap<String, String>();
            for (j = 0; j < c.getColumnCount(); j++) {
                map.put(c.getColumnName(j).toString(), c.getString(j));
            }
            data.add(map);
            c.moveToNext();
        }
        c.close();
        dbManager.close();
        return data;
    }

    /**
     * Builds FlpType objects from FollowupTypeId and FollowupTypeName in that order, for list
     * widgets. A NULL in either column makes toString throw a NullPointerException, so both must
     * be filled for every type.
     */
    public static List<FlpType> GetFlpTypeList(Context ctx) {
        MyDBManager dbManager;
        Cursor c;
        List<FlpType> data = new ArrayList<FlpType>();

        dbManager = new MyDBManager(ctx);
        c = dbManager.open().rawQuery("Select FollowupTypeId,FollowupTypeName from FollowUpType", null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            FlpType map = new FlpType(c.getString(0).toString(), c.getString(1).toString());
            data.add(map);
            c.moveToNext();
        }
        c.close();
        dbManager.close();
        return data;
    }

    /**
     * Returns client types as maps. The constant 'client' Icon column gives each map the same Icon
     * key that GetFollowupTypeList rows carry.
     */
    public static ArrayList<HashMap<String, String>> GetClientTypeList(Context ctx) {
        MyDBManager dbManager;
        Cursor c;
        int j;
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

        dbManager = new MyDBManager(ctx);
        c = dbManager.open().rawQuery("Select ClientTypeId,ClientTypeName,'client' as Icon from ClientType", null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            HashMap<String, String> map = new HashMap<String, String>();
            for (j = 0; j < c.getColumnCount(); j++) {
                map.put(c.getColumnName(j).toString(), c.getString(j));
            }
            data.add(map);
            c.moveToNext();
        }
        c.close();
        dbManager.close();
        return data;
    }

    /**
     * Returns at most 50 LocationHistory points with isSynced '-1' (id, Lat, Long).
     * UpdateLocAddress moves a point out of this set by setting its isSynced to '0', so repeated
     * calls work through the backlog.
     */
    public static ArrayList<HashMap<String, String>> GetLocationForGeoCoding(Context ctx) {
        MyDBManager dbManager;
        Cursor c;
        int j;
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

        dbManager = new MyDBManager(ctx);
        c = dbManager.open().rawQuery("Select id,Lat,Long from LocationHistory where isSynced ='-1' limit 50", null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            HashMap<String, String> map = new HashMap<String, String>();
            for (j = 0; j < c.getColumnCount(); j++) {
                map.put(c.getColumnName(j).toString(), c.getString(j));
            }
            data.add(map);
            c.moveToNext();
        }
        c.close();
        dbManager.close();
        return data;
    }

    /**
     * Builds the upload batch for the table at tableId in DbConstants' parallel
     * UploadTransactionTables and UploadTransactionFields arrays. For example, fields {A,B} on
     * FollowUpLog give "Select rowid as _id, A, B, RetryCount, _Stage from FollowUpLog where
     * isSynced='0' and RetryAt<='<now>' limit 100". An out-of-range tableId throws inside the try,
     * is logged, and yields an empty list.
     */
    public static ArrayList<HashMap<String, String>> GetRecordsToSync(Context ctx, int tableId) {
        MyDBManager dbManager;
        Cursor c;
        int j;
        String table;
        String[] TableFields;
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        try {
            // RetryAt holds epoch milliseconds, as HandleFailedSync and CreateOrder write it. A
            // row is therefore due once that moment is at or before now.
            long currMilli = System.currentTimeMillis();
            table = DbConstants.UploadTransactionTables[tableId];
            TableFields = DbConstants.UploadTransactionFields[tableId];

            // rowid is returned as "_id" so that HandleFailedSync and UpdateSyncStatus can address
            // the exact row later with "rowid=?".
            String Query = "Select rowid as _id, ";
            for (int i = 0; i < TableFields.length; i++) {
                Query = Query + " " + TableFields[i] + ",";
            }
            Query = Query + " RetryCount,";

            // These four tables (compared case-insensitively) keep their retry stage in "_Stage",
            // and every other table uses "Stage". The caller must pass the same column name to
            // HandleFailedSync as colStage.
            if (table.compareToIgnoreCase("FollowUpLog") == 0 || table.compareToIgnoreCase("SchFollowUpLog") == 0 || table.compareToIgnoreCase("TblTask") == 0 || table.compareToIgnoreCase("TblTask_ActivityTransaction_Log") == 0) {
                Query = Query + " _Stage,";
            } else {
                Query = Query + " Stage,";
            }

            // Every column is appended with a trailing comma, and substring drops the last one
            // before the FROM clause is added.
            Query = Query.substring(0, Query.length() - 1) + " from " + table + " where isSynced='0' and RetryAt<='" + currMilli + "' limit 100";


            if (Query.compareToIgnoreCase("Select rowid as _id, ") != 0) {
                dbManager = new MyDBManager(ctx);
                c = dbManager.open().rawQuery(Query, null);
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    for (j = 0; j < c.getColumnCount(); j++) {
                        map.put(c.getColumnName(j).toString(), c.getString(j));
                    }
                    data.add(map);
                    c.moveToNext();
                }
                c.close();
                dbManager.close();
            }
        } catch (Exception e) {
            Log.d("BizzyPulse", e.getMessage());
        }
        return data;
    }

    /**
     * Reads all rows of a caller-named table with the given columns, plus rowid as _id. Unlike
     * GetRecordsToSync, it applies no isSynced, RetryAt or limit filter. Failures are logged and
     * give an empty list.
     */
    public static ArrayList<HashMap<String, String>> GetRecordsToCompare(Context ctx, String table, String[] TableFields) {
        MyDBManager dbManager;
        Cursor c;
        int j;

        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        try {
            String Query = "Select rowid as _id, ";
            for (int i = 0; i < TableFields.length; i++) {
                Query = Query + " " + TableFields[i] + ",";
            }
            // For tblAutoSyncSetting and SettingsNew, the RetryCount and stage columns are left
            // out. This name check uses case-sensitive equals, while the stage-column check below
            // ignores case.
            if (!(table.equals("tblAutoSyncSetting") || table.equals("SettingsNew"))) {
                Query = Query + " RetryCount,";

                if (table.compareToIgnoreCase("FollowUpLog") == 0 || table.compareToIgnoreCase("SchFollowUpLog") == 0 || table.compareToIgnoreCase("TblTask") == 0 || table.compareToIgnoreCase("TblTask_ActivityTransaction_Log") == 0) {
                    Query = Query + " _Stage,";
                } else {
                    Query = Query + " Stage,";
                }
            }

            Query = Query.substring(0, Query.length() - 1) + " from " + table;


            if (Query.compareToIgnoreCase("Select rowid as _id, ") != 0) {
                dbManager = new MyDBManager(ctx);
                c = dbManager.open().rawQuery(Query, null);
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    for (j = 0; j < c.getColumnCount(); j++) {
                        map.put(c.getColumnName(j).toString(), c.getString(j));
                    }
                    data.add(map);
                    c.moveToNext();
                }
                c.close();
                dbManager.close();
            }
        } catch (Exception e) {
            Log.d("BizzyPulse", e.getMessage());
        }
        return data;
    }

    /**
     * Media variant of GetRecordsToSync, using UploadMediaTables and UploadMediaFields at tableId.
     * It selects rows with isSynced '-1' rather than '0', skips rows whose Value is empty, always
     * uses the "Stage" column, and caps the batch at 40.
     */
    public static ArrayList<HashMap<String, String>> GetMediaToSync(Context ctx, int tableId) {
        MyDBManager dbManager;
        Cursor c;
        int j;
        String table;
        String[] TableFields;
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

        try {
            long currMilli = System.currentTimeMillis();
            table = DbConstants.UploadMediaTables[tableId];
            TableFields = DbConstants.UploadMediaFields[tableId];

            String Query = "Select rowid as _id, ";
            for (int i = 0; i < TableFields.length; i++) {
                Query = Query + " " + TableFields[i] + ",";
            }
            Query = Query + " RetryCount,";
            Query = Query + " Stage,";
            Query = Query.substring(0, Query.length() - 1) + " from " + table + " where isSynced='-1' and RetryAt<='" + currMilli + "' and Value<>'' limit 40";

            if (Query.compareToIgnoreCase("Select rowid as _id, ") != 0) {
                dbManager = new MyDBManager(ctx);
                c = dbManager.open().rawQuery(Query, null);
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    for (j = 0; j < c.getColumnCount(); j++) {
                        map.put(c.getColumnName(j).toString(), c.getString(j));
                    }
                    data.add(map);
                    c.moveToNext();
                }
                c.close();
                dbManager.close();
            }
        } catch (Exception e) {
            Log.d("BizzyPulse", e.getMessage());
        }
        return data;
    }

    /**
     * Deletes every row of the table on the caller's database, because the where clause is null,
     * and returns how many rows went. Since it uses the passed connection, it takes part in any
     * transaction the caller has open.
     */
    public static int ClearMasterTable(SQLiteDatabase ourDb, String table) {
        return ourDb.delete(table, null, null);
    }

    /**
     * Retry escalation for a row that failed to upload. While SyncSettings still allows another
     * attempt at the current Stage, only RetryCount grows. When the stage's MaxCount is used up,
     * the row moves to the next stage with RetryCount reset to 1. From stage 4 on it keeps
     * retrying at the stage 3 interval until RetryCount reaches 50, after which the row is left
     * unchanged. Example: stage 1 with MaxCount 3 goes RetryCount 1 to 2 to 3; at 3 the check asks
     * for 4 > 3, so the row moves to stage 2 with RetryCount 1. colStage must be the column that
     * GetRecordsToSync selected for this table ("_Stage" or "Stage"), and id is the rowid
     * returned there as "_id".
     */
    public static void HandleFailedSync(Context ctx, String table, String id, int Stage, int RetryCount, String colStage) {

        // When CanIncrement is true, the row stays at its current stage.
        if (CanIncrement(ctx, RetryCount, Stage)) {
            // SyncInterval is added to System.currentTimeMillis(), so it is read as milliseconds;
            // a value of 60000 postpones the row by one minute. The id is bound, but table and
            // colStage are concatenated into the SQL, so they must be real identifiers.
            String Query = "update " + table + " set RetryCount=RetryCount+1,RetryAt=" + (System.currentTimeMillis() + getRetryInterval(ctx, Stage)) + " where rowid=?";
            MyDBManager dbManager = new MyDBManager(ctx);
            SQLiteDatabase ourDb = dbManager.open();
            ourDb.execSQL(Query, new Object[]{id});
            dbManager.close();
        } else {
            if (Stage < 4) {
                // The new stage is computed in SQL from the stored column, and its delay comes
                // from the interval of Stage + 1. A row failing at stage 3 therefore moves to
                // stage 4 and waits stage 4's interval before its next try.
                String Query = "update " + table + " set " + colStage + "=" + colStage + "+1,RetryCount=1,RetryAt=" + (System.currentTimeMillis() + getRetryInterval(ctx, Stage + 1)) + " where rowid=?";
                MyDBManager dbManager = new MyDBManager(ctx);
                SQLiteDatabase ourDb = dbManager.open();
                ourDb.execSQL(Query, new Object[]{id});
                dbManager.close();
            } else {
                if (RetryCount < 50) {
                    // Rows past the last escalating stage reuse the stage 3 interval on every
                    // retry.
                    String Query = "update " + table + " set RetryCount=RetryCount+1,RetryAt=" + (System.currentTimeMillis() + getRetryInterval(ctx, 3)) + " where rowid=?";
                    MyDBManager dbManager = new MyDBManager(ctx);
                    SQLiteDatabase ourDb = dbManager.open();
                    ourDb.execSQL(Query, new Object[]{id});
                    dbManager.close();
                }
            }
        }
    }

    /**
     * Returns true only when SyncSettings has a row for Stage whose MaxCount is at least
     * RetryCount + 1. For example, MaxCount 3 with RetryCount 2 checks 3 >= 3 and allows one more
     * try. If the stage has no SyncSettings row, the result is false, and HandleFailedSync
     * advances the stage.
     */
    private static boolean CanIncrement(Context ctx, int RetryCount, int Stage) {
        Boolean ret = false;
        String Query = "select Stage from SyncSettings where MaxCount>=" + (RetryCount + 1) + " and Stage=" + Stage;
        MyDBManager dbManager = new MyDBManager(ctx);
        Cursor c = dbManager.open().rawQuery(Query, null);
        if (c.moveToFirst()) {
            ret = true;
        }
        c.close();
        dbManager.close();
        return ret;
    }

    /**
     * Returns the first SyncInterval configured for Stage, or 0 when there is none, in which case
     * RetryAt becomes the current time and the row is due again at once.
     */
    private static int getRetryInterval(Context ctx, int Stage) {
        int ret = 0;
        String Query = "select SyncInterval from SyncSettings where  Stage=" + Stage;
        MyDBManager dbManager = new MyDBManager(ctx);
        Cursor c = dbManager.open().rawQuery(Query, null);
        if (c.moveToFirst()) {
            ret = c.getInt(0);
        }
        c.close();
        dbManager.close();
        return ret;
    }

    /**
     * Returns every ClientName in ClientMaster order. The do/while only runs after moveToFirst
     * succeeds, so an empty table gives an empty list.
     */
    public static List<String> getAllClients(Context ctx) {
        List<String> ClientList = new ArrayList<String>();
        String Query = "SELECT  ClientName FROM ClientMaster";
        MyDBManager dbManager = new MyDBManager(ctx);
        Cursor c = dbManager.open().rawQuery(Query, null);

        if (c.moveToFirst()) {
            do {
                ClientList.add(c.getString(0));
            } while (c.moveToNext());
        }
        c.close();
        dbManager.close();
        return ClientList;
    }

    public static String getResults(Context ctx, String Table, String Count, String DateFrom, String DateTo) {
        // Table and Count are concatenated straight into the SQL, so Count must be a number and
        // Table an existing table name.
        String searchQuery = "SELECT * FROM " + Table + " LIMIT " + Count;
        JSONArray resultSet = new JSONArray();
        MyDBManager dbManager = new MyDBManager(ctx);
        Cursor cursor = dbManager.open().rawQuery(searchQuery, null);
        cursor.moveToFirst();
        // Each row becomes a JSONObject keyed by column name, and NULL values are stored as "" so
        // every column key is present. A column that fails to convert is logged and left out, and
        // the row is still added. The method returns the array as JSON text.
        while (!cursor.isAfterLast()) {
            int totalColumn = cursor.getColumnCount();
            JSONObject rowObject = new JSONObject();
            for (int i = 0; i < totalColumn; i++) {
                if (cursor.getColumnName(i) != null) {
                    try {
                        if (cursor.getString(i) != null) {
                            Log.d("BizzyPulse", cursor.getString(i));
                            rowObject.put(cursor.getColumnName(i), cursor.getString(i));
                        } else {
                            rowObject.put(cursor.getColumnName(i), "");
                        }
                    } catch (Exception e) {
                        Log.d("BizzyPulse", e.getMessage());
                    }
                }
            }
            resultSet.put(rowObject);
            cursor.moveToNext();
        }
        cursor.close();
        dbManager.close();
        Log.d("BizzyPulse", resultSet.toString());
        return resultSet.toString();
    }

    /**
     * Returns the tblAutoSyncSetting row for one table as a column-name map, or an empty map when
     * the table is not configured. This is the shape UpdateAllJsonCreateEntry reads for SyncParam,
     * where it uses the PrimaryKey and ActionIfExists entries.
     */
    public static HashMap<String, String> GetParametersToSync(Context ctx, String table) {
        Cursor c;
        String Query;
        HashMap<String, String> map = new HashMap<String, String>();
        Query = "SELECT  * FROM tblAutoSyncSetting where TableName=?";
        MyDBManager dbManager = new MyDBManager(ctx);
        c = dbManager.open().rawQuery(Query, new String[]{table});
        c.moveToFirst();
        if (c.getCount() > 0) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                map.put(c.getColumnName(i), c.getString(i));
            }
        }
        c.close();
        dbManager.close();
        return map;
    }

    /**
     * Stamps the last-sync time on the caller's database. A null SyncedAt becomes the current
     * local time as "yyyy-MM-dd HH:mm:ss.SSS". A null table updates every row of
     * tblAutoSyncSetting rather than just one.
     */
    public static void UpdateSyncTable(SQLiteDatabase db, String table, String SyncedAt) {
        String strQuery;
        String date;
        if (SyncedAt == null) {
            SyncedAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        }
        date = SyncedAt;
        if (table == null) {
            strQuery = "update tblAutoSyncSetting set TimeStamp=?";
            db.execSQL(strQuery, new Object[]{date});
        } else {
            strQuery = "update tblAutoSyncSetting set TimeStamp=? where TableName=?";
            db.execSQL(strQuery, new Object[]{date, table});
        }
    }

    /**
     * Stores the geocoded address for one LocationHistory point and sets isSynced to '0', which
     * takes it out of the '-1' set read by GetLocationForGeoCoding.
     */
    public static void UpdateLocAddress(Context ctx, String Address, String Id) {
        String strQuery = "update LocationHistory set Address=?,isSynced='0' where id=?";
        MyDBManager dbManager = new MyDBManager(ctx);
        SQLiteDatabase ourDb = dbManager.open();
        ourDb.execSQL(strQuery, new Object[]{Address, Id});
        dbManager.close();
    }

    /**
     * Inserts a Leaves row. SQLiteDatabase.insert reports failure by returning -1, which becomes
     * false here.
     */
    public static boolean UpdateLeave(Context ctx, ContentValues contentValues) {
        boolean ret = false;
        MyDBManager dbManager;
        long res;

        dbManager = new MyDBManager(ctx);
        res = dbManager.open().insert("Leaves", null, contentValues);
        if (res != -1) {
            ret = true;
        }
        dbManager.close();
        return ret;
    }

    /**
     * Checks whether a Leaves row exists for today.
     */
    public static boolean IsLeaveExists(Context ctx) {
        boolean ret = false;
        Cursor c;
        String Query;
        MyDBManager dbManager;
        String currDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // substring(0, 11) keeps the ten-character "yyyy-MM-dd" plus the space after it, so only a
        // TimeStamp stored as exactly that text, trailing space included, compares equal.
        currDate = currDate.substring(0, 11);
        Query = "select EmpId from Leaves where TimeStamp=='" + currDate + "'";
        dbManager = new MyDBManager(ctx);
        c = dbManager.open().rawQuery(Query, null);
        if (c.moveToFirst()) {
            ret = true;
        }
        c.close();
        dbManager.close();
        return ret;
    }

    /**
     * Inserts one ClientRevision row and reports success as insert not returning -1.
     */
    public static boolean SaveClientRevision(Context ctx, ContentValues contentValues) {
        boolean ret = false;
        MyDBManager dbManager;
        long res;

        dbManager = new MyDBManager(ctx);
        res = dbManager.open().insert("ClientRevision", null, contentValues);
        if (res != -1) {
            ret = true;
        }
        dbManager.close();
        return ret;
    }

    /**
     * Upserts one page of server rows inside a single transaction. Any exception skips
     * setTransactionSuccessful, so the whole page and the TimeStamp update are rolled back
     * together, and false is returned. When bypass is set, TableName is the key instead of the
     * configured PrimaryKey.
     */
    public static boolean UpdateAllJsonCreateEntry(Context ctx, String table, List<ContentValues> ListValues, HashMap<String, String> SyncParam, String SyncedAt, boolean hasMore, boolean bypass) {
        boolean saved = false;
        MyDBManager dbManager;
        SQLiteDatabase db;
        Cursor c;

        dbManager = new MyDBManager(ctx);
        db = dbManager.open();
        db.beginTransaction();
        try {
            for (int i = 0; i < ListValues.size(); i++) {
                ContentValues initialValues = ListValues.get(i);
                String pKey;
                String pKeyVal;
                // With bypass, rows are matched on their TableName value. Otherwise the SyncParam
                // map must contain PrimaryKey, or toString throws and the whole page rolls back.
                if (bypass)
                    pKey = "TableName";
                else
                    pKey = SyncParam.get("PrimaryKey").toString();

                pKeyVal = initialValues.getAsString(pKey);

                // pKey and table are concatenated into the SQL, so they must be real identifiers.
                // Only the key value is bound.
                String Query = "Select " + pKey + " from " + table + " where " + pKey + "=?";
                c = db.rawQuery(Query, new String[]{pKeyVal});
                boolean hasRec = c.moveToFirst();
                c.close();
                if (hasRec) {
                    if (bypass) {
                        // When a tblAutoSyncSetting row already exists, the incoming TimeStamp is
                        // dropped, so downloaded data cannot overwrite the locally recorded
                        // last-sync time. The bypass branch also keeps pKey in the values and
                        // rewrites it with the same value.
                        if (table.equals("tblAutoSyncSetting")) {
                            initialValues.remove("TimeStamp");
                        }
                        db.update(table, initialValues, pKey + "=?", new String[]{pKeyVal});
                    } else {
                        if (table.equals("tblAutoSyncSetting")) {
                            initialValues.remove("TimeStamp");
                        }

                        // "Replace" overwrites every incoming column except the key. "Merge" also
                        // drops isSynced, so the local upload state of the row survives. Any other
                        // ActionIfExists value leaves the existing row unchanged, and a missing
                        // ActionIfExists entry throws and rolls back the page.
                        if (SyncParam.get("ActionIfExists").equals("Replace")) {
                            initialValues.remove(pKey);
                            db.update(table, initialValues, pKey + "=?", new String[]{pKeyVal});
                        } else if (SyncParam.get("ActionIfExists").equals("Merge")) {
                            initialValues.remove(pKey);
                            initialValues.remove("isSynced");
                            db.update(table, initialValues, pKey + "=?", new String[]{pKeyVal});
                        }
                    }
                } else {
                    // insert returns -1 on a rejected row instead of throwing, and that result is
                    // not checked, so such a row does not abort the page.
                    db.insert(table, null, initialValues);
                }
            }
            // TimeStamp moves only with the last page (hasMore false). A download that stops
            // partway therefore keeps the previous stamp, and the next sync starts from the older
            // point again.
            if (!hasMore) {
                ContentValues cValue = new ContentValues();
                cValue.put("TimeStamp", SyncedAt);
                db.update("tblAutoSyncSetting", cValue, "TableName=?", new String[]{table});
            }
            db.setTransactionSuccessful();
            saved = true;
        } catch (Exception e) {
            Log.d("BizzyPulse", e.getMessage());
        } finally {
            db.endTransaction();
            dbManager.close();
        }
        // This runs after the transaction has ended, even when saved is false, so AppSetting is
        // reloaded from whatever SettingsNew now holds.
        if (table.equals("SettingsNew")) {
            UpdateAppSetting(ctx);
        }
        return saved;
    }

    /**
     * Replaces a master table completely in one transaction: it deletes every row, writes each map
     * through replace, and stamps TimeStamp. Any exception rolls all of it back, so the old
     * contents survive a failed refresh. There is no return value, and a failure is only logged.
     */
    public static void UpdateAllMasterJsonCreateEntry(Context ctx, ArrayList<HashMap<String, String>> mastersList, String table, String[] TablesFields,
                                                      String SyncedAt) {
        MyDBManager dbManager;
        ContentValues initialValues;
        SQLiteDatabase db;
        HashMap<String, String> map;
        int i;
        int v;
        dbManager = new MyDBManager(ctx);
        db = dbManager.open();
        map = new HashMap<String, String>();
        db.beginTransaction();
        try {
            ClearMasterTable(db, table);
            for (i = 0; i < mastersList.size(); i++) {
                map = mastersList.get(i);
                initialValues = new ContentValues();

                for (v = 0; v < TablesFields.length; v++) {
                    // Every name in TablesFields must be a key in every map. A missing one gives
                    // null, compareToIgnoreCase throws, and the whole refresh is undone. Values
                    // equal to "anyType{}", compared without case, are stored as empty strings.
                    if (map.get(TablesFields[v]).compareToIgnoreCase("anyType{}") == 0) {
                        initialValues.put(TablesFields[v], "");
                    } else {
                        initialValues.put(TablesFields[v], map.get(TablesFields[v]));
                    }
                }

                db.replace(table, null, initialValues);
            }

            ContentValues cValue = new ContentValues();
            cValue.put("TimeStamp", SyncedAt);
            db.update("tblAutoSyncSetting", cValue, "TableName=?", new String[]{table});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("BizzyPulse", e.getMessage());
        } finally {
            db.endTransaction();
            dbManager.close();
        }
        if (table.equals("SettingsNew")) {
            UpdateAppSetting(ctx);
        }
    }

    /**
     * Updates one row chosen by rowid, normally the "_id" returned by GetRecordsToSync or
     * GetMediaToSync. Any exception is swallowed, so the caller cannot tell whether the row
     * changed, and the finally block still closes the manager.
     */
    public static void UpdateSyncStatus(Context ctx, ContentValues initialValues, String table, String RecordId) {
        MyDBManager dbManager;
        SQLiteDatabase db;
        dbManager = new MyDBManager(ctx);
        db = dbManager.open();
        try {
            db.update(table, initialValues, "rowid=?", new String[]{RecordId});
        } catch (Exception e) {
            return;
        } finally {
            dbManager.close();
        }
    }

    /**
     * Runs arbitrary SQL and returns a two-element list. Index 0 holds the result cursor,
     * positioned on its first row, when there are rows, and null otherwise. Index 1 always holds a
     * one-column MatrixCursor, with the column named "mesage", containing "Success" or the
     * exception message. The caller owns the cursor at index 0 and must close it.
     */
    public static ArrayList<Cursor> getData(Context ctx, String Query) {
        MyDBManager dbManager;
        Cursor c;
        dbManager = new MyDBManager(ctx);
        SQLiteDatabase sqlDB = dbManager.open();
        String[] columns = new String[]{"mesage"};
        ArrayList<Cursor> cursors = new ArrayList<Cursor>(2);
        MatrixCursor messageCursor = new MatrixCursor(columns);
        cursors.add(null);
        cursors.add(null);
        try {
            //execute the query results will be save in Cursor c
            c = sqlDB.rawQuery(Query, null);
            //add value to messageCursor
            messageCursor.addRow(new Object[]{"Success"});
            cursors.set(1, messageCursor);
            // A statement that returns no rows, such as an UPDATE through rawQuery, leaves index 0
            // null but still reports "Success".
            if (null != c && c.getCount() > 0) {
                cursors.set(0, c);
                c.moveToFirst();
            }
        } catch (SQLException sqlEx) {
            Log.d("printing exception", sqlEx.getMessage());
            //if any exceptions are triggered save the error message to cursor an return the arraylist
            messageCursor.addRow(new Object[]{"" + sqlEx.getMessage()});
            cursors.set(1, messageCursor);
        } catch (Exception ex) {
            Log.d("printing exception", ex.getMessage());
            //if any exceptions are triggered save the error message to cursor an return the arraylist
            messageCursor.addRow(new Object[]{"" + ex.getMessage()});
            cursors.set(1, messageCursor);
        }
        dbManager.close();
        return cursors;
    }

    /**
     * Updates the ClientMaster row with the given ClientId and returns the number of rows changed.
     * A result of 0 means the id was not found.
     */
    public static int SaveClientMaster(Context ctx, ContentValues initialValues, String ClientId) {
        MyDBManager dbManager = new MyDBManager(ctx);
        SQLiteDatabase db = dbManager.open();
        int rec = db.update("ClientMaster", initialValues, "ClientId=?", new String[]{ClientId});
        dbManager.close();
        return rec;
    }

    /**
     * Saves a new customer and the related log rows in one transaction. The order is the client
     * row, the previous follow-up, the check-in and the check-out in ActivityLog, and then the
     * next follow-up. Each replace must succeed before the next one runs. The first -1 skips
     * setTransactionSuccessful, so every earlier write is rolled back and false is returned.
     */
    public static boolean AddFollowup_CreateEntryForNewCustomer(Context ctx, ContentValues valCustomer, ContentValues valPreFollowup, ContentValues valCheckIn, ContentValues valCheckout, ContentValues valNextFollowup) {
        boolean ret = false;
        MyDBManager dbManager = new MyDBManager(ctx);
        SQLiteDatabase db = dbManager.open();
        db.beginTransaction();
        try {
            if (db.replace("ClientMaster", null, valCustomer) != -1) {
                if (db.replace("FollowUpLog", null, valPreFollowup) != -1) {
                    if (db.replace("ActivityLog", null, valCheckIn) != -1) {
                        if (db.replace("ActivityLog", null, valCheckout) != -1) {
                            if (db.replace("FollowUpLog", null, valNextFollowup) != -1) {
                                db.setTransactionSuccessful();
                                ret = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d("BizzyPulse", e.getMessage());
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    public static boolean AddFollowup_CreateEntryForExistingCustomer(Context ctx, ContentValues valPrevFollowup, ContentValues valNextFollowup, boolean hasCheckIn, ContentValues valCheckIn, ContentValues valCheckout) {
        boolean ret = false;
        MyDBManager dbManager = new MyDBManager(ctx);
        SQLiteDatabase db = dbManager.open();
        db.beginTransaction();
        try {
            // The previous follow-up is found through the ParentFollowupId carried by
            // valNextFollowup, not through a value in valPrevFollowup. If no row matches, nothing
            // is committed and false is returned without any message.
            int rec = db.update("FollowUpLog", valPrevFollowup, "FollowupId=?", new String[]{valNextFollowup.getAsString("ParentFollowupId")});
            if (rec != 0) {
                if (db.replace("FollowUpLog", null, valNextFollowup) == -1) {
                    CommonUtilities.showAlert(ctx, "Unable to save record", "Add Followup");
                } else {
                    // The check-in must be saved for the transaction to commit. The replace result
                    // for the check-out is not checked.
                    if (hasCheckIn) {
                        if (db.replace("ActivityLog", null, valCheckIn) != -1) {
                            db.replace("ActivityLog", null, valCheckout);
                            db.setTransactionSuccessful();
                            ret = true;
                        } else {
                            CommonUtilities.showAlert(ctx, "Unable to save record", "Add Followup");
                        }
                    } else {
                        db.setTransactionSuccessful();
                        ret = true;
                    }
                    // The toast is shown while the transaction is still open. The commit only
                    // happens in endTransaction in the finally block.
                    if (ret) {
                        CommonUtilities.showToast(ctx, "Followup completed successfully", Toast.LENGTH_SHORT);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("BizzyPulse", e.getMessage());
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    /**
     * Closes out a scheduled follow-up. It updates the SchFollowUpLog row whose FollowupId is
     * inside valFollowup, then records valActivity in ActivityLog. It commits only when both steps
     * succeed, and either failure leaves the update rolled back and shows a toast.
     */
    public static boolean ScheduleFollowupAction(Context ctx, ContentValues valFollowup, ContentValues valActivity) {
        boolean ret = false;
        MyDBManager dbManager = new MyDBManager(ctx);
        SQLiteDatabase db = dbManager.open();
        db.beginTransaction();
        try {
            int rec = db.update("SchFollowUpLog", valFollowup, "FollowupId=?", new String[]{valFollowup.getAsString("FollowupId")});
            if (rec == 0) {
                CommonUtilities.showToast(ctx, "Unable to perform action", Toast.LENGTH_SHORT);
            } else {
                if (db.replace("ActivityLog", null, valActivity) == -1) {
                    CommonUtilities.showToast(ctx, "Unable to perform action", Toast.LENGTH_SHORT);
                } else {
                    CommonUtilities.showToast(ctx, "Schedule completed successfully", Toast.LENGTH_SHORT);
                    db.setTransactionSuccessful();
                    ret = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            dbManager.close();
        }
        return ret;
    }

    /**
     * Writes one DeviceActivity row with replace, which inserts or overwrites a row with the same
     * key. The result is not returned.
     */
    public static void SaveDeviceStatusChanged(Context ctx, ContentValues valDeviceStatus) {
        MyDBManager dbManager = new MyDBManager(ctx);
        dbManager.open().replace("DeviceActivity", null, valDeviceStatus);
        dbManager.close();
    }

    /**
     * Writes one LocationHistory point with replace. The isSynced value in valLocationHistory
     * decides whether GetLocationForGeoCoding picks it up ('-1').
     */
    public static void SaveLocationHistoryEvent(Context ctx, ContentValues valLocationHistory) {
        MyDBManager dbManager = new MyDBManager(ctx);
        dbManager.open().replace("LocationHistory", null, valLocationHistory);
        dbManager.close();
    }

    /**
     * Writes an ActivityLog row with replace and returns the new rowid, or -1 on failure.
     */
    public static long SaveActivity(Context ctx, ContentValues valActivity) {
        MyDBManager dbManager = new MyDBManager(ctx);
        long rec = dbManager.open().replace("ActivityLog", null, valActivity);
        dbManager.close();
        return rec;
    }

    /**
     * Saves an order header and one TblOrderDetails row per entry of the cart's "products" array
     * in a single transaction. The method returns true only when all rows are written.
     */
    public static boolean CreateOrder(Context ctx, ContentValues valOrderHeader, JsonObject jsonCartObj) {
        boolean ret = false;
        JsonObject jsonObject;
        JsonArray paramJsonArray;
        MyDBManager dbManager = new MyDBManager(ctx);
        SQLiteDatabase db = dbManager.open();
        db.beginTransaction();
        try {
            if (db.replace("TblOrderHeader", null, valOrderHeader) != -1) {
                paramJsonArray = jsonCartObj.get("products").getAsJsonArray();
                for (int i = 0; i < paramJsonArray.size(); i++) {
                    jsonObject = paramJsonArray.get(i).getAsJsonObject();
                    ContentValues initialValues = new ContentValues();
                    // Adding the loop index to GetShortRecordId() gives each line of this order a
                    // different Id within one call.
                    initialValues.put("Id", CommonUtilities.GetShortRecordId() + i);
                    initialValues.put("OrderId", valOrderHeader.getAsString("Id"));
                    // Every key read here must be present in each product. A missing key makes get
                    // return null, getAsString throws, and the catch rolls back the header and all
                    // lines.
                    initialValues.put("ProductId", jsonObject.get("product_id").getAsString());
                    initialValues.put("ProductName", jsonObject.get("product_title").getAsString());
                    initialValues.put("UOM", jsonObject.get("UOM").getAsString());
                    initialValues.put("NetWt", jsonObject.get("NetWt").getAsString());
                    initialValues.put("GrossWt", jsonObject.get("GrossWt").getAsString());
                    initialValues.put("Mrp", jsonObject.get("mrp").getAsString());
                    initialValues.put("SalePrice", jsonObject.get("sale_price").getAsString());
                    initialValues.put("Qty", jsonObject.get("qt").getAsString());
                    initialValues.put("SubTotal", jsonObject.get("SubTotal").getAsString());
                    initialValues.put("IsDeleted", "0");
                    initialValues.put("CreatedDate", valOrderHeader.getAsString("OrderDate"));
                    initialValues.put("CreatedBy", valOrderHeader.getAsString("EmpId"));
                    initialValues.put("isSynced", "0");
                    // isSynced "0" with RetryAt set to now makes each line due for upload at once
                    // under GetRecordsToSync's filters.
                    initialValues.put("RetryAt", System.currentTimeMillis());
                    if (db.replace("TblOrderDetails", null, initialValues) == -1) {
                        // A failed detail replace returns -1 instead of throwing, so the explicit
                        // RuntimeException is what sends control to the catch and rolls the order
                        // back.
                        throw new RuntimeException();
                    }
                }
                db.setTransactionSuccessful();
                ret = true;
            }
        } catch (Exception e) {
            Log.d("BizzyPulse", e.getMessage());
        } finally {
            db.endTransaction();
            dbManager.close();
        }
        return ret;
    }

    /**
     * Returns PUnitId and PUnitName from the first mapping row for the client, or an empty map
     * when there is none. "==" is SQLite's equality operator, the same as "=".
     */
    public static HashMap<String, String> GetPUnitForClient(Context ctx, String ClientId) {
        Cursor c;
        String Query;
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            Query = "Select PUnitId,PUnitName from ViewClientPUMapping where Clientid==?";
            MyDBManager dbManager = new MyDBManager(ctx);
            c = dbManager.open().rawQuery(Query, new String[]{ClientId});
            if (c.moveToFirst()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    map.put(c.getColumnName(i), c.getString(i));
                }
            }
            c.close();
            dbManager.close();
        } catch (Exception e) {
            Log.d("BizzyPulse", e.getMessage());
        }
        return map;
    }

    /**
     * Returns the contact fields of one ClientMaster row, or an empty map when the id is unknown
     * or the query fails.
     */
    public static HashMap<String, String> getClientDelInfo(Context ctx, String ClientId) {
        Cursor c;
        String Query;
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            Query = "Select ClientId,ClientName,Address,ContactNo,EmailId from ClientMaster where ClientId==?";
            MyDBManager dbManager = new MyDBManager(ctx);
            c = dbManager.open().rawQuery(Query, new String[]{ClientId});
            if (c.moveToFirst()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    map.put(c.getColumnName(i), c.getString(i));
                }
            }
            c.close();
            dbManager.close();
        } catch (Exception e) {
            Log.d("BizzyPulse", e.getMessage());
        }
        return map;
    }

    /**
     * Returns the client's order headers whose status is not 'CLOSE'. A NULL OrderStatus makes the
     * <> test NULL, so such orders are left out as well.
     */
    public static JsonArray GetOrders(Context ctx, String ClientId) {
        MyDBManager dbManager;
        Cursor c;

        JsonArray jsonArray = new JsonArray();
        try {
            String Query = "Select *  from TblOrderHeader where ClientId==? and OrderStatus<>'CLOSE'";
            dbManager = new MyDBManager(ctx);
            c = dbManager.open().rawQuery(Query, new String[]{ClientId});
            if (c.moveToFirst()) {
                jsonArray = JsonHelper.cur2Json(c);
            }
            dbManager.close();
        } catch (Exception e) {
            Log.d("BizzyPulse", e.getMessage());
        }
        return jsonArray;
    }

    /**
     * Returns the detail lines of one order. OrderId is the header Id that CreateOrder copies into
     * each line.
     */
    public static JsonArray GetOrderDetail(Context ctx, String OrderId) {
        MyDBManager dbManager;
        Cursor c;

        JsonArray jsonArray = new JsonArray();
        try {
            String Query = "Select *  from TblOrderDetails where OrderId=?";
            dbManager = new MyDBManager(ctx);
            c = dbManager.open().rawQuery(Query, new String[]{OrderId});
            if (c.moveToFirst()) {
                jsonArray = JsonHelper.cur2Json(c);
            }
            dbManager.close();
        } catch (Exception e) {
            Log.d("BizzyPulse", e.getMessage());
        }
        return jsonArray;
    }

    /**
     * Returns the products of one category with their category name and SalePrice. The CategoryId
     * filter sits inside the ON clause of an inner join, so it restricts rows just as a WHERE
     * would. Products without a price-list row are missing, and a product with several price rows
     * appears once per row.
     */
    public static JsonArray GetProductList(Context ctx, String CategoryId) {
        MyDBManager dbManager;
        Cursor c;
        JsonArray jsonArray = new JsonArray();
        try {
            String Query = "Select TblProducts.*,TblProductCategory.Name as CategoryName,TblPriceListDetail.SalePrice " +
                    "from TblProductCategory " +
                    "inner join TblProducts on TblProductCategory.Id=TblProducts.CategoryId " +
                    "Inner Join TblPriceListDetail on TblPriceListDetail.ProductId=TblProducts.Id and TblProducts.CategoryId =?";
            dbManager = new MyDBManager(ctx);
            c = dbManager.open().rawQuery(Query, new String[]{CategoryId});
            if (c.moveToFirst()) {
                jsonArray = JsonHelper.cur2Json(c);
            }
            dbManager.close();
        } catch (Exception e) {
            Log.d("BizzyPulse", e.getMessage());
        }
        return jsonArray;
    }

    /**
     * Returns every product category as JSON, or an empty array when there are none.
     */
    public static JsonArray GetProductCategory(Context ctx) {
        MyDBManager dbManager;
        Cursor c;

        JsonArray jsonArray = new JsonArray();
        try {
            String Query = "Select * from TblProductCategory";
            dbManager = new MyDBManager(ctx);
            c = dbManager.open().rawQuery(Query, null);
            if (c.moveToFirst()) {
                jsonArray = JsonHelper.cur2Json(c);
            }
            dbManager.close();
        } catch (Exception e) {
            Log.d("BizzyPulse", e.getMessage());
        }
        return jsonArray;
    }

    /**
     * Returns true when the table has no rows. EXISTS yields 1 or 0, and only 1 counts as
     * non-empty. The name is concatenated into the SQL, so an unknown table throws to the caller.
     */
    public static boolean IsTableEmpty(Context ctx, String table) {
        boolean flag = false;
        MyDBManager dbManager;
        Cursor cursor;
        String quString = "select exists(select 1 from " + table + ");";
        dbManager = new MyDBManager(ctx);
        cursor = dbManager.open().rawQuery(quString, null);
        cursor.moveToFirst();
        if (cursor.getInt(0) == 1) {
            flag = false;
        } else {
            flag = true;
        }
        cursor.close();
        dbManager.close();
        return flag;
    }

    /**
     * Returns every process definition from TblProcess_ProcessMaster as JSON.
     */
    public static JsonArray GetProcessList(Context ctx) {
        MyDBManager dbManager;
        Cursor c;
        JsonArray jsonArray = new JsonArray();
        try {
            String Query = "Select *  from TblProcess_ProcessMaster";
            dbManager = new MyDBManager(ctx);
            c = dbManager.open().rawQuery(Query, null);
            if (c.moveToFirst()) {
                jsonArray = JsonHelper.cur2Json(c);
            }
            dbManager.close();
        } catch (Exception e) {
            Log.d("BizzyPulse", e.getMessage());
        }
        return jsonArray;
    }

    /**
     * Returns the process definition matching ProcessMasterId. Exceptions are ignored without
     * logging, and the result is then an empty array.
     */
    public static JsonArray GetProcess(Context ctx, String ProcessId) {
        MyDBManager dbManager;
        Cursor c;
        JsonArray jsonArray = new JsonArray();
        try {
            String Query = "Select *  from TblProcess_ProcessMaster where ProcessMasterId=?";
            dbManager = new MyDBManager(ctx);
            c = dbManager.open().rawQuery(Query, new String[]{ProcessId});
            if (c.moveToFirst()) {
                jsonArray = JsonHelper.cur2Json(c);
            }
            dbManager.close();
        } catch (Exception e) {

        }
        return jsonArray;
    }

    /**
     * Returns the forms under ParentId for one process, ordered by SeqNo.
     */
    public static JsonArray GetFormList(Context ctx, String ParentId, String ProcessMasterId) {
        MyDBManager dbManager;
        Cursor c;
        JsonArray jsonArray = new JsonArray();
        try {
            String Query = "Select *  from TblProcess_FormMaster where ParentId=? and ProcessMasterId=?  order by SeqNo";
            dbManager = new MyDBManager(ctx);
            c = dbManager.open().rawQuery(Query, new String[]{ParentId, ProcessMasterId});
            if (c.moveToFirst()) {
                jsonArray = JsonHelper.cur2Json(c);
            }
            dbManager.close();
        } catch (Exception e) {
            Log.d("BizzyPulse", e.getMessage());
        }
        return jsonArray;
    }

    /**
     * Returns the form definition with the given FormMasterId, as a one-element array when it
     * exists.
     */
    public static JsonArray GetForm(Context ctx, String FormMasterId) {
        MyDBManager dbManager;
        Cursor c;

        JsonArray jsonArray = new JsonArray();
        try {
            String Query = "Select *  from TblProcess_FormMaster where FormMasterId=?";
            dbManager = new MyDBManager(ctx);
            c = dbManager.open().rawQuery(Query, new String[]{FormMasterId});
            if (c.moveToFirst()) {
                jsonArray = JsonHelper.cur2Json(c);
            }
            dbManager.close();
        } catch (Exception e) {
            Log.d("BizzyPulse", e.getMessage());
        }
        return jsonArray;
    }

    /**
     * Maps FormMasterId to FormName for a parent, in SeqNo order. LinkedHashMap keeps that order.
     * If an id repeats, its first position is kept and the last name wins.
     */
    public static LinkedHashMap<String, String> GetFormNames(Context ctx, String ParentId) {
        MyDBManager dbManager;
        Cursor c;
        LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();

        String Query = "Select FormMasterId,FormName from TblProcess_FormMaster where ParentId=?  order by SeqNo";
        dbManager = new MyDBManager(ctx);
        c = dbManager.open().rawQuery(Query, new String[]{ParentId});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            data.put(c.getString(0), c.getString(1));
            c.moveToNext();
        }
        c.close();
        dbManager.close();
        return data;
    }

    /**
     * Returns the client's process activities, newest CreatedDate first.
     */
    public static JsonArray GetProcessActivityList(Context ctx, String ClientId) {
        MyDBManager dbManager;
        Cursor c;

        JsonArray jsonArray = new JsonArray();
        try {
            String Query = "Select *  from ViewProcessActivity where ClientId=?  order by CreatedDate desc";
            dbManager = new MyDBManager(ctx);
            c = dbManager.open().rawQuery(Query, new String[]{ClientId});
            if (c.moveToFirst()) {
                jsonArray = JsonHelper.cur2Json(c);
            }
            dbManager.close();
        } catch (Exception e) {
            Log.d("BizzyPulse", e.getMessage());
        }
        return jsonArray;
    }

    /**
     * Returns the form activities of one process, newest first. SetVerifiedIsVerificationForm uses
     * this list to mark every form activity.
     */
    public static JsonArray GetFormActivityList(Context ctx, String ProcessId) {
        MyDBManager dbManager;
        Cursor c;

        JsonArray jsonArray = new JsonArray();
        try {
            String Query = "Select *  from ViewFormActivity where ProcessId=? order by CreatedDate desc";
            dbManager = new MyDBManager(ctx);
            c = dbManager.open().rawQuery(Query, new String[]{ProcessId});
            if (c.moveToFirst()) {
                jsonArray = JsonHelper.cur2Json(c);
            }
            dbManager.close();
        } catch (Exception e) {
            Log.d("BizzyPulse", e.getMessage());
        }
        return jsonArray;
    }

    /**
     * Returns {count, text}, where text is each StepJson followed by a comma. For example, rows
     * "a" and "b" give {"2", "a,b,"}, with the trailing comma left for the caller. If an exception
     * stops the loop, the count and text gathered so far are returned.
     */
    public static String[] GetFormsSteps(Context ctx, String FormMasterId) {
        Cursor c;
        String[] ret = new String[2];
        String Query;
        String jsonCombined = "";
        int count = 0;
        try {
            Query = "Select StepId,StepJson  from TblProcess_FormMasterSteps where FormMasterId=?";
            MyDBManager dbManager = new MyDBManager(ctx);
            c = dbManager.open().rawQuery(Query, new String[]{FormMasterId});
            c.moveToFirst();
            while (!c.isAfterLast()) {
                count++;
                jsonCombined = jsonCombined.concat(c.getString(1) + ",");
                c.moveToNext();
            }
            c.close();
            dbManager.close();
        } catch (Exception e) {
            Log.d("BizzyPulse", e.getMessage());
        }
        ret[0] = count + "";
        ret[1] = jsonCombined;
        return ret;
    }

    /**
     * Same result shape as GetFormsSteps, read from the saved steps of one form activity. Each
     * StepJson there is a single "key": {...} member, as GetSummaryFields shows by wrapping it in
     * braces.
     */
    public static String[] GetFormsActivitySteps(Context ctx, String FormActivityId) {
        Cursor c;
        String[] ret = new String[2];
        String Query;
        String jsonCombined = "";
        int count = 0;
        try {
            Query = "Select StepId,StepJson  from TblProcess_FormActivitySteps where FormActivityId=?";
            MyDBManager dbManager = new MyDBManager(ctx);
            c = dbManager.open().rawQuery(Query, new String[]{FormActivityId});
            c.moveToFirst();
            while (!c.isAfterLast()) {
                count++;
                jsonCombined = jsonCombined.concat(c.getString(1) + ",");
                c.moveToNext();
            }
            c.close();
            dbManager.close();
        } catch (Exception e) {
            Log.d("BizzyPulse", e.getMessage());
        }
        ret[0] = count + "";
        ret[1] = jsonCombined;
        return ret;
    }


    /**
     * Builds {map, mapValue, initmap} for a form's summary. It takes the ValueMapJson mapping of
     * FormMasterId, then the process's saved activity of the mapped init form, then that
     * activity's step fields as key/value pairs. Any missing row makes getString throw on an empty
     * cursor, and the catch then returns whatever has been put so far, usually an empty object.
     */
    public static JSONObject GetSummaryFields(Context ctx, String ProcessId, String FormMasterId) {
        JSONObject mapJson = new JSONObject();
        try {
            String Query = "Select InitFormMasterId,ValueMapJson  from TblProcess_InitValueMapping where FormMasterId=?";
            MyDBManager dbManager = new MyDBManager(ctx);
            SQLiteDatabase ourDb = dbManager.open();
            Cursor c = ourDb.rawQuery(Query, new String[]{FormMasterId});
            c.moveToFirst();
            String InitFormId = c.getString(0);
            JSONObject jsonObject = new JSONObject(c.getString(1));
            JSONObject jMap = jsonObject.getJSONObject("map");
            c.close();
            dbManager.close();

            Query = "Select FormActivityId  from TblProcess_FormActivity where FormMasterId=? and ProcessId=?";
            ourDb = dbManager.open();
            // The activity is looked up by the init form's id taken from the mapping row, not by
            // FormMasterId itself.
            c = ourDb.rawQuery(Query, new String[]{InitFormId, ProcessId});
            c.moveToFirst();
            String InitFormActivityId = c.getString(0);
            c.close();
            dbManager.close();

            Query = "Select StepJson  from TblProcess_FormActivitySteps where FormActivityId=?";
            ourDb = dbManager.open();
            c = ourDb.rawQuery(Query, new String[]{InitFormActivityId});
            String combined = "";
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String Step = c.getString(0);
                // Each StepJson is a bare member, so braces make it an object. Only its first key
                // is read, and that key's "fields" array is collected.
                JSONObject j = new JSONObject("{" + Step + "}");
                String key = j.keys().next();
                JSONObject jStep = (JSONObject) j.get(key);
                String temp = ((JSONArray) jStep.get("fields")).toString();
                // The brackets are stripped so the arrays can be joined. For example, [a,b] and
                // [c] become "a,b,c,", the last comma is removed below, and the text is wrapped as
                // [a,b,c].
                combined += temp.substring(1, temp.length() - 1) + ",";
                c.moveToNext();
            }
            c.close();
            dbManager.close();

            if (combined.length() > 0) {
                combined = combined.substring(0, combined.length() - 1);
            }
            JSONObject jMapValue = CommonUtilities.getKeyValue(new JSONArray("[" + combined + "]"));
            JSONObject jInitMap = jsonObject.optJSONObject("initmap");
            try {
                if (jInitMap != null) {
                    // If init_key is not in mapValue, get throws, the inner catch logs it, and
                    // initmap is returned without "value".
                    jInitMap.put("value", jMapValue.get(jInitMap.getString("init_key")));
                } else {
                    jInitMap = new JSONObject();
                }
            } catch (Exception e) {
                Log.d("BizzyPulse", e.getMessage());
            }

            mapJson.put("map", jMap);
            mapJson.put("mapValue", jMapValue);
            mapJson.put("initmap", jInitMap);
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.e(ex.getMessage());
        }
        return mapJson;
    }

    /**
     * Inserts a form activity and returns its rowid, or -1 if the insert fails.
     */
    public static long SaveFormActivity(Context ctx, ContentValues initialValues) {
        MyDBManager dbManager = new MyDBManager(ctx);
        long rec = dbManager.open().insert("TblProcess_FormActivity", "", initialValues);
        dbManager.close();
        return rec;
    }

    /**
     * Inserts one saved step of a form activity. GetFormsActivitySteps and GetSummaryFields read
     * these rows back by FormActivityId.
     */
    public static long SaveFormActivitySteps(Context ctx, ContentValues initialValues) {
        MyDBManager dbManager = new MyDBManager(ctx);
        long rec = dbManager.open().insert("TblProcess_FormActivitySteps", "", initialValues);
        dbManager.close();
        return rec;
    }

    /**
     * Inserts a process activity. IsProcessActivityExists finds such rows by ProcessMasterId and
     * ClientId while IsActive is '1'.
     */
    public static long SaveProcessActivity(Context ctx, ContentValues initialValues) {
        MyDBManager dbManager = new MyDBManager(ctx);
        long rec = dbManager.open().insert("TblProcess_ProcessActivity", "", initialValues);
        dbManager.close();
        return rec;
    }

    /**
     * Returns every column of the newest active process activity for this process master and
     * client. When none exists, the map holds only ProcessId "", so callers test that value for
     * absence.
     */
    public static HashMap<String, String> IsProcessActivityExists(Context ctx, String ProcessMasterId, String ClientId) {
        Cursor c;
        int j;
        String Query;
        HashMap<String, String> map = new HashMap<String, String>();
        Query = "select * from TblProcess_ProcessActivity where ProcessMasterId=? and ClientId=? and IsActive='1' order by CreatedDate desc";
        MyDBManager dbManager = new MyDBManager(ctx);
        c = dbManager.open().rawQuery(Query, new String[]{ProcessMasterId, ClientId});
        c.moveToFirst();
        if (c.getCount() > 0) {
            for (j = 0; j < c.getColumnCount(); j++) {
                map.put(c.getColumnName(j).toString(), c.getString(j));
            }
        } else {
            map.put("ProcessId", "");
        }
        c.close();
        dbManager.close();
        return map;
    }

    /**
     * Returns true when a TblMediaFiles row has Name equal to KeyId.
     */
    public static Boolean IsMediaFileEntryExists(Context ctx, String KeyId) {
        Boolean ret = false;
        Cursor c;
        String Query;
        Query = "select * from TblMediaFiles where Name=?";
        MyDBManager dbManager = new MyDBManager(ctx);
        c = dbManager.open().rawQuery(Query, new String[]{KeyId});
        c.moveToFirst();
        if (c.getCount() > 0) {
            ret = true;
        }
        c.close();
        dbManager.close();
        return ret;
    }

    /**
     * Returns every column of the newest form activity with Status 'New' for the process and form.
     * When none exists, the map holds only FormActivityId "".
     */
    public static HashMap<String, String> IsFormActivityExists(Context ctx, String ProcessActivityId, String FormMasterId) {
        Cursor c;
        int j;
        String Query;
        HashMap<String, String> map = new HashMap<String, String>();
        Query = "select * from ViewFormActivity where ProcessId=? and FormMasterId=? and Status='New' order by CreatedDate desc";
        MyDBManager dbManager = new MyDBManager(ctx);
        c = dbManager.open().rawQuery(Query, new String[]{ProcessActivityId, FormMasterId});
        c.moveToFirst();
        if (c.getCount() > 0) {
            for (j = 0; j < c.getColumnCount(); j++) {
                map.put(c.getColumnName(j).toString(), c.getString(j));
            }
        } else {
            map.put("FormActivityId", "");
        }
        c.close();
        dbManager.close();
        return map;
    }

    /**
     * Inserts a TblMediaFiles row. IsProcessSynced later links these rows to a form activity
     * through RefId.
     */
    public static long SaveSurveyMediaFiles(Context ctx, ContentValues initialValues) {
        MyDBManager dbManager = new MyDBManager(ctx);
        long rec = dbManager.open().insert("TblMediaFiles", "", initialValues);
        dbManager.close();
        return rec;
    }

    /**
     * Inserts into any table by name and returns the rowid, or -1 on failure.
     */
    public static long InsertLocalRecord(Context ctx, String table, ContentValues initialValues) {
        MyDBManager dbManager = new MyDBManager(ctx);
        long rec = dbManager.open().insert(table, "", initialValues);
        dbManager.close();
        return rec;
    }

    /**
     * Deletes the rows matching WhereArg with WhereParam bound. A null WhereArg deletes every row
     * of the table.
     */
    public static void DeleteLocalRecord(Context ctx, String table, String WhereArg, String[] WhereParam) {
        MyDBManager dbManager = new MyDBManager(ctx);
        SQLiteDatabase db = dbManager.open();
        db.delete(table, WhereArg, WhereParam);
        dbManager.close();
    }

    /**
     * Updates the matching rows of any table without returning how many changed.
     */
    public static void UpdateRecord(Context ctx, String table, ContentValues initialValues, String WhereArg, String[] WhereParam) {
        MyDBManager dbManager = new MyDBManager(ctx);
        SQLiteDatabase db = dbManager.open();
        db.update(table, initialValues, WhereArg, WhereParam);
        dbManager.close();
    }

    /**
     * Applies initialValues to the matching rows, deciding from the first matching row's isSynced.
     * If it is "1", the values go in as given, including UpdateFlag. Otherwise UpdateFlag is
     * removed first, so a row that has not been uploaded keeps its current flag. At least one row
     * must match with a non-null isSynced, or getString or equals throws.
     */
    public static void UpdateRecordWithIsSynced(Context ctx, String table, ContentValues initialValues, String WhereArg, String[] WhereParam) {
        MyDBManager dbManager = new MyDBManager(ctx);
        SQLiteDatabase db = dbManager.open();
        Cursor c = db.query(table, new String[]{"isSynced"}, WhereArg, WhereParam, null, null, null);
        c.moveToFirst();
        if (c.getString(0).equals("1")) {
            db.update(table, initialValues, WhereArg, WhereParam);
        } else {
            if (initialValues.containsKey("UpdateFlag")) {
                initialValues.remove("UpdateFlag");
            }
            db.update(table, initialValues, WhereArg, WhereParam);
        }
        c.close();
        dbManager.close();
    }

    /**
     * Returns false as soon as any part of the process still has isSynced '0'. It checks the
     * process activity row, its form activities, the steps of each form activity, and the
     * TblMediaFiles rows whose RefId is a form activity id. Only when nothing is found is the
     * result true. Rows at other isSynced values, such as '-1', count as synced here.
     */
    public static boolean IsProcessSynced(Context ctx, String ProcessId) {
        MyDBManager dbManager;
        Cursor c;
        String Query;
        dbManager = new MyDBManager(ctx);
        SQLiteDatabase ourDb = dbManager.open();

        //Check in table "TblProcess_ProcessActivity"
        try {
            Query = "select count(ProcessId) as count from TblProcess_ProcessActivity where ProcessId=? and isSynced='0'";
            c = ourDb.rawQuery(Query, new String[]{ProcessId});
            c.moveToFirst();
            // count() always returns one row, so getCount is 1 and the real test is the count
            // value parsed from text.
            if (c.getCount() > 0) {
                if (Integer.valueOf(c.getString(0)) > 0) {
                    c.close();
                    dbManager.close();
                    return false;
                }
            }
            c.close();
        } catch (Exception e) {
            Log.d("BizzyPulse", e.getMessage());
        }

        //Check in table "TblProcess_FormActivity"
        try {
            Query = "select  count(FormActivityId) from TblProcess_FormActivity where ProcessId=? and isSynced='0'";
            c = ourDb.rawQuery(Query, new String[]{ProcessId});
            c.moveToFirst();
            if (c.getCount() > 0) {
                if (Integer.valueOf(c.getString(0)) > 0) {
                    c.close();
                    dbManager.close();
                    return false;
                }
            }
            c.close();
        } catch (Exception e) {
            Log.d("BizzyPulse", e.getMessage());
        }

        //Check "TblProcess_FormActivitySteps" and "TblMediaFiles" for each form activity of the process
        Query = "select FormActivityId from TblProcess_FormActivity where ProcessId=?";
        c = ourDb.rawQuery(Query, new String[]{ProcessId});
        c.moveToFirst();
        if (c.getCount() > 0) {
            while (!c.isAfterLast()) {
                Cursor cInner;
                String QueryInner;
                QueryInner = "select count(Id) from TblProcess_FormActivitySteps where FormActivityId=? and isSynced='0'";
                cInner = ourDb.rawQuery(QueryInner, new String[]{c.getString(0)});
                cInner.moveToFirst();
                if (cInner.getCount() > 0) {
                    if (Integer.valueOf(cInner.getString(0)) > 0) {
                        // Every early return closes both cursors and the manager, because nothing
                        // after this point would close them.
                        c.close();
                        cInner.close();
                        dbManager.close();
                        return false;
                    }
                }
                cInner.close();

                QueryInner = "select count(Id) from TblMediaFiles where RefId=? and isSynced='0'";
                cInner = ourDb.rawQuery(QueryInner, new String[]{c.getString(0)});
                cInner.moveToFirst();
                if (cInner.getCount() > 0) {
                    if (Integer.valueOf(cInner.getString(0)) > 0) {
                        c.close();
                        cInner.close();
                        dbManager.close();
                        return false;
                    }
                }
                cInner.close();
                c.moveToNext();
            }
        }
        c.close();
        dbManager.close();
        return true;
    }

    /**
     * Returns true only when a form activity of this process exists for the process master's
     * VerifyFormId. With no such row, moveToFirst fails, getString throws, and the catch leaves
     * the result false.
     */
    public static boolean IsVerificationDone(Context ctx, String ProcessId) {
        MyDBManager dbManager;
        Cursor c;
        boolean ret = false;
        try {
            String Query = "Select VerifyFormId  from TblProcess_ProcessMaster inner join TblProcess_ProcessActivity on " +
                    "TblProcess_ProcessActivity.ProcessMasterId=TblProcess_ProcessMaster.ProcessMasterId " +
                    "inner join TblProcess_FormActivity on " +
                    "TblProcess_ProcessActivity.ProcessId = TblProcess_FormActivity.ProcessId " +
                    "and TblProcess_FormActivity.FormMasterId = TblProcess_ProcessMaster.VerifyFormId " +
                    "where TblProcess_ProcessActivity.ProcessId=?";
            dbManager = new MyDBManager(ctx);
            c = dbManager.open().rawQuery(Query, new String[]{ProcessId});
            c.moveToFirst();
            if (c.getString(0) != null) {
                ret = true;
            }
            c.close();
            dbManager.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.e(ex.getMessage());
        }
        return ret;
    }

    /**
     * Applies the verification only when FormMasterId is the VerifyFormId of the process's master.
     * The process activity then gets StageId "4", and every form activity of the process gets
     * IsVerify "1" and StageId "4". Each row is queued again with isSynced "0" through
     * UpdateRecordWithIsSynced.
     */
    public static void SetVerifiedIsVerificationForm(Context ctx, String FormMasterId, String ProcessId) {
        MyDBManager dbManager;
        Cursor c;
        String Query;
        try {
            Query = "Select VerifyFormId  from TblProcess_ProcessMaster inner join TblProcess_ProcessActivity on " +
                    "TblProcess_ProcessActivity.ProcessMasterId=TblProcess_ProcessMaster.ProcessMasterId " +
                    "where TblProcess_ProcessActivity.ProcessId=? and VerifyFormId=?";
            dbManager = new MyDBManager(ctx);
            c = dbManager.open().rawQuery(Query, new String[]{ProcessId, FormMasterId});
            c.moveToFirst();
            if (c.getCount() > 0) {
                String val = c.getString(0);
                // The cursor and manager are closed before the updates, which open their own
                // connections through the helper methods.
                c.close();
                dbManager.close();
                if (val != null) {
                    ContentValues cValues = new ContentValues();
                    cValues.put("StageId", "4");
                    cValues.put("UpdateFlag", "Update");
                    cValues.put("isSynced", "0");
                    UpdateRecordWithIsSynced(ctx, "TblProcess_ProcessActivity", cValues, "ProcessId=?", new String[]{ProcessId});

                    JsonArray jsonArray = GetFormActivityList(ctx, ProcessId);
                    if (jsonArray.size() > 0) {
                        for (JsonElement element : jsonArray) {
                            JsonObject j = element.getAsJsonObject();
                            ContentValues cValues1 = new ContentValues();
                            cValues1.put("IsVerify", "1");
                            cValues1.put("StageId", "4");
                            cValues1.put("UpdateFlag", "Update");
                            cValues1.put("isSynced", "0");
                            UpdateRecordWithIsSynced(ctx, "TblProcess_FormActivity", cValues1, "FormActivityId=?", new String[]{j.get("FormActivityId").getAsString()});
                        }
                    }
                }
            } else {
                c.close();
                dbManager.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.e(ex.getMessage());
        }
    }

    /**
     * Returns the child regions of RegionId, matched on ParentId.
     */
    public static JsonArray GetSubRegion(Context ctx, String RegionId) {
        Cursor c;
        JsonArray jsonArray = new JsonArray();
        try {
            String Query = "Select Id,RegionName,Title,JsonData,Remarks from Tbl_Region where ParentId=?";
            MyDBManager dbManager = new MyDBManager(ctx);
            c = dbManager.open().rawQuery(Query, new String[]{RegionId});
            if (c.moveToFirst()) {
                jsonArray = JsonHelper.cur2Json(c);
            }
            c.close();
            dbManager.close();
        } catch (Exception ex) {
            DebugLog.e(ex.getMessage());
        }
        return jsonArray;
    }

    /**
     * Returns the region row with the given Id as a one-element array, or an empty array when it
     * is missing.
     */
    public static JsonArray GetRegion(Context ctx, String RegionId) {
        Cursor c;
        JsonArray jsonArray = new JsonArray();
        try {
            String Query = "Select Id,RegionName,Title,JsonData,Remarks from Tbl_Region where Id=?";
            MyDBManager dbManager = new MyDBManager(ctx);
            c = dbManager.open().rawQuery(Query, new String[]{RegionId});
            if (c.moveToFirst()) {
                jsonArray = JsonHelper.cur2Json(c);
            }
            c.close();
            dbManager.close();
        } catch (Exception ex) {
            DebugLog.e(ex.getMessage());
        }
        return jsonArray;
    }

    /**
     * Inserts a task transaction log row. This table is one of the four that GetRecordsToSync
     * reads with the "_Stage" column.
     */
    public static long SaveTaskTransaction(Context ctx, ContentValues initialValues) {
        MyDBManager dbManager = new MyDBManager(ctx);
        long rec = dbManager.open().insert("TblTask_ActivityTransaction_Log", "", initialValues);
        dbManager.close();
        return rec;
    }

    /**
     * Returns the Status and Stage of one TblTaskStage row, or an empty map when the id is unknown
     * or the query fails.
     */
    public static HashMap<String, String> GetTaskStatus(Context ctx, String StageId) {
        Cursor c;
        String Query;
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            Query = "Select Status,Stage from TblTaskStage where Id==?";
            MyDBManager dbManager = new MyDBManager(ctx);
            c = dbManager.open().rawQuery(Query, new String[]{StageId});
            if (c.moveToFirst()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    map.put(c.getColumnName(i), c.getString(i));
                }
            }
            c.close();
            dbManager.close();
        } catch (Exception e) {
            Log.d("BizzyPulse", e.getMessage());
        }
        return map;
    }

    /**
     * Turns a task's transaction log into TimeLineModel entries, newest CreatedDate first. The
     * setters follow the SELECT column order: type, date, stage, status, remarks.
     */
    public static List<TimeLineModel> FetchTaskActivityLog(Context ctx, String TaskId) {
        String Query;
        List<TimeLineModel> mDataList = new ArrayList<TimeLineModel>();
        Query = " Select ActionType,CreatedDate,Stage,Status,Remarks from TblTask_ActivityTransaction_Log" +
                " where Action_Task_ID=? order by CreatedDate desc";
        MyDBManager dbManager = new MyDBManager(ctx);
        Cursor c = dbManager.open().rawQuery(Query, new String[]{TaskId});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            TimeLineModel model = new TimeLineModel();
            model.setType(c.getString(0));
            model.setDate(c.getString(1));
            model.setStage(c.getString(2));
            model.setStatus(c.getString(3));
            model.setRemarks(c.getString(4));
            mDataList.add(model);
            c.moveToNext();
        }
        c.close();
        dbManager.close();
        return mDataList;
    }

    /**
     * Removes columns by rebuilding the table, since the steps rename, recreate, copy and drop.
     * createTableCmd must recreate tableName with every remaining column, or the INSERT fails. For
     * example, columns [Id, Name, Old] with {Old} removed copy "Id,Name". The statements run
     * without a transaction, so a failure after the rename leaves the data in tableName_old.
     */
    public static void dropColumn(Context ctx, String createTableCmd, String tableName, String[] colsToRemove) throws java.sql.SQLException {

        // The current column list is read first, through its own connection, before the table is
        // renamed.
        List<String> updatedTableColumns = getTableColumns(ctx, tableName);
        // Don't need to add the column that we want to drop to the new table.
        updatedTableColumns.removeAll(Arrays.asList(colsToRemove));

        // Separate the remaining column names with a comma.
        String columnsSeperated = TextUtils.join(",", updatedTableColumns);

        MyDBManager dbManager = new MyDBManager(ctx);
        SQLiteDatabase ourDb = dbManager.open();
        ourDb.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tableName + "_old;");

        // Creating the table on its new format (no redundant columns)
        ourDb.execSQL(createTableCmd);

        // Populating the table with the data
        ourDb.execSQL("INSERT INTO " + tableName + "(" + columnsSeperated + ") SELECT " + columnsSeperated + " FROM " + tableName + "_old;");
        ourDb.execSQL("DROP TABLE " + tableName + "_old;");
        ourDb.close();
    }

    public static List<String> getTableColumns(Context ctx, String tableName) {
        ArrayList<String> columns = new ArrayList<String>();
        String cmd = "pragma table_info(" + tableName + ");";
        MyDBManager dbManager = new MyDBManager(ctx);
        SQLiteDatabase ourDb = dbManager.open();
        Cursor cur = ourDb.rawQuery(cmd, null);

        while (cur.moveToNext()) {
            columns.add(cur.getString(cur.getColumnIndex("name")));
        }
        cur.close();
        ourDb.close();
        return columns;
    }

    /**
     * Returns the ViewTask row for one TaskId as JSON, or an empty array when it is missing.
     */
    public static JsonArray fetchTask(Context ctx, String TaskId) {
        String Query;
        MyDBManager dbManager;
        Cursor c;
        JsonArray jsonArray = new JsonArray();
        try {
            Query = "Select * from ViewTask where TaskId=?";
            dbManager = new MyDBManager(ctx);
            c = dbManager.open().rawQuery(Query, new String[]{TaskId});
            if (c.moveToFirst()) {
                jsonArray = JsonHelper.cur2Json(c);
            }
            c.close();
            dbManager.close();
        } catch (Exception ex) {
            DebugLog.e(ex.getMessage());
        }
        return jsonArray;
    }

    /**
     * Returns today's LocationHistory points, from 00:00:00 to 23:59:59 inclusive, as LatLng
     * values ordered by id. A point whose Lat or Long is NULL or not numeric is logged and skipped
     * on its own, without stopping the loop.
     */
    public static ArrayList<LatLng> getRoutePoly(Context ctx) {
        String Query;
        MyDBManager dbManager;
        Cursor c;
        ArrayList<LatLng> latLngs = new ArrayList<>();
        try {
            String sDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:00";
            String eDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 23:59:59";
            Query = "Select id,Lat,Long from LocationHistory where datetime(TimeStamp) between  '" + sDate + "' and '" + eDate + "' order by id ";
            dbManager = new MyDBManager(ctx);
            c = dbManager.open().rawQuery(Query, null);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                try {

                    LatLng latLng = new LatLng(Double.valueOf(c.getString(1)), Double.valueOf(c.getString(2)));
                    latLngs.add(latLng);
                } catch (Exception e) {
                    DebugLog.e("" + e.getMessage());
                }
                c.moveToNext();
            }
            c.close();
            dbManager.close();
        } catch (Exception ex) {
            DebugLog.e(ex.getMessage());
        }
        return latLngs;
    }

    /**
     * Reloads the app settings from SettingsNew into the shared AppSetting.hashMap, then calls
     * AppSetting.SaveSettings. The map is cleared before the rows are read, so between clear and
     * putAll it holds no settings. Rows with a repeated SettingName keep the last value read.
     */
    public static void UpdateAppSetting(Context ctx) {
        String Query = " Select SettingName,SettingValue from SettingsNew";
        MyDBManager dbManager = new MyDBManager(ctx);
        Cursor c = dbManager.open().rawQuery(Query, null);
        AppSetting.hashMap.clear();
        HashMap<String, String> map = new HashMap<>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            map.put(c.getString(0), c.getString(1));
            c.moveToNext();
        }
        AppSetting.hashMap.putAll(map);
        AppSetting.SaveSettings(ctx, true);
    }

}
