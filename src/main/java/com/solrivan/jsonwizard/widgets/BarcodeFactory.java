/*
 * Builds the single view of a barcode field from its JSON. It inflates item_barcode, sets the
 * label and button text, fills the value, and, depending on the form's mapping JSON, either hooks
 * the button to the shared listener or disables it. The root, the text and the button each carry
 * the field's key and type tags, so the listener can tell which field fired.
 */
package com.solrivan.jsonwizard.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rey.material.widget.Button;
import com.solrivan.jsonwizard.R;
import com.solrivan.jsonwizard.interfaces.CommonListener;
import com.solrivan.jsonwizard.interfaces.FormWidgetFactory;
import com.solrivan.jsonwizard.interfaces.JsonApi;
import com.solrivan.jsonwizard.utils.FormUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BarcodeFactory implements FormWidgetFactory {
    @Override
    public List<View> getViewsFromJson(String stepName, Context context, JSONObject jsonObject, CommonListener listener, JSONObject mappingJson) throws Exception {

        List<View> views = new ArrayList<>(1);
        LinearLayout barcode = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_barcode, null);
        barcode.setTag(R.id.key, jsonObject.getString("key"));
        barcode.setTag(R.id.type, jsonObject.getString("type"));

        // Child positions are fixed by the layout: 0 label, 1 value text, 2 a row with the button
        // first.
        LinearLayout buttonLayout = (LinearLayout) barcode.getChildAt(2);
        Button button = (Button) buttonLayout.getChildAt(0);
        TextView label = (TextView) barcode.getChildAt(0);
        EditText txtValue = (EditText) barcode.getChildAt(1);

        txtValue.setTag(R.id.key, jsonObject.getString("key"));
        txtValue.setTag(R.id.type, jsonObject.getString("type"));
        if (!TextUtils.isEmpty(jsonObject.optString("btn_text"))) {
            button.setText(jsonObject.getString("btn_text"));
        }
        if (!TextUtils.isEmpty(jsonObject.optString("label"))) {
            label.setText(jsonObject.getString("label"));
        }
        // Mapping entry for this step and key; it is used below without a null check for both
        // "value" and "state".
        JSONObject val = FormUtils.getMappingValue(mappingJson, jsonObject.getString("key"), stepName);
        // The field's own value wins and the mapping value is only a fallback. E.g. with no
        // "value" and mapping {"value":"ABC"}, the text shows ABC, ABC is stored in the field
        // JSON, and it is written to the form state through the context.
        if (!TextUtils.isEmpty(jsonObject.optString("value"))) {
            txtValue.setText(jsonObject.optString("value"));
        } else {
            String pre = val.optString("value", "");
            if (!pre.equals("")) {
                txtValue.setText(pre);
                jsonObject.put("value", pre);
                JsonApi jsonApi = (JsonApi) context;
                jsonApi.writeValue(stepName, jsonObject.getString("key"), pre);
            }
        }
        // "state" defaults to true; only an explicit false leaves the button disabled with no
        // listener.
        if (val.optBoolean("state", true)) {
            button.setOnClickListener(listener);
        } else {
            button.setEnabled(false);
        }

        button.setTag(R.id.key, jsonObject.getString("key"));
        button.setTag(R.id.type, jsonObject.getString("type"));

        views.add(barcode);
        return views;
    }

}
