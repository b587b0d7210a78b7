/*
 * Binds Gson JsonObject rows to region_row views, showing RegionName, Title and UserStatus, and
 * marks one row by its position. setSelectedItem only stores the position, so the change shows on
 * the next getView. selectedItem starts at 0, so the first row is marked until then.
 */
package com.solvelix.bizzypulse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvelix.bizzypulse.R;

public class RegionAdapter extends ArrayAdapter<JsonObject> {

    /**
     * The inflater is static, so each new adapter replaces the one that all instances share.
     */
    private static LayoutInflater inflater = null;
    private Context ctx;
    private int selectedItem;
    
    public RegionAdapter(Context context) {
    	super(context, 0);
        ctx = context;
        inflater = (LayoutInflater)ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView,
            ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        JsonObject jsonObject = getItem(position);

        // Children are looked up once per inflated row and cached in the tag. Recycled rows reuse
        // the holder.
        if(convertView==null) {
            vi = inflater.inflate(R.layout.region_row, null, true);
            holder = new ViewHolder();
            holder.RegionName = (TextView) vi.findViewById(R.id.textSubRegion);
            holder.RegionTitle = (TextView) vi.findViewById(R.id.textTitle);
            holder.RegionStatus = (TextView) vi.findViewById(R.id.txtStatus);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        // Both branches set the background, because a recycled row may still carry the selected
        // marking from another position. A resource of 0 removes the background.
        if (position==selectedItem) {
        	vi.setBackgroundResource(R.color.transparent);
        } else {
        	vi.setBackgroundResource(0);
        }
                              
        holder.RegionName.setText(jsonObject.get("RegionName").getAsString());
        holder.RegionTitle.setText(jsonObject.get("Title").getAsString());
        
        // UserStatus is optional. Gson's get returns null for a missing member, and the row then
        // shows Unknown.
        if (jsonObject.get("UserStatus")!=null) {
        	holder.RegionStatus.setText(jsonObject.get("UserStatus").getAsString());
        } else {
        	holder.RegionStatus.setText("Unknown");
        }
        
        return vi;
    }
    
    public static class ViewHolder{
        public TextView RegionName;
        public TextView RegionTitle;
        public TextView RegionStatus;
    }

	public void setSelectedItem(int position) {
		selectedItem = position;
	}
}
