/*
 * Builds the single view of a geocoded-address field: a label, a read-out of latitude, longitude
 * and accuracy, an address text and a button. The address can be made required, is prefilled only
 * from the field's own JSON value, and gets a GenericTextWatcher for edits. The form's mapping
 * JSON only decides whether the button is active.
 */
package com.solrivan.jsonwizard.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.rey.material.widget.Button;
import com.solrivan.jsonwizard.R;
import com.solrivan.jsonwizard.customviews.GenericTextWatcher;
import com.solrivan.jsonwizard.interfaces.CommonListener;
import com.solrivan.jsonwizard.interfaces.FormWidgetFactory;
import com.solrivan.jsonwizard.utils.FormUtils;
import com.solrivan.jsonwizard.validators.edittext.RequiredValidator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GeocodeAddressFactory implements FormWidgetFactory {
    @Override
    public List<View> getViewsFromJson(String stepName, Context context, JSONObject jsonObject, CommonListener listener, JSONObject mappingJson) throws Exception {

        List<View> views = new ArrayList<>(1);
        LinearLayout geocode = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_geocode_add, null);
        geocode.setTag(R.id.key, jsonObject.getString("key"));
        geocode.setTag(R.id.type, jsonObject.getString("type"));
        // Children are 0 label, 1 coordinates, 2 address and 3 the button row; both text fields
        // carry the same key and type tags.
        LinearLayout buttonLayout = (LinearLayout) geocode.getChildAt(3);
        Button button = (Button) buttonLayout.getChildAt(0);
        TextView label = (TextView) geocode.getChildAt(0);
        MaterialEditText txtLatLong = (MaterialEditText) geocode.getChildAt(1);
        txtLatLong.setTag(R.id.key, jsonObject.getString("key"));
        txtLatLong.setTag(R.id.type, jsonObject.getString("type"));
        MaterialEditText txtValue = (MaterialEditText) geocode.getChildAt(2);
        txtValue.setTag(R.id.key, jsonObject.getString("key"));
        txtValue.setTag(R.id.type, jsonObject.getString("type"));

        if (!TextUtils.isEmpty(jsonObject.optString("btn_text"))) {
            button.setText(jsonObject.getString("btn_text"));
        }
        if (!TextUtils.isEmpty(jsonObject.optString("label"))) {
            label.setText(jsonObject.getString("label"));
        }
        JSONObject val = FormUtils.getMappingValue(mappingJson,jsonObject.getString("key"),stepName) ;
        JSONObject v_required = jsonObject.optJSONObject("v_required");
        if (v_required != null) {
            // v_required must hold "value" and "err" or getString throws; only "true" in any case
            // adds the validator, so "TRUE" does and "yes" does not.
            String requiredString = v_required.getString("value");
            if (!TextUtils.isEmpty(requiredString) && Boolean.TRUE.toString().equalsIgnoreCase(requiredString)) {
                txtValue.addValidator(new RequiredValidator(v_required.getString("err")));
            }
        }
        // optString also returns text for an object value, so this check passes for a JSON object.
        // A plain string value gives null from optJSONObject and nothing is shown. E.g.
        // {"lat":"1.5","long":"2.5","acc":"10","address":"X"} shows lat:1.5,long:2.5,acc:10 and X;
        // if only "address" is missing, the coordinates are already set when the caught exception
        // is printed.
        if (!TextUtils.isEmpty(jsonObject.optString("value"))) {
            try{
                JSONObject valJson =  jsonObject.optJSONObject("value");
                if (valJson!=null){
                            txtLatLong.setText("lat:"+valJson.getString("lat")+",long:"+valJson.getString("long")+",acc:"+valJson.getString("acc"));
                            txtValue.setText(valJson.getString("address"));
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        if (val.optBoolean("state",true)){
            button.setOnClickListener(listener);
        } else {
            button.setEnabled(false);
        }
        // The watcher is added after the prefill, so the setText calls above do not reach it;
        // later edits do.
        txtValue.addTextChangedListener(new GenericTextWatcher(stepName, txtValue));
        button.setTag(R.id.key, jsonObject.getString("key"));
        button.setTag(R.id.type, jsonObject.getString("type"));
        views.add(geocode);
        return views;
    }

}
