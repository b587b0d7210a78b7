/*
 * Shows one step of the form as a page and acts as the view half of its presenter. The form JSON
 * itself stays in the hosting activity, reached through JsonApi; the fragment forwards the
 * presenter's reads and writes to it and logs any JSONException instead of passing it on. When the
 * view is created, a new presenter is attached and builds the page's widgets; widget events reach
 * that presenter through one shared CommonListener. Results from camera, picker or location
 * lookups come back keyed by a field key, and the matching widget is found by a depth-first search
 * of the page's tagged views.
 */
package com.solrivan.jsonwizard.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.Spinner;
import com.solrivan.jsonwizard.R;
import com.solrivan.jsonwizard.activities.JsonFormActivity;
import com.solrivan.jsonwizard.constants.JsonFormConstants;
import com.solrivan.jsonwizard.customviews.RadioButton;
import com.solrivan.jsonwizard.interfaces.CommonListener;
import com.solrivan.jsonwizard.interfaces.JsonApi;
import com.solrivan.jsonwizard.presenters.JsonFormFragmentPresenter;
import com.solrivan.jsonwizard.utils.ValidationStatus;
import com.solrivan.jsonwizard.views.JsonFormFragmentView;
import com.solrivan.jsonwizard.viewstates.JsonFormFragmentViewState;
import com.solrivan.jsonwizard.widgets.ImagePickerFactory;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the form: the widgets of one step ("step1", "step2", ...) in a scrolling column.
 * The form JSON lives in the hosting activity (JsonApi); the presenter builds and reads the page.
 */
public class JsonFormFragment extends Fragment implements JsonFormFragmentView<JsonFormFragmentViewState> {

    private static final String TAG = "JsonFormFragment";
    /**
     * Created anew in each onViewCreated and detached in onDestroyView, so it only ever serves the
     * current view tree.
     */
    private JsonFormFragmentPresenter mPresenter;
    /**
     * The hosting activity, cast in onAttach; every form read and write goes through it.
     */
    private JsonApi mJsonApi;
    /**
     * Root column of the page; widget lookups, validation and disabling all start from here.
     */
    private LinearLayout mMainView;

    /**
     * Every widget on the page shares this one listener, which sends its events to the presenter
     * that is current when the event fires.
     */
    private final CommonListener mCommonListener = new CommonListener() {
        @Override
        public void onClick(View v) {
            mPresenter.onClick(v);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mPresenter.onCheckedChanged(buttonView, isChecked);
        }

        @Override
        public void onItemSelected(Spinner parent, View view, int position, long id) {
            mPresenter.onItemSelected(parent, view, position, id);
        }

        @Override
        public void onStartSigning() {
            // Starting a signature only hides the keyboard so it does not cover the pad; the
            // presenter hears only about the finished or cleared signature.
            hideKeyBoard();
        }

        @Override
        public void onSigned() {
            mPresenter.onSigned();
        }

        @Override
        public void onClear() {
            mPresenter.onClear();
        }
    };

