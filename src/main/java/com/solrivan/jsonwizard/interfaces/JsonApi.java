/*
 * Form-state contract the host Context implements. Widget code casts its Context to this type to
 * read and write field values by step and key, register media files, show or hide a loading
 * spinner, and query mapping JSON, connectivity and location.
 */
package com.solrivan.jsonwizard.interfaces;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonApi {

    void writeValue(String stepName, String key, String value) throws JSONException;

    void writeValue(String stepName, String key, JSONObject value) throws JSONException;

    void writeValue(String stepName, String parentKey, String childObjectKey, String childKey, String value) throws JSONException;

    JSONObject getStep(String stepName) ;

    String currentJsonState();

    String currentMediaJson();

    String getValue(String stepName,String key) throws JSONException;

    void AddMedia(String reference, String path, String type) throws JSONException;

    String getCount() ;

    void showLoadingSpinner();

    void hideLoadingSpinner();

    JSONObject getMappingJson();

    Boolean IsApiConnected();

    Location GetLocation();
}
