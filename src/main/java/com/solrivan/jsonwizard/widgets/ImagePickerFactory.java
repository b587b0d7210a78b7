/*
 * Builds a choose_image field in code as a list of views: the label from FormUtils.addLabel, a
 * picture 200 dp high and a gallery button. It also holds the static helpers the camera field
 * shares. setUpImageView writes the key, type and required-message tags and shows any saved file.
 * showImage records a path in R.id.imagePath and loads the file scaled down. validate reads those
 * two tags back, so a picture must go through setUpImageView and showImage before it is checked.
 */
package com.solrivan.jsonwizard.widgets;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rey.material.widget.Button;
import com.solrivan.jsonwizard.R;
import com.solrivan.jsonwizard.interfaces.CommonListener;
import com.solrivan.jsonwizard.interfaces.FormWidgetFactory;
import com.solrivan.jsonwizard.utils.FormUtils;
import com.solrivan.jsonwizard.utils.ValidationStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Builds a choose_image field: a label, the picture (an ImageView whose R.id.imagePath tag holds
 * the file shown) and a button that opens the gallery.
 */
public class ImagePickerFactory implements FormWidgetFactory {
    @Override
    public List<View> getViewsFromJson(String stepName, Context context, JSONObject jsonObject, CommonListener listener, JSONObject mappingJson) throws Exception {

        List<View> views = new ArrayList<>(3);
        String key = jsonObject.getString("key");
        FormUtils.addLabel(context, jsonObject, views);
        ImageView imageView = new ImageView(context);
        // Converts 200 dp to pixels; at a density of 2.0 the picture is 400 px high.
        int height = (int) (200 * context.getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setUpImageView(imageView, jsonObject);
        views.add(imageView);

        Button button = new Button(context);
        // Without btn_text the button reads "Choose Image".
        button.setText(jsonObject.optString("btn_text", "Choose Image"));
        button.setTag(R.id.key, key);
        button.setTag(R.id.type, jsonObject.getString("type"));
        // A missing "state" counts as true; when it is false both the button and the picture are
        // disabled, which also exempts the picture from validate.
        if (FormUtils.getMappingValue(mappingJson, key, stepName).optBoolean("state", true)) {
            button.setOnClickListener(listener);
        } else {
            button.setEnabled(false);
            imageView.setEnabled(false);
        }
        views.add(button);
        return views;
    }

    /** Tags the picture with its field, its required rule and, when the form has one, its file. */
    static void setUpImageView(ImageView imageView, JSONObject jsonObject) throws Exception {
        imageView.setTag(R.id.key, jsonObject.getString("key"));
        imageView.setTag(R.id.type, jsonObject.getString("type"));
        JSONObject v_required = jsonObject.optJSONObject("v_required");
        // Only a "value" equal to "true" in any case marks the field required. The err text
        // becomes the tag; a missing err stores an empty string, which still marks it required
        // because the tag is non-null.
        if (v_required != null && Boolean.TRUE.toString().equalsIgnoreCase(v_required.optString("value"))) {
            imageView.setTag(R.id.v_required, v_required.optString("err"));
        }
        // optString yields an empty string when "value" is absent, so nothing is loaded then.
        String path = jsonObject.optString("value");
        if (!TextUtils.isEmpty(path)) {
            showImage(imageView, path);
        }
    }

    /** Shows the picture scaled down to about 512 px and keeps its path in the R.id.imagePath tag. */
    public static void showImage(ImageView imageView, String path) {
        // The path is tagged before the existence check, so a path to a missing file still counts
        // as chosen for validate while the picture stays blank.
        imageView.setTag(R.id.imagePath, path);
        if (!new File(path).exists()) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the width and height into options, without building a bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample factor while the longer side divided by twice the factor is still at
        // least 512. For a 3000 px side: 1500 gives 2, 750 gives 4, then 375 stops, so the picture
        // decodes at 750 px.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= 512) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
    }

    /** A required picture (its R.id.v_required tag holds the message) is valid once a file is chosen. */
    public static ValidationStatus validate(ImageView imageView) {
        Object error = imageView.getTag(R.id.v_required);
        Object path = imageView.getTag(R.id.imagePath);
        // Fails only when all three hold: required, enabled, and no non-empty string path. A
        // disabled picture always passes.
        if (error != null && imageView.isEnabled() && !(path instanceof String && ((String) path).length() > 0)) {
            return new ValidationStatus(false, (String) error);
        }
        return new ValidationStatus(true, null);
    }
}
