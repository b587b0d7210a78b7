package com.solrivan.jsonwizard.widgets;

import android.content.Context;
import android.view.View;

import com.solrivan.jsonwizard.R;
import com.solrivan.jsonwizard.customviews.CheckBox;
import com.solrivan.jsonwizard.interfaces.CommonListener;
import com.solrivan.jsonwizard.interfaces.FormWidgetFactory;
import com.solrivan.jsonwizard.utils.FormUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds a label and one CheckBox per entry of "options" [{"key","text","value":"true"|"false"}].
 * An option may carry "mapJson" {"target field key":"source field key"}: checking it copies the
 * source values into the targets, unchecking clears them.
 */
public class CheckBoxFactory implements FormWidgetFactory {
    @Override
    public List<View> getViewsFromJson(String stepName, Context context, JSONObject jsonObject, CommonListener listener, JSONObject mappingJson) throws Exception {

        List<View> views = new ArrayList<>();
        String key = jsonObject.getString("key");
        FormUtils.addLabel(context, jsonObject, views);
        boolean enabled = FormUtils.getMappingValue(mappingJson, key, stepName).optBoolean("state", true);
        JSONArray options = jsonObject.getJSONArray("options");
        for (int i = 0; i < options.length(); i++) {
            JSONObject option = options.getJSONObject(i);
            CheckBox checkBox = new CheckBox(context);
            checkBox.setText(option.optString("text"));
            checkBox.setTag(R.id.key, key);
            checkBox.setTag(R.id.childKey, option.getString("key"));
            checkBox.setTag(R.id.type, jsonObject.getString("type"));
            if (option.has("mapJson")) {
                checkBox.setTag(R.id.mapJson, option.get("mapJson").toString());
            }
            // Checked before the listener is set, so reopening a form writes nothing.
            checkBox.setChecked(Boolean.TRUE.toString().equalsIgnoreCase(option.optString("value")));
            checkBox.setEnabled(enabled);
            checkBox.setOnCheckedChangeListener(listener);
            views.add(checkBox);
        }
        return views;
    }
}
