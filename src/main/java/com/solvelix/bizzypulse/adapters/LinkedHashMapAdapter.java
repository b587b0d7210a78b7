/*
 * Lets a spinner show a map's values while the selected item still carries its key. The items are
 * the map's entries, copied into a list in the map's order, and both the closed and the drop-down
 * views replace the default text with the entry's value.
 */
package com.solvelix.bizzypulse.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A spinner over an ordered map: each item is an entry (key = id, value = text shown), in the
 * map's order.
 */
public class LinkedHashMapAdapter<K, V> extends ArrayAdapter<Map.Entry<K, V>> {

    public LinkedHashMapAdapter(Context context, int resource, LinkedHashMap<K, V> data) {
        super(context, resource, new ArrayList<Map.Entry<K, V>>(data.entrySet()));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return text(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return text(super.getDropDownView(position, convertView, parent), position);
    }

    private View text(View view, int position) {
        ((TextView) view).setText(String.valueOf(getItem(position).getValue()));
        return view;
    }
}
