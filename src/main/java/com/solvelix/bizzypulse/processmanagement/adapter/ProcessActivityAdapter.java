/*
 * Renders process records, each a Gson JsonObject, into rows of the process_act_list_item layout
 * with name, description, created and modified dates, status and stage. getView reuses a recycled
 * row through the AdapterHolder kept in its tag, or inflates a new one. It then fills each field
 * from the item by key via JsonHelper. Items are read with getItem, so they enter through
 * ArrayAdapter's add methods.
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
import com.solvelix.bizzypulse.utils.CommonUtilities;

public class ProcessActivityAdapter extends ArrayAdapter<JsonObject>
{
    private final String TAG = "ProcessActivityAdapter";
    private Context context;
    LayoutInflater localLayoutInflater;
    Resources appResources;

    public ProcessActivityAdapter(Context context)
    {
        // Passing 0 as the resource works because the overridden getView inflates the layout
        // itself.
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
            vi = localLayoutInflater.inflate(R.layout.process_act_list_item, null);
            adapterHolder = new AdapterHolder(vi);
            vi.setTag(adapterHolder);
        }
        else
        {
            adapterHolder = (AdapterHolder) vi.getTag();
        }

        // Name and description come from the keys Name and Desc. The two dates are run through
        // CommonUtilities.DateTimeConvert before they are shown.
        adapterHolder.Name.setText(JsonHelper.getValueOrNone(jsonObject, "Name"));
        adapterHolder.Desc.setText(JsonHelper.getValueOrNone(jsonObject, "Desc"));
        adapterHolder.CreateDate.setText(CommonUtilities.DateTimeConvert(JsonHelper.getValueOrNone(jsonObject, "CreatedDate")));
        adapterHolder.ModDate.setText(CommonUtilities.DateTimeConvert(JsonHelper.getValueOrNone(jsonObject, "LastModifyDate")));
        adapterHolder.Status.setText(JsonHelper.getValueOrNone(jsonObject, "Status"));
        adapterHolder.Stage.setText(JsonHelper.getValueOrNone(jsonObject, "Stage"));
        return vi;
    }

    /**
     * Caches six of the row's views. The layout's sync icon is not looked up here, so this adapter
     * leaves it as the layout defines it.
     */
    private class AdapterHolder
    {
        TextView Name;
        TextView Desc;
        TextView CreateDate;
        TextView ModDate;
        TextView Status;
        TextView Stage;

        public AdapterHolder(View vi)
        {
            this.Name = (TextView) vi.findViewById(R.id.Name);
            this.Desc = (TextView) vi.findViewById(R.id.Desc);
            this.CreateDate = (TextView) vi.findViewById(R.id.CreateDate);
            this.ModDate = (TextView) vi.findViewById(R.id.modDate);
            this.Status = (TextView) vi.findViewById(R.id.Status);
            this.Stage = (TextView) vi.findViewById(R.id.Stage);
        }
    }
}
