/*
 * Shows form records, each a Gson JsonObject, as list rows with name, description, created and
 * modified dates, status, stage and a sync icon. Callers fill the adapter through ArrayAdapter's
 * own add methods. getView then inflates a new row or reuses a recycled one, and binds each field
 * by key through JsonHelper. Each inflated row keeps an AdapterHolder in its tag, so a recycled
 * row skips the findViewById lookups.
 */
package com.solvelix.bizzypulse.processmanagement.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.commonhelper.JsonHelper;
import com.solvelix.bizzypulse.utils.CommonUtilities;

public class FormActivityAdapter extends ArrayAdapter<JsonObject>
{
    private final String TAG = "FormActivityAdapter";
    private Context context;
    LayoutInflater localLayoutInflater;
    Resources appResources;

    public FormActivityAdapter(Context context)
    {
        // Resource id 0 is passed because the overridden getView inflates its own layout; the item
        // list starts empty.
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

        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder is stored in the tag. Otherwise the tag is read back, which works only for rows
        // created in this branch.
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

        adapterHolder.Name.setText(JsonHelper.getValueOrNone(jsonObject, "FormName"));
        adapterHolder.Desc.setText(JsonHelper.getValueOrNone(jsonObject, "FormDesc"));
        adapterHolder.CreateDate.setText(CommonUtilities.DateTimeConvert(JsonHelper.getValueOrNone(jsonObject, "CreatedDate")));
        adapterHolder.ModDate.setText(CommonUtilities.DateTimeConvert(JsonHelper.getValueOrNone(jsonObject, "LastModifyDate")));
        adapterHolder.Status.setText(JsonHelper.getValueOrNone(jsonObject, "Status"));
        adapterHolder.Stage.setText(JsonHelper.getValueOrNone(jsonObject, "Stage"));

        // Only the exact string "1" shows the sync icon; any other value, including what is
        // returned for a missing key, hides it. INVISIBLE keeps the icon's space in the row. Both
        // branches must set visibility because a recycled row keeps the state of the item it
        // showed before.
        if (JsonHelper.getValueOrNone(jsonObject, "isSynced").equals("1"))
            adapterHolder.SyncStatus.setVisibility(View.VISIBLE);
        else
            adapterHolder.SyncStatus.setVisibility(View.INVISIBLE);

        return vi;
    }

    private class AdapterHolder
    {
        TextView Name;
        TextView Desc;
        TextView CreateDate;
        TextView ModDate;
        TextView Status;
        TextView Stage;
        ImageView SyncStatus;

        public AdapterHolder(View vi)
        {
            this.Name = (TextView) vi.findViewById(R.id.Name);
            this.Desc = (TextView) vi.findViewById(R.id.Desc);
            this.CreateDate = (TextView) vi.findViewById(R.id.CreateDate);
            this.ModDate = (TextView) vi.findViewById(R.id.modDate);
            this.Status = (TextView) vi.findViewById(R.id.Status);
            this.Stage = (TextView) vi.findViewById(R.id.Stage);
            this.SyncStatus = (ImageView) vi.findViewById(R.id.syncStatus);
        }
    }
}
