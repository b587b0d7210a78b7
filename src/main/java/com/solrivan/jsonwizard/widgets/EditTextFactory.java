package com.solrivan.jsonwizard.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.solrivan.jsonwizard.R;
import com.solrivan.jsonwizard.customviews.GenericTextWatcher;
import com.solrivan.jsonwizard.interfaces.CommonListener;
import com.solrivan.jsonwizard.interfaces.FormWidgetFactory;
import com.solrivan.jsonwizard.interfaces.JsonApi;
import com.solrivan.jsonwizard.utils.FormUtils;
import com.solrivan.jsonwizard.utils.ValidationStatus;
import com.solrivan.jsonwizard.validators.edittext.RequiredValidator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Builds a text field (MaterialEditText) with the field's hint as its floating label. Every change
 * is written into the form JSON; v_required {"value":"true","err":...} adds a RequiredValidator.
 */
public class EditTextFactory implements FormWidgetFactory {
    @Override
    public List<View> getViewsFromJson(String stepName, Context context, JSONObject jsonObject, CommonListener listener, JSONObject mappingJson) throws Exception {

        List<View> views = new ArrayList<>(1);
        MaterialEditText editText = new MaterialEditText(context);
        String key = jsonObject.getString("key");
        editText.setTag(R.id.key, key);
        editText.setTag(R.id.type, jsonObject.getString("type"));
        editText.setHint(jsonObject.optString("hint", jsonObject.optString("label")));
        editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);

        JSONObject v_required = jsonObject.optJSONObject("v_required");
        if (v_required != null && Boolean.TRUE.toString().equalsIgnoreCase(v_required.optString("value"))) {
            editText.addValidator(new RequiredValidator(v_required.getString("err")));
        }
        // As in the other factories: the form's own value wins, a mapped value fills an empty
        // field and is written back, and a mapping "state" of false locks the field.
        JSONObject val = FormUtils.getMappingValue(mappingJson, key, stepName);
        if (!TextUtils.isEmpty(jsonObject.optString("value"))) {
            editText.setText(jsonObject.optString("value"));
        } else {
            String pre = val.optString("value", "");
            if (!pre.equals("")) {
                editText.setText(pre);
                ((JsonApi) context).writeValue(stepName, key, pre);
            }
        }
        editText.setEnabled(val.optBoolean("state", true));
        editText.addTextChangedListener(new GenericTextWatcher(stepName, editText));
        views.add(editText);
        return views;
    }

    /**
     * Runs the field's validators; the first failure gives its message. A disabled field cannot
     * be filled in, so it is not held to them.
     */
    public static ValidationStatus validate(MaterialEditText editText) {
        if (!editText.isEnabled() || editText.validate()) {
            return new ValidationStatus(true, null);
        }
        return new ValidationStatus(false, String.valueOf(editText.getError()));
    }
}
