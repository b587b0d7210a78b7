package com.solrivan.jsonwizard.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.rey.material.widget.Button;
import com.solrivan.jsonwizard.R;
import com.solrivan.jsonwizard.interfaces.CommonListener;
import com.solrivan.jsonwizard.interfaces.FormWidgetFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Builds a link_button: a button carrying the field's "url" in its R.id.url tag; the presenter
 * fetches that URL and opens the link it answers.
 */
public class LinkButtonFactory implements FormWidgetFactory {
    @Override
    public List<View> getViewsFromJson(String stepName, Context context, JSONObject jsonObject, CommonListener listener, JSONObject mappingJson) throws Exception {

        List<View> views = new ArrayList<>(1);
        Button button = new Button(context);
        String text = jsonObject.optString("btn_text");
        button.setText(TextUtils.isEmpty(text) ? jsonObject.optString("label") : text);
        button.setTag(R.id.key, jsonObject.getString("key"));
        button.setTag(R.id.type, jsonObject.getString("type"));
        button.setTag(R.id.url, jsonObject.getString("url"));
        button.setOnClickListener(listener);
        views.add(button);
        return views;
    }
}
