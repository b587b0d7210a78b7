/*
 * Builds a signature field by inflating item_signature, tagging the root with the field's key and
 * type, and filling the label at child 0 when one is given. It attaches a GenericSignedListener to
 * the SignaturePad nested in the FrameLayout at child 1. No mapping state is read and no click
 * listener is set, so the pad's callbacks are the field's only link back to the form.
 */
package com.solrivan.jsonwizard.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.solrivan.jsonwizard.R;
import com.solrivan.jsonwizard.customviews.GenericSignedListener;
import com.solrivan.jsonwizard.interfaces.CommonListener;
import com.solrivan.jsonwizard.interfaces.FormWidgetFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Builds a signature field from item_signature (label, pad, clear and save buttons, in the
 * positions GenericSignedListener reads). Saving writes the picture's path as the value.
 */
public class SignatureFactory implements FormWidgetFactory {
    @Override
    public List<View> getViewsFromJson(String stepName, Context context, JSONObject jsonObject, CommonListener listener, JSONObject mappingJson) throws Exception {

        List<View> views = new ArrayList<>(1);
        LinearLayout signature = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_signature, null);
        signature.setTag(R.id.key, jsonObject.getString("key"));
        signature.setTag(R.id.type, jsonObject.getString("type"));
        if (!TextUtils.isEmpty(jsonObject.optString("label"))) {
            ((TextView) signature.getChildAt(0)).setText(jsonObject.getString("label"));
        }
        // Child 1 must be a FrameLayout whose first child is the pad; any other layout order
        // throws a ClassCastException here.
        SignaturePad pad = (SignaturePad) ((FrameLayout) signature.getChildAt(1)).getChildAt(0);
        // The listener gets the whole root rather than the pad, so it can reach the buttons by
        // position and the key and type tags set above.
        pad.setOnSignedListener(new GenericSignedListener(stepName, signature));
        views.add(signature);
        return views;
    }
}
