/*
 * Shows a list of JSON records, filling one recycled row per item with title, client name,
 * follow-up date and icon. The constructor fixes today's date at midnight, and getView converts
 * each follow-up date through CommonUtilities.DateConvert before IsLate compares it with that
 * stored date to label the row Late or Today. The stored date is the day the adapter was built, so
 * an adapter kept past midnight keeps using the earlier day.
 */
package com.solvelix.bizzypulse.adapters;

import android.content.Context;
import android.graphics.Color;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlertsListAdapter extends ArrayAdapter<JsonObject>{

    /**
     * Static, so every instance shares it and each constructor overwrites it with an inflater from
     * its own context.
     */
    private static LayoutInflater inflater = null;
    private Context ctx;
    private Date CurrDate;
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Must match the form DateConvert returns; Locale.ENGLISH keeps month abbreviations parseable
     * whatever the device language.
     */
    SimpleDateFormat formatter2 = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

    public AlertsListAdapter(Context context) {
        super(context,0);
        ctx = context;
        // Formatting today to yyyy-MM-dd and parsing it back drops the time of day, leaving
        // midnight so that a follow-up dated today does not count as late.
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String dstr = formatter1.format(new Date());
        try {
            CurrDate = formatter.parse(dstr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static class ViewHolder {

        public TextView ClientName;
        public TextView Date;
        public TextView SchTitle;
        public TextView DateRemark;
        public ImageView imageView;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        JsonObject jsonObject = getItem(position);

        // A fresh row is inflated and its views found once, then cached in the tag so recycled
        // rows skip findViewById.
        if (convertView == null) {

            vi = inflater.inflate(R.layout.drawer_list_item, null, true);
            holder = new ViewHolder();
            holder.ClientName = (TextView) vi.findViewById(R.id.txtclientname);
            holder.SchTitle = (TextView) vi.findViewById(R.id.title);
            holder.Date = (TextView) vi.findViewById(R.id.date);
            holder.DateRemark = (TextView) vi.findViewById(R.id.remark);
            holder.imageView = (ImageView) vi.findViewById(R.id.icon);
            vi.setTag(holder);

        } else {
            holder = (ViewHolder) vi.getTag();
        }

        holder.SchTitle.setText(JsonHelper.getValueOrNone(jsonObject, "Title"));
        holder.ClientName.setText(JsonHelper.getValueOrNone(jsonObject, "ClientName"));
        String DateString=CommonUtilities.DateConvert(JsonHelper.getValueOrNone(jsonObject, "FollowupDate"));
        holder.Date.setText(DateString);
        // Both branches set text and colour because a recycled row keeps the previous item's
        // values.
        if(IsLate(DateString)) {
            holder.DateRemark.setText("Late");
            holder.DateRemark.setTextColor(ctx.getResources().getColor(R.color.hdrnew2));
        } else {
            holder.DateRemark.setText("Today");
            holder.DateRemark.setTextColor(Color.MAGENTA);
        }

        // An Icon of NA falls back to the placeholder; any other value is resolved to a drawable
        // id by name.
        if(!(JsonHelper.getValueOrNone(jsonObject, "Icon").equals("NA"))) {
            holder.imageView.setImageResource(CommonUtilities.getId(JsonHelper.getValueOrNone(jsonObject, "Icon"), R.drawable.class));
        } else {
            holder.imageView.setImageResource(R.drawable.placeholder);
        }


        return vi;
    }

    /**
     * Example: a date for the day before today parses to an earlier midnight, so CurrDate.after
     * returns true and the row reads Late; today or a later day returns false. A string that does
     * not parse also returns false, so such a row reads Today.
     */
    public boolean IsLate(String date){
        Boolean ret=false;
        try {
            Date EndDate = formatter2.parse(date);
            if(CurrDate.after(EndDate)) ret=true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

}
