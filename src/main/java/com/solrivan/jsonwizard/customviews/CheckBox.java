package com.solrivan.jsonwizard.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/**
 * One option of a check_box field. Its tags name the field (R.id.key) and the option
 * (R.id.childKey), so the presenter can write "true"/"false" into that option's value.
 */
public class CheckBox extends AppCompatCheckBox {

    public CheckBox(Context context) {
        super(context);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
