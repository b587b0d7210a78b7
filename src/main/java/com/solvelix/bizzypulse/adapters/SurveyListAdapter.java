/*
 * Binds survey records held as Gson JsonObjects to process_act_list_item rows, showing SurveyName,
 * Desc and Status. The single TimeStamp value is split into a time column and a date column
 * through CommonUtilities.TimeConvert and DateConvert. Views are recycled through a ViewHolder
 * kept in each row's tag.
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
import com.solvelix.bizzypulse.commonhelper.JsonHelper;
import com.solvelix.bizzypulse.utils.CommonUtilities;

public class SurveyListAdapter extends ArrayAdapter<JsonObject> {

    /**
     * The inflater is static, so each new adapter replaces the one shared by all instances.
     */
    private static LayoutInflater inflater = null;
    private Context ctx;

    public SurveyListAdapter(Context context) {
    	super(context, 0);
        ctx = context;
        inflater = (LayoutInflater)ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static class ViewHolder{
        public TextView Type;
        public TextView Desc;
        public TextView Date;
        public TextView Time;
        public TextView Status;
    }

    @Override
    public View getView(int position, View convertView,
            ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        JsonObject jsonObject = getItem(position);

        // Child views are looked up once per inflated row. A recycled row reuses the cached
        // holder, so every text is set on each call to overwrite the previous record.
        if(convertView==null) {
            vi = inflater.inflate(R.layout.process_act_list_item, null, true);
            holder = new ViewHolder();

            holder.Type = (TextView) vi.findViewById(R.id.Type);
            holder.Desc = (TextView) vi.findViewById(R.id.Desc);
            holder.Date = (TextView) vi.findViewById(R.id.date);
            holder.Time = (TextView) vi.findViewById(R.id.time);
            holder.Status = (TextView) vi.findViewById(R.id.Status);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        holder.Type.setText(JsonHelper.getValueOrNone(jsonObject, "SurveyName"));
        holder.Desc.setText(JsonHelper.getValueOrNone(jsonObject, "Desc"));
        holder.Status.setText(JsonHelper.getValueOrNone(jsonObject, "Status"));
        // The same TimeStamp feeds both the time column, through TimeConvert, and the date column
        // below, through DateConvert.
        holder.Time.setText(CommonUtilities.TimeConvert(JsonHelper.getValueOrNone(jsonObject, "TimeStamp")));
        holder.Date.setText(CommonUtilities.DateConvert(JsonHelper.getValueOrNone(jsonObject, "TimeStamp")));

        return vi;
    }
}
