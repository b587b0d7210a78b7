package com.solrivan.jsonwizard.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Prefill from the mapping JSON passed to the form (mapJson extra). Its "map" names, for a field
 * key of this form, the key of a field filled earlier in the process (the init form); "mapValue"
 * holds that init form's values by key. A map entry is either the init key as text or
 * {"key": init key, "step": step of this form it applies to, "state": false to lock the field}.
 * For example map {"name":{"key":"client_name","state":false}} with mapValue
 * {"client_name":"Acme"} prefills field "name" with "Acme" and disables it.
 */
public class FormUtils {

    /**
     * Returns {"value": mapped value or "", "state": enabled?}; never null. Fields without a map
     * entry, or mapped for another step, get {"value":"","state":true}.
     */
    public static JSONObject getMappingValue(JSONObject mappingJson, String key, String stepName) throws JSONException {
        JSONObject ret = new JSONObject();
        ret.put("value", "");
        ret.put("state", true);
        if (mappingJson == null) {
            return ret;
        }
        JSONObject map = mappingJson.optJSONObject("map");
        JSONObject mapValue = mappingJson.optJSONObject("mapValue");
        if (map == null || !map.has(key)) {
            return ret;
        }
        String sourceKey;
        Object entry = map.get(key);
        if (entry instanceof JSONObject) {
            JSONObject jEntry = (JSONObject) entry;
            String step = jEntry.optString("step", "");
            if (step.length() > 0 && !step.equals(stepName)) {
                return ret;
            }
            sourceKey = jEntry.optString("key", key);
            ret.put("state", jEntry.optBoolean("state", true));
        } else {
            sourceKey = String.valueOf(entry);
        }
        if (mapValue != null) {
            ret.put("value", mapValue.optString(sourceKey, ""));
        }
        return ret;
    }

    /** A field's "label", when it has one, as the first of its views. */
    public static void addLabel(Context context, JSONObject field, List<View> views) throws JSONException {
        if (!TextUtils.isEmpty(field.optString("label"))) {
            TextView label = new TextView(context);
            label.setText(field.getString("label"));
            views.add(label);
        }
    }
}
