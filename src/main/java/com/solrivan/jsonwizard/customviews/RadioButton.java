package com.solrivan.jsonwizard.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

/**
 * One option of a radio field. Its tags name the field (R.id.key) and the option
 * (R.id.childKey); the options of a field sit side by side in the page and the page keeps only
 * one of them checked (unCheckAllExcept).
 */
public class RadioButton extends AppCompatRadioButton {

    public RadioButton(Context context) {
        super(context);
    }

    public RadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
