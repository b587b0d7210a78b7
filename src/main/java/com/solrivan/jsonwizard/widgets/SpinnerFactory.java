/*
 * Builds a spinner field: a label, then a Spinner whose adapter lists the "values" strings in
 * order. The starting choice is the field's own "value", else the mapping's "value", else the
 * first item. That choice is written back through the hosting activity's JsonApi.writeValue before
 * the listener is attached. The mapping's "state" enables or disables the spinner.
 */
package com.solrivan.jsonwizard.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;

import com.rey.material.widget.Spinner;
import com.solrivan.jsonwizard.R;
import com.solrivan.jsonwizard.interfaces.CommonListener;
import com.solrivan.jsonwizard.interfaces.FormWidgetFactory;
import com.solrivan.jsonwizard.interfaces.JsonApi;
import com.solrivan.jsonwizard.utils.FormUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds a label and a Spinner over "values" (an array of texts). The field's value is the text
 * shown; the one shown at first is written too, so the form JSON always matches the screen.
 */
public class SpinnerFactory implements FormWidgetFactory {
    @Override
    public List<View> getViewsFromJson(String stepName, Context context, JSONObject jsonObject, CommonListener listener, JSONObject mappingJson) throws Exception {

        List<View> views = new ArrayList<>(2);
        String key = jsonObject.getString("key");
        FormUtils.addLabel(context, jsonObject, views);
        // getJSONArray throws when "values" is missing; getString turns each entry into text.
        JSONArray values = jsonObject.getJSONArray("values");
        List<String> items = new ArrayList<>(values.length());
        for (int i = 0; i < values.length(); i++) {
            items.add(values.getString(i));
        }
        Spinner spinner = new Spinner(context);
        spinner.setTag(R.id.key, key);
        spinner.setTag(R.id.type, jsonObject.getString("type"));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        JSONObject val = FormUtils.getMappingValue(mappingJson, key, stepName);
        String value = jsonObject.optString("value");
        // An empty field value falls back to the mapping's "value", or an empty string when the
        // mapping has none.
        if (TextUtils.isEmpty(value)) {
            value = val.optString("value", "");
        }
        // indexOf gives -1 for a text not in the list, and max turns that into 0. With values
        // ["A","B"] and value "C", "A" is selected and written.
        int selected = Math.max(items.indexOf(value), 0);
        // An empty list skips both selection and writeValue, so the form JSON keeps whatever it
        // had. The context must implement JsonApi, or the cast throws.
        if (!items.isEmpty()) {
            spinner.setSelection(selected);
            ((JsonApi) context).writeValue(stepName, key, items.get(selected));
        }
        // A missing "state" counts as true.
        spinner.setEnabled(val.optBoolean("state", true));
        spinner.setOnItemSelectedListener(listener);
        views.add(spinner);
        return views;
    }
}
