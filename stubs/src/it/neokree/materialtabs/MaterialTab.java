// Stand-in for MaterialTabs (it.neokree:MaterialTabs, not served): one tab of a MaterialTabHost,
// a text view that reports clicks to its host.
package it.neokree.materialtabs;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class MaterialTab {
    final TextView view;
    MaterialTabListener listener;
    private int position;

    MaterialTab(Context context, final MaterialTabHost host) {
        view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(24, 24, 24, 24);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.onTabClicked(MaterialTab.this);
            }
        });
    }

    /**
     * Tabs here can show text only, while the library's tabs can also carry icons.
     */
    public MaterialTab setText(CharSequence text) {
        view.setText(text);
        return this;
    }

    public MaterialTab setTabListener(MaterialTabListener listener) {
        this.listener = listener;
        return this;
    }

    public int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    void setActive(boolean active, int accentColor) {
        view.setTextColor(active ? accentColor : (accentColor & 0x00FFFFFF) | 0xA0000000);
        view.setTypeface(null, active ? Typeface.BOLD : Typeface.NORMAL);
    }
}
