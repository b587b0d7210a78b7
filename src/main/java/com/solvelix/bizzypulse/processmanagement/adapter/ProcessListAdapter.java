/*
 * Shows processes as plain rows of name and description, read from the Name and Desc keys of each
 * Gson JsonObject item via JsonHelper. New rows are inflated from process_list_item and tagged
 * with an AdapterHolder. Recycled rows return that holder from their tag, so view lookups run once
 * per row.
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

public class ProcessListAdapter extends ArrayAdapter<JsonObject> 
{
	
	private final String TAG = "ProcessListAdapter";
    private Context context;
    LayoutInflater localLayoutInflater;
    Resources appResources;
    

    public ProcessListAdapter(Context context) 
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
        
        // The tag cast below relies on every recycled row having come from this branch, since only
        // here is an AdapterHolder attached.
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
        
        adapterHolder.Name.setText(JsonHelper.getValueOrNone(jsonObject, "Name"));
        adapterHolder.Desc.setText(JsonHelper.getValueOrNone(jsonObject, "Desc"));
        // Count is hidden with GONE on every bind, new or recycled, so the row shows no count and
        // reserves no space for it.
        adapterHolder.Count.setVisibility(View.GONE);
        return vi;
    }
    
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
