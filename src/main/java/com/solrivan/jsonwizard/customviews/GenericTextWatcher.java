package com.solrivan.jsonwizard.customviews;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import com.solrivan.jsonwizard.R;
import com.solrivan.jsonwizard.interfaces.JsonApi;

import org.json.JSONException;

/**
 * Writes a text field's text into the form JSON as its "value" on every change. The field is
 * named by the view's R.id.key tag.
 */
public class GenericTextWatcher implements TextWatcher {

    private static final String TAG = "GenericTextWatcher";
    private final View mView;
    private final String mStepName;

    public GenericTextWatcher(String stepName, View view) {
        mView = view;
        mStepName = stepName;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        JsonApi api = findJsonApi(mView.getContext());
        if (api == null) {
            return;
        }
        try {
            api.writeValue(mStepName, (String) mView.getTag(R.id.key), editable.toString());
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    // AppCompat widgets may wrap the activity context (tinting), so wrappers are unwrapped.
    private static JsonApi findJsonApi(Context context) {
        while (context != null) {
            if (context instanceof JsonApi) {
                return (JsonApi) context;
            }
            context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
        }
        return null;
    }
}
