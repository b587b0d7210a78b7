// Stand-in for MaterialTabs (it.neokree:MaterialTabs, not served by a Maven registry): a strip of
// equal-width tabs in the primary colour; the selected one is drawn in the accent colour. A click
// reports selected / reselected / unselected to the tabs' listener.
package it.neokree.materialtabs;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MaterialTabHost extends LinearLayout {
    private final List<MaterialTab> tabs = new ArrayList<MaterialTab>();
    private int accentColor = Color.WHITE;
    private int selected = 0;

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public MaterialTab newTab() {
        return new MaterialTab(getContext(), this);
    }

    public void addTab(MaterialTab tab) {
        tab.setPosition(tabs.size());
        tabs.add(tab);
        addView(tab.view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        tab.setActive(tab.getPosition() == selected, accentColor);
    }

    public void setPrimaryColor(int color) {
        setBackgroundColor(color);
    }

    public void setAccentColor(int color) {
        accentColor = color;
        setSelectedNavigationItem(selected);
    }

    public void setSelectedNavigationItem(int position) {
        selected = position;
        for (MaterialTab tab : tabs) {
            tab.setActive(tab.getPosition() == position, accentColor);
        }
    }

    void onTabClicked(MaterialTab tab) {
        int previous = selected;
        setSelectedNavigationItem(tab.getPosition());
        if (tab.listener == null) {
            return;
        }
        if (previous == tab.getPosition()) {
            tab.listener.onTabReselected(tab);
            return;
        }
        if (previous < tabs.size()) {
            tab.listener.onTabUnselected(tabs.get(previous));
        }
        tab.listener.onTabSelected(tab);
    }
}
