/*
 * Turns a radio field's "options" array into a label and one RadioButton per option. Each button
 * is tagged with the field key, its option key as childKey and the field type, and starts checked
 * when its option key equals the field's "value". validate does not look at which button is
 * checked; it reads the field's "value" from the step JSON as it stands, so that JSON must already
 * hold the choice when it runs.
 */
package com.solrivan.jsonwizard.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.solrivan.jsonwizard.R;
import com.solrivan.jsonwizard.customviews.RadioButton;
import com.solrivan.jsonwizard.interfaces.CommonListener;
import com.solrivan.jsonwizard.interfaces.FormWidgetFactory;
import com.solrivan.jsonwizard.utils.FormUtils;
import com.solrivan.jsonwizard.utils.ValidationStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a label and one RadioButton per entry of "options" [{"key","text"}]. The buttons are
 * direct children of the page, which keeps one checked per field; the field's "value" is the key
 * of the checked option.
 */
public class RadioButtonFactory implements FormWidgetFactory {
    @Override
    public List<View> getViewsFromJson(String stepName, Context context, JSONObject jsonObject, CommonListener listener, JSONObject mappingJson) throws Exception {

        List<View> views = new ArrayList<>();
        String key = jsonObject.getString("key");
        FormUtils.addLabel(context, jsonObject, views);
        // A missing "state" counts as true; the same flag enables or disables every option button.
        boolean enabled = FormUtils.getMappingValue(mappingJson, key, stepName).optBoolean("state", true);
        String value = jsonObject.optString("value");
        // getJSONArray throws when "options" is missing, so the field must always list its
        // options.
        JSONArray options = jsonObject.getJSONArray("options");
        for (int i = 0; i < options.length(); i++) {
            JSONObject option = options.getJSONObject(i);
            RadioButton radioButton = new RadioButton(context);
            radioButton.setText(option.optString("text"));
            radioButton.setTag(R.id.key, key);
            radioButton.setTag(R.id.childKey, option.getString("key"));
            radioButton.setTag(R.id.type, jsonObject.getString("type"));
            // A plain equals on the option key, so an empty or absent value leaves every button
            // unchecked.
            radioButton.setChecked(option.getString("key").equals(value));
            radioButton.setEnabled(enabled);
            // The listener is attached after setChecked, so the initial check does not reach it.
            radioButton.setOnCheckedChangeListener(listener);
            views.add(radioButton);
        }
        return views;
    }

    /**
     * A required radio field (v_required) is valid once its value holds a chosen option.
     * stepJson is the step as now filled in.
     */
    public static ValidationStatus validate(JSONObject stepJson, String parentKey, RadioButton radioButton) throws JSONException {
        // A disabled field always passes, whatever its required rule.
        if (!radioButton.isEnabled()) {
            return new ValidationStatus(true, null);
        }
        JSONArray fields = stepJson.getJSONArray("fields");
        // Scans the step's fields for the first one whose key matches parentKey; if none matches,
        // the field passes.
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.getJSONObject(i);
            if (parentKey.equals(field.optString("key"))) {
                JSONObject v_required = field.optJSONObject("v_required");
                // Fails only when v_required's value is "true" in any case and the field's value
                // is empty or absent; the error text is err, or an empty string without it.
                if (v_required != null && Boolean.TRUE.toString().equalsIgnoreCase(v_required.optString("value"))
                        && TextUtils.isEmpty(field.optString("value"))) {
                    return new ValidationStatus(false, v_required.optString("err"));
                }
                // Stops at the first match, so a later field sharing the key is never checked.
                break;
            }
        }
        return new ValidationStatus(true, null);
    }
}
