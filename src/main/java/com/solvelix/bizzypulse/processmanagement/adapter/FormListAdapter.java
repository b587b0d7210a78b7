/*
 * Lists forms from Gson JsonObject items, showing only a name and description per row in the
 * process_list_item layout. getView inflates a row when none is recycled, caches its views in an
 * AdapterHolder set as the row's tag, and binds the FormName and FormDesc keys through JsonHelper.
 */
package com.solvelix.bizzypulse.processmanagement.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.commonhelper.JsonHelper;

public class FormListAdapter extends ArrayAdapter<JsonObject>
{
    private final String TAG = "FormListAdapter";
    private Context context;
    LayoutInflater localLayoutInflater;
    Resources appResources;

    public FormListAdapter(Context context)
    {
        super(context, 0);
        this.context = context;
        appResources = getContext().getResources();
        localLayoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView)
    {
        final JsonObject jsonObject = getItem(position);

        AdapterHolder adapterHolder;
        View vi = convertView;

        if (vi == null)
        {
            vi = localLayoutInflater.inflate(R.layout.process_list_item, null);
            adapterHolder = new AdapterHolder(vi);
            vi.setTag(adapterHolder);
        }
        else
        {
            adapterHolder = (AdapterHolder) vi.getTag();
        }

        adapterHolder.Name.setText(JsonHelper.getValueOrNone(jsonObject, "FormName"));
        adapterHolder.Desc.setText(JsonHelper.getValueOrNone(jsonObject, "FormDesc"));
        // The count view in the row layout is collapsed with GONE on every bind, so it takes no
        // space whether the row is new or recycled.
        adapterHolder.Count.setVisibility(View.GONE);
        return vi;
    }

    /**
     * Holds the three views looked up once per inflated row; it is stored in the row tag and read
     * back for recycled rows.
     */
    private class AdapterHolder
    {
        TextView Name;
        TextView Desc;
        TextView Count;

        public AdapterHolder(View vi)
        {
            this.Name = (TextView) vi.findViewById(R.id.Name);
            this.Desc = (TextView) vi.findViewById(R.id.Desc);
            this.Count = (TextView) vi.findViewById(R.id.txtCount);
        }
    }
}
