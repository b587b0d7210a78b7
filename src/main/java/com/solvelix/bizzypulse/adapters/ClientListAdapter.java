/*
 * Shows a list of client records held as string maps, one recycled row per record with name,
 * address, client type, follow-up date and follow-up type. Rows are built once and their views
 * cached in a ViewHolder tag, then every call refills all five fields so a recycled row shows
 * nothing of the previous record.
 */
package com.solvelix.bizzypulse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.utils.CommonUtilities;

import java.util.HashMap;

public class ClientListAdapter extends ArrayAdapter<HashMap<String, String>> {

    /**
     * Static, so it is shared by all instances and reset by each constructor.
     */
    private static LayoutInflater inflater=null;
    private Context ctx;

    public ClientListAdapter(Context context) {
        super(context,0);
        ctx = context;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static class ViewHolder{

        public TextView cname;
        public TextView location;
        public TextView type;
        public TextView curr_followup;
        public TextView curr_followup_type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        HashMap<String, String> record = getItem(position);

        if(convertView==null) {

            // With a null root, LayoutInflater ignores the attach flag and returns the inflated
            // row itself.
            vi = inflater.inflate(R.layout.client_list_row, null, true);
            holder = new ViewHolder();
            holder.cname = (TextView) vi.findViewById(R.id.custname);
            holder.location = (TextView) vi.findViewById(R.id.cust_loc);
            holder.type = (TextView) vi.findViewById(R.id.cust_type);
            holder.curr_followup = (TextView) vi.findViewById(R.id.current_followup);
            holder.curr_followup_type = (TextView) vi.findViewById(R.id.current_followup_type);
            vi.setTag(holder);

        } else {

            holder=(ViewHolder)vi.getTag();
        }

        holder.cname.setText(record.get("ClientName"));
        holder.location.setText(record.get("Address"));
        holder.type.setText(record.get("ClientTypeName"));
        // Only the follow-up date is passed through DateConvert; the other fields are shown as
        // stored.
        holder.curr_followup.setText(CommonUtilities.DateConvert(record.get("FollowupDate")));
        holder.curr_followup_type.setText(record.get("FollowupTypeName"));

        return vi;
    }
}
