/*
 * Shows a client's activity history from string maps, one recycled row per record. Each row's
 * title, description, priority and icon type come from a JSON string under Message, while dates,
 * status and the schedule icon's visibility come straight from the map. The follow-up date is
 * drawn struck through on every row.
 */
package com.solvelix.bizzypulse.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.utils.CommonUtilities;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientActivityListAdapter extends ArrayAdapter<HashMap<String, String>> {

    private Context _ctx;
    /**
     * Static and replaced by each new instance's constructor.
     */
    private static LayoutInflater inflater=null;

    public ClientActivityListAdapter(Context ctx) {
        super(ctx, 0);
        _ctx=ctx;
        inflater = (LayoutInflater)_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static class ViewHolder{

        ImageView imgIcon;
        TextView Activity_Title;
        TextView Activity_Date;
        TextView Activity_Desc;
        TextView Activity_Status;
        TextView Activity_Priority;
        TextView Followup_Date;
        ImageView imgSchedule;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final ViewHolder holder;

        HashMap<String, String> record = getItem(position);

        if(convertView==null) {

            vi = inflater.inflate(R.layout.client_info_activity_rownew, null, true);

            holder = new ViewHolder();
            holder.Activity_Title=(TextView) vi.findViewById(R.id.txtActivityTitle);
            holder.Activity_Date=(TextView) vi.findViewById(R.id.txtActivityDate);
            holder.Activity_Desc=(TextView) vi.findViewById(R.id.txtActivityDesc);
            holder.Activity_Status = (TextView) vi.findViewById(R.id.txtActivityStatus);
            holder.Activity_Priority = (TextView) vi.findViewById(R.id.txtActivityPriority);
            holder.Followup_Date = (TextView) vi.findViewById(R.id.txtFollowupDate);
            holder.imgIcon = (ImageView) vi.findViewById(R.id.imgActivitySymbol);
            holder.imgSchedule = (ImageView) vi.findViewById(R.id.imgSchedule);

            vi.setTag(holder);

        } else {

            holder=(ViewHolder)vi.getTag();
        }

        // The fields stay empty when Message is absent. JSONObject.get throws for a missing key,
        // so parsing stops at the first one: a message with Title and Type but no Desc keeps those
        // two and leaves desc and priority empty.
        String MsgJson = record.get("Message");
        JSONObject jsonObj = null;
        String title="";
        String type="";
        String desc="";
        String priority="";
        if(MsgJson!=null) {
            try {
                jsonObj = new JSONObject(MsgJson);
                title = jsonObj.get("Title").toString();
                type = jsonObj.get("Type").toString();
                desc = jsonObj.get("Desc").toString();
                priority = jsonObj.get("Priority").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        holder.Activity_Title.setText(title);
        // substring(0, 10) keeps the first ten characters, so TimeStamp must be non-null and at
        // least that long or this line throws.
        holder.Activity_Date.setText(CommonUtilities.DateConvert(record.get("TimeStamp").substring(0, 10)));
        holder.Activity_Desc.setText(desc);
        holder.Activity_Status.setText(record.get("Remark"));
        holder.Activity_Priority.setText(priority);
        // Either branch keeps the first ten characters, so LastFollowupDate, when present, needs
        // the same length as TimeStamp.
        if(record.get("LastFollowupDate")!=null) {
            holder.Followup_Date.setText(CommonUtilities.DateConvert(record.get("LastFollowupDate").substring(0, 10)));
        } else {
            holder.Followup_Date.setText(CommonUtilities.DateConvert(record.get("TimeStamp").substring(0, 10)));
        }
        // OR-ing the flag into the current flags is idempotent, so a recycled row is unchanged and
        // every row shows the date struck through.
        holder.Followup_Date.setPaintFlags(holder.Followup_Date.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
        // Lower-casing the Type lets it match a drawable name; with no Message the type is empty.
        holder.imgIcon.setImageResource(CommonUtilities.getId(type.toLowerCase(), R.drawable.class));

        // ActivityType must be non-null here. Only SchFollowUpLog rows show the schedule icon.
        if(!record.get("ActivityType").equals("SchFollowUpLog")) {
            // INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned whether or
            // not it shows; both branches run because rows are recycled.
            holder.imgSchedule.setVisibility(View.INVISIBLE);
        } else {
            holder.imgSchedule.setVisibility(View.VISIBLE);
        }

        return vi;

    }

}
