package com.solvelix.bizzypulse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A pick list of types (client types, follow-up types): each row shows the row's "...TypeName"
 * and the drawable named by its "Icon" (the placeholder when there is none). Rows keep the order
 * of the list, so a picked position indexes it.
 */
public class ListwithIconAdapter extends ArrayAdapter<HashMap<String, String>> {

    public ListwithIconAdapter(Context context, ArrayList<HashMap<String, String>> record) {
        super(context, R.layout.list_with_icon_row, record);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.list_with_icon_row, parent, false);
        HashMap<String, String> item = getItem(position);
        String name = "";
        for (String key : item.keySet()) {
            if (key.endsWith("TypeName")) {
                name = item.get(key);
            }
        }
        ((TextView) row.findViewById(R.id.title)).setText(name);
        int icon = CommonUtilities.getId(item.get("Icon") == null ? "" : item.get("Icon").toLowerCase(), R.drawable.class);
        ((ImageView) row.findViewById(R.id.icon)).setImageResource(icon != 0 ? icon : R.drawable.placeholder);
        return row;
    }
}
