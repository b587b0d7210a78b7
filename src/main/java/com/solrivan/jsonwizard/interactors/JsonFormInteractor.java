/*
 * Turns one step of a form definition into Android views by looking up, for each field, a widget
 * factory registered under the field's "type". A single shared instance holds one factory per
 * type, and those same factory instances serve every page and every call. A step is built in field
 * order, and a failure in one field is logged and skipped, so a bad definition costs that field
 * only and never the whole page.
 */
package com.solrivan.jsonwizard.interactors;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.solrivan.jsonwizard.interfaces.CommonListener;
import com.solrivan.jsonwizard.interfaces.FormWidgetFactory;
import com.solrivan.jsonwizard.widgets.BarcodeFactory;
import com.solrivan.jsonwizard.widgets.CheckBoxFactory;
import com.solrivan.jsonwizard.widgets.DatePickerFactory;
import com.solrivan.jsonwizard.widgets.EditTextFactory;
import com.solrivan.jsonwizard.widgets.GeocodeAddressFactory;
import com.solrivan.jsonwizard.widgets.GeocodeFactory;
import com.solrivan.jsonwizard.widgets.ImageCameraFactory;
import com.solrivan.jsonwizard.widgets.ImagePickerFactory;
import com.solrivan.jsonwizard.widgets.LinkButtonFactory;
import com.solrivan.jsonwizard.widgets.RadioButtonFactory;
import com.solrivan.jsonwizard.widgets.SignatureFactory;
import com.solrivan.jsonwizard.widgets.SpinnerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a step's "fields" into views, handing each field to the factory registered for its
 * "type".
 */
public class JsonFormInteractor {

    private static final String TAG = "JsonFormInteractor";
    /**
     * Created eagerly with the class, so every caller gets the same registry.
     */
    private static final JsonFormInteractor INSTANCE = new JsonFormInteractor();
    /**
     * Keyed by the exact "type" string from the form JSON; a type that is not listed here is never
     * shown.
     */
    private final Map<String, FormWidgetFactory> mFactories = new HashMap<>();

    private JsonFormInteractor() {
        mFactories.put("edit_text", new EditTextFactory());
        mFactories.put("check_box", new CheckBoxFactory());
        mFactories.put("radio", new RadioButtonFactory());
        mFactories.put("spinner", new SpinnerFactory());
        mFactories.put("date_picker", new DatePickerFactory());
        mFactories.put("choose_image", new ImagePickerFactory());
        mFactories.put("camera_image", new ImageCameraFactory());
        mFactories.put("scan_barcode", new BarcodeFactory());
        mFactories.put("geocode", new GeocodeFactory());
        mFactories.put("geocode_address", new GeocodeAddressFactory());
        mFactories.put("link_button", new LinkButtonFactory());
        mFactories.put("signature", new SignatureFactory());
    }

    public static JsonFormInteractor getInstance() {
        return INSTANCE;
    }

    /**
     * Views for every field of the step, in order. A field of an unknown type, or one its factory
     * cannot build, is left out and logged; the rest of the step still shows.
     */
    public List<View> fetchFormElements(String stepName, Context context, JSONObject stepDetails, CommonListener listener, JSONObject mappingJson) {
        List<View> views = new ArrayList<>();
        JSONArray fields;
        try {
            // Without a "fields" array the step is an empty page rather than an error.
            fields = stepDetails.getJSONArray("fields");
        } catch (JSONException e) {
            Log.e(TAG, stepName + " has no fields: " + e.getMessage());
            return views;
        }
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.optJSONObject(i);
            // Entries that are not objects give a null type; the map holds no null key, so they
            // fall into the unknown-type branch below.
            String type = field == null ? null : field.optString("type");
            FormWidgetFactory factory = mFactories.get(type);
            if (factory == null) {
                Log.e(TAG, stepName + ": no widget for field type " + type);
                continue;
            }
            try {
                // One field can give several views (for example a label and its options), so all
                // of them are added in the order the factory returns them.
                views.addAll(factory.getViewsFromJson(stepName, context, field, listener, mappingJson));
            } catch (Exception e) {
                Log.e(TAG, stepName + ": field " + field.optString("key") + " not built: " + e.getMessage());
            }
        }
        return views;
    }
}
