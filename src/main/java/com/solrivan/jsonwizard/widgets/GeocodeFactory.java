/*
 * Builds a geocode field on the same item_geocode_add layout as GeocodeAddressFactory, using plain
 * Android Button and EditText types. The value is a plain string shown in the address position;
 * the coordinates field is tagged but never filled here. A mapping value fills an empty field and
 * is written to both the field JSON and the form state, and the mapping "state" controls the
 * button.
 */
package com.solrivan.jsonwizard.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.widget.EditText;
import com.solrivan.jsonwizard.R;
import com.solrivan.jsonwizard.interfaces.CommonListener;
import com.solrivan.jsonwizard.interfaces.FormWidgetFactory;
import com.solrivan.jsonwizard.interfaces.JsonApi;
import com.solrivan.jsonwizard.utils.FormUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GeocodeFactory implements FormWidgetFactory {
    @Override
    public List<View> getViewsFromJson(String stepName, Context context, JSONObject jsonObject, CommonListener listener, JSONObject mappingJson) throws Exception {

        List<View> views = new ArrayList<>(1);
        LinearLayout geocode = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_geocode_add, null);
        geocode.setTag(R.id.key, jsonObject.getString("key"));
        geocode.setTag(R.id.type, jsonObject.getString("type"));
        // Same positions as the address variant: 0 label, 1 coordinates, 2 value, 3 button row.
        LinearLayout buttonLayout = (LinearLayout) geocode.getChildAt(3);
        Button button = (Button) buttonLayout.getChildAt(0);
        TextView label = (TextView) geocode.getChildAt(0);
        EditText txtLatLong = (EditText) geocode.getChildAt(1);
        txtLatLong.setTag(R.id.key, jsonObject.getString("key"));
        txtLatLong.setTag(R.id.type, jsonObject.getString("type"));
        EditText txtValue = (EditText) geocode.getChildAt(2);
        txtValue.setTag(R.id.key, jsonObject.getString("key"));
        txtValue.setTag(R.id.type, jsonObject.getString("type"));

        if (!TextUtils.isEmpty(jsonObject.optString("btn_text"))) {
            button.setText(jsonObject.getString("btn_text"));
        }
        if (!TextUtils.isEmpty(jsonObject.optString("label"))) {
            label.setText(jsonObject.getString("label"));
        }
        JSONObject val = FormUtils.getMappingValue(mappingJson,jsonObject.getString("key"),stepName) ;
        // The field value wins. With none and mapping {"value":"1.5,2.5"}, the text shows 1.5,2.5,
        // the field JSON gets that value, and writeValue stores it for this step and key.
        if (!TextUtils.isEmpty(jsonObject.optString("value"))) {
            txtValue.setText(jsonObject.optString("value"));
        } else {
            String pre = val.optString("value","");
            if (!pre.equals("")){
                txtValue.setText(pre);
                jsonObject.put("value",pre);
                JsonApi jsonApi = (JsonApi) context;
                jsonApi.writeValue(stepName, jsonObject.getString("key"), pre);
            }
        }
        // The button defaults to enabled; an explicit false disables it without a listener.
        if (val.optBoolean("state",true)){
            button.setOnClickListener(listener);
        } else {
            button.setEnabled(false);
        }

        button.setTag(R.id.key, jsonObject.getString("key"));
        button.setTag(R.id.type, jsonObject.getString("type"));
        views.add(geocode);
        return views;
    }

}
