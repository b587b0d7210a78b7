// Stand-in for MaterialDesignLibrary's ButtonRectangle (com.github.navasmdc:MaterialDesign, not served):
// a plain rectangular button that shows its android:text.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonRectangle extends Button {
    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
