package com.solrivan.jsonwizard.interfaces;

import android.content.Context;
import android.view.View;

import java.util.List;

import org.json.JSONObject;

public interface FormWidgetFactory {

    /**
     * Builds the views for one field's JSON object. The form's mapping JSON is passed to
     * getMappingValue for prefill and enable state.
     */
    List<View> getViewsFromJson(String stepName, Context context, JSONObject jsonObject, CommonListener listener, JSONObject mappingJson) throws Exception;
}
