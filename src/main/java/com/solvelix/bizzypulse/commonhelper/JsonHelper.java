package com.solvelix.bizzypulse.commonhelper;

import android.database.Cursor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Cursor rows to Gson objects, and safe reads of their values.
 */
public class JsonHelper {

    /**
     * The rows from the cursor's current one to its end, each an object of column name to string
     * value (a NULL column is left out).
     */
    public static JsonArray cur2Json(Cursor cursor) {
        JsonArray rows = new JsonArray();
        while (!cursor.isAfterLast()) {
            JsonObject row = new JsonObject();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                if (!cursor.isNull(i)) {
                    row.addProperty(cursor.getColumnName(i), cursor.getString(i));
                }
            }
            rows.add(row);
            cursor.moveToNext();
        }
        return rows;
    }

    /** The value of that key as text, or "" when the key is absent or null. */
    public static String getValueOrNone(JsonObject jsonObject, String key) {
        JsonElement element = jsonObject.get(key);
        if (element == null || element.isJsonNull()) {
            return "";
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    public static ArrayList<JsonObject> convertJsonArrayToArrayList(JsonArray jsonArray) {
        ArrayList<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement element : jsonArray) {
            list.add(element.getAsJsonObject());
        }
        return list;
    }
}
