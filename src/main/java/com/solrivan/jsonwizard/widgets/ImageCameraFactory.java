/*
 * Builds the camera_image field by inflating item_camera_image and taking its label, picture and
 * button by child position. It hands the picture to ImagePickerFactory for its tags, required rule
 * and any saved file, and delegates validation there too. The root and the button both carry the
 * field's key and type tags. The mapping's "state" decides whether the button gets the listener or
 * is switched off.
 */
package com.solrivan.jsonwizard.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rey.material.widget.Button;
import com.solrivan.jsonwizard.R;
import com.solrivan.jsonwizard.interfaces.CommonListener;
import com.solrivan.jsonwizard.interfaces.FormWidgetFactory;
import com.solrivan.jsonwizard.utils.FormUtils;
import com.solrivan.jsonwizard.utils.ValidationStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Builds a camera_image field from item_camera_image: the label at 0, the picture at 1 (the
 * presenter reads it there) and the button that opens the camera at 2.
 */
public class ImageCameraFactory implements FormWidgetFactory {
    @Override
    public List<View> getViewsFromJson(String stepName, Context context, JSONObject jsonObject, CommonListener listener, JSONObject mappingJson) throws Exception {

        List<View> views = new ArrayList<>(1);
        LinearLayout camera = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_camera_image, null);
        camera.setTag(R.id.key, jsonObject.getString("key"));
        camera.setTag(R.id.type, jsonObject.getString("type"));
        TextView label = (TextView) camera.getChildAt(0);
        ImageView imageView = (ImageView) camera.getChildAt(1);
        Button button = (Button) camera.getChildAt(2);
        if (!TextUtils.isEmpty(jsonObject.optString("label"))) {
            label.setText(jsonObject.getString("label"));
        }
        if (!TextUtils.isEmpty(jsonObject.optString("btn_text"))) {
            button.setText(jsonObject.getString("btn_text"));
        }
        // Shares the picker's setup, so a camera picture carries the same R.id.v_required and
        // R.id.imagePath tags that validate reads; a "value" path is shown at once if that file
        // exists.
        ImagePickerFactory.setUpImageView(imageView, jsonObject);
        button.setTag(R.id.key, jsonObject.getString("key"));
        button.setTag(R.id.type, jsonObject.getString("type"));
        // A mapping entry without "state" counts as true. When it is false the picture is disabled
        // as well, and validate passes a disabled picture even if it is required.
        if (FormUtils.getMappingValue(mappingJson, jsonObject.getString("key"), stepName).optBoolean("state", true)) {
            button.setOnClickListener(listener);
        } else {
            button.setEnabled(false);
            imageView.setEnabled(false);
        }
        views.add(camera);
        return views;
    }

    /** A required photo is valid once one has been taken. */
    public static ValidationStatus validate(ImageView imageView) {
        // Same rule as the picker: it fails only while the picture is enabled, required and its
        // R.id.imagePath tag is not a non-empty string.
        return ImagePickerFactory.validate(imageView);
    }
}