    /**
     * The step name goes into the fragment arguments rather than a field, so it is still there
     * when the system re-creates the fragment.
     */
    public static JsonFormFragment getFormFragment(String stepName) {
        JsonFormFragment fragment = new JsonFormFragment();
        Bundle bundle = new Bundle();
        bundle.putString("stepName", stepName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement JsonApi; any other activity fails here with a
        // ClassCastException.
        mJsonApi = (JsonApi) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_json_form, container, false);
        mMainView = (LinearLayout) rootView.findViewById(R.id.main_layout);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPresenter = new JsonFormFragmentPresenter();
        // Attaching before building matters, because addFormElements calls back into this view for
        // the step, the mapping and the listener.
        mPresenter.attachView(this);
        mPresenter.addFormElements();
        // The pager may create pages that are not shown yet, and only the visible page may set up
        // the shared toolbar.
        if (getUserVisibleHint()) {
            mPresenter.setUpToolBar();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager calls this before the page has a view, too; onViewCreated covers that case.
        if (isVisibleToUser && mPresenter != null && mPresenter.isViewAttached()) {
            mPresenter.setUpToolBar();
        }
    }

    @Override
    public void onDestroyView() {
        mPresenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera, image and barcode results arrive here because the presenter starts those screens
        // through this fragment's startActivityForResult.
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    /** Writes the page's values and checks them; the first failure is toasted. */
    public boolean GetValidationStatus() {
        // Values are written into the form JSON before they are checked, so they are saved even
        // when validation fails.
        ValidationStatus status = mPresenter.writeValuesAndValidate(mMainView);
        if (!status.isValid()) {
            Toast.makeText(getContext(), status.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
        return status.isValid();
    }

    /** Save: finishes the form with its values when this page validates. */
    public void BackKeyDown() {
        // Validation and finishing are left to the presenter; if the page fails to validate, the
        // form stays open.
        mPresenter.onSaveClick(mMainView);
    }

    @Override
    public void addFormElements(List<View> views, JSONObject stepState) {
        // stepState comes from the mapping's initmap: a note for this step, and state false when
        // the step does not apply.
        if (stepState.has("value")) {
            // The note is added before the widgets, so it is always first on the page.
            TextView note = new TextView(getContext());
            note.setText(stepState.optString("value"));
            mMainView.addView(note);
        }
        for (View view : views) {
            mMainView.addView(view);
        }
        // Disabling runs after every view is added, so the whole tree, the note included, is
        // covered. For example, a step state of {"state":false} locks the page even when the form
        // is not read-only.
        if (JsonFormConstants.IsReadOnly || !stepState.optBoolean("state", true)) {
            setEnabled(mMainView, false);
        }
    }

    private static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        // The walk does not go inside a Spinner, which is itself a ViewGroup; disabling the
        // Spinner alone is enough to block it.
        if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    @Override
    public CommonListener getCommonListener() {
        return mCommonListener;
    }

    @Override
    public JSONObject getStep(String stepName) {
        return mJsonApi.getStep(stepName);
    }

    @Override
    public JSONObject getMappingJson() {
        return mJsonApi.getMappingJson();
    }

    @Override
    public void writeValue(String stepName, String key, String value) {
        try {
            // A failed write is only logged, so the widget keeps what it shows even if the JSON
            // did not take the value.
            mJsonApi.writeValue(stepName, key, value);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void writeValue(String stepName, String key, JSONObject value) {
        try {
            mJsonApi.writeValue(stepName, key, value);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void writeValue(String stepName, String parentKey, String childObjectKey, String childKey, String value) {
        try {
            mJsonApi.writeValue(stepName, parentKey, childObjectKey, childKey, value);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void AddMedia(String reference, String path, String type) {
        try {
            mJsonApi.AddMedia(reference, path, type);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public String getCurrentJsonState() {
        return mJsonApi.currentJsonState();
    }

    @Override
    public String getCurrentMediaJson() {
        return mJsonApi.currentMediaJson();
    }

    @Override
    public void finishWithResult(Intent returnIntent) {
        // The result is always RESULT_OK; the presenter fills the intent with the form data before
        // calling this.
        getActivity().setResult(Activity.RESULT_OK, returnIntent);
        getActivity().finish();
    }

    /** The first view of the page (searched depth first) of the given class tagged with the key. */
    private <T extends View> T findByKey(ViewGroup group, Class<T> cls, String key) {
        // Each child is tested before its own children, so a matching container wins over a match
        // nested inside it; null means no view on the page carries the key.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (cls.isInstance(child) && key.equals(child.getTag(R.id.key))) {
                return cls.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = findByKey((ViewGroup) child, cls, key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void updateRelevantImageView(String imagePath, String currentKey) {
        ImageView imageView = findByKey(mMainView, ImageView.class, currentKey);
        if (imageView != null) {
            ImagePickerFactory.showImage(imageView, imagePath);
        }
    }

    @Override
    public void updateRelevantTextView(String text, String currentKey) {
        EditText editText = findByKey(mMainView, EditText.class, currentKey);
        if (editText != null) {
            editText.setText(text);
        }
    }

    // Location fields hold the lat/long box at child 1 and the address box at child 2.
    private EditText locationBox(String key, int index) {
        LinearLayout field = findByKey(mMainView, LinearLayout.class, key);
        // This relies on the location field's layout; a field built any other way would fail this
        // cast.
        return field == null ? null : (EditText) field.getChildAt(index);
    }

    @Override
    public void displayAddressOutput(String address, Location location, String currentKey) {
        // The coordinates are written before the address, so the lat/long box is filled even when
        // the address box is not found.
        displayLocationOutput(location, currentKey);
        EditText addressBox = locationBox(currentKey, 2);
        if (addressBox != null) {
            addressBox.setText(address);
        }
    }

    @Override
    public void displayLocationOutput(Location location, String currentKey) {
        EditText latLong = locationBox(currentKey, 1);
        if (latLong != null && location != null) {
            // For example, latitude 1.5, longitude 2.0 and accuracy 10.0 show as
            // "lat:1.5,long:2.0,acc:10.0".
            latLong.setText("lat:" + location.getLatitude() + ",long:" + location.getLongitude() + ",acc:" + location.getAccuracy());
        }
    }

    @Override
    public void unCheckAllExcept(String parentKey, String childKey) {
        // Only direct children of the column are checked, which works because a radio field's
        // buttons are added straight into the page.
        for (int i = 0; i < mMainView.getChildCount(); i++) {
            View child = mMainView.getChildAt(i);
            if (child instanceof RadioButton && parentKey.equals(child.getTag(R.id.key))
                    && !childKey.equals(child.getTag(R.id.childKey))) {
                ((RadioButton) child).setChecked(false);
            }
        }
    }

    @Override
    public void FillMappedFields(String stepName, String mapJson, boolean checked) {
        try {
            JSONObject map = new JSONObject(mapJson);
            Iterator<String> targets = map.keys();
            while (targets.hasNext()) {
                String target = targets.next();
                // For example, with mapJson {"ship_addr":"bill_addr"}, checking copies bill_addr's
                // current value into ship_addr and unchecking sets ship_addr to "".
                String value = checked ? mJsonApi.getValue(stepName, map.getString(target)) : "";
                EditText editText = findByKey(mMainView, EditText.class, target);
                if (editText != null) {
                    editText.setText(value);
                }
                // This write happens even when no text box has the target key, so the JSON is
                // updated for targets without a box on this page; if the JSON is malformed,
                // targets already handled stay changed.
                mJsonApi.writeValue(stepName, target, value);
            }
        } catch (JSONException e) {
            Log.e(TAG, "mapJson " + mapJson + ": " + e.getMessage());
        }
    }

    @Override
    public Location GetLocation() {
        return mJsonApi.GetLocation();
    }

    @Override
    public Boolean IsApiConnected() {
        return mJsonApi.IsApiConnected();
    }

    @Override
    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any window token of the page will do; the root column's token is used so the call does
        // not depend on which view has focus.
        imm.hideSoftInputFromWindow(mMainView.getWindowToken(), 0);
    }

    @Override
    public void setActionBarTitle(String title) {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public void setToolbarTitleColor(int colorId) {
        ((JsonFormActivity) getActivity()).getToolbar().setTitleTextColor(getResources().getColor(colorId));
    }

    @Override
    public void backClick() {
        getActivity().onBackPressed();
    }
}
