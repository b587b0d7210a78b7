package com.solrivan.jsonwizard.views;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.solrivan.jsonwizard.interfaces.CommonListener;
import com.solrivan.jsonwizard.viewstates.JsonFormFragmentViewState;

import java.util.List;

import org.json.JSONObject;

/**
 * What the presenter needs from a form page: the form state (through the hosting JsonApi), the
 * page's widgets, and the fragment calls to start other screens.
 */
public interface JsonFormFragmentView<VS extends JsonFormFragmentViewState> {

    Bundle getArguments();

    Context getContext();

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);

    /** Adds the widgets; stepState may carry "value" (a note to show) and "state" (false locks the page). */
    void addFormElements(List<View> views, JSONObject stepState);

    CommonListener getCommonListener();

    JSONObject getStep(String stepName);

    JSONObject getMappingJson();

    void writeValue(String stepName, String key, String value);

    void writeValue(String stepName, String key, JSONObject value);

    void writeValue(String stepName, String parentKey, String childObjectKey, String childKey, String value);

    void AddMedia(String reference, String path, String type);

    String getCurrentJsonState();

    String getCurrentMediaJson();

    void finishWithResult(Intent returnIntent);

    void updateRelevantImageView(String imagePath, String currentKey);

    void updateRelevantTextView(String text, String currentKey);

    void displayAddressOutput(String address, Location location, String currentKey);

    void displayLocationOutput(Location location, String currentKey);

    void unCheckAllExcept(String parentKey, String childKey);

    /** Fills (checked) or clears (unchecked) the fields named in a check box option's mapJson. */
    void FillMappedFields(String stepName, String mapJson, boolean checked);

    Location GetLocation();

    Boolean IsApiConnected();

    void hideKeyBoard();

    void setActionBarTitle(String title);

    void setToolbarTitleColor(int colorId);

    void backClick();
}
