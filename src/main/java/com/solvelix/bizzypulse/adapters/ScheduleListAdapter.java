/*
 * Binds schedule entries held as Gson JsonObjects to the drawer_list_item layout. Each row shows
 * the title, the client, the FollowupDate run through CommonUtilities.DateConvert, a Late or Today
 * remark and an icon chosen by Type. The constructor fixes today's midnight in CurrDate. IsLate
 * parses the converted date string with the dd-MMM-yyyy pattern, so the remark depends on
 * DateConvert producing that form. Both formatters use English, so month abbreviations parse the
 * same under any device locale.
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

public class ScheduleListAdapter extends ArrayAdapter<JsonObject> {

    private static LayoutInflater inflater = null;
    private Context ctx;

    /**
     * The yyyy-MM-dd form only strips the time from today. formatter2 reads the converted
     * follow-up dates.
     */
    SimpleDateFormat formatter  = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    SimpleDateFormat formatter2 = new SimpleDateFormat("dd-MMM-yyyy",Locale.ENGLISH);
    private Date CurrDate;

    public ScheduleListAdapter(Context context) {
    	super(context, 0);
        ctx = context;

        // Today's date without the time part
        try {
            // Format-then-parse drops the clock, so CurrDate is today at midnight for the
            // adapter's whole lifetime.
            CurrDate = formatter.parse(new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH).format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        inflater = (LayoutInflater)ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static class ViewHolder{
        public TextView ClientName;
        public TextView SchTitle;
        public TextView Date;
        public ImageView imageView;
        public TextView DateRemark;
    }

    @Override
    public View getView(int position, View convertView,
            ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        JsonObject jsonObject = getItem(position);

        // A new view has its children found once and cached in the tag. Recycled views reuse that
        // holder, so every field below is set on each call.
        if(convertView==null) {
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

        // The displayed string is also the one tested for lateness, so both see the same
        // DateConvert output.
        String DateString = CommonUtilities.DateConvert(JsonHelper.getValueOrNone(jsonObject, "FollowupDate"));
        holder.Date.setText(DateString);
        // A follow-up dated before today is Late. Today, later dates and strings that fail to
        // parse all show Today.
        if (IsLate(DateString)) {
            holder.DateRemark.setText("Late");
            holder.DateRemark.setTextColor(ctx.getResources().getColor(R.color.hdrnew2));
        } else {
            holder.DateRemark.setText("Today");
            holder.DateRemark.setTextColor(Color.MAGENTA);
        }

        String Type = JsonHelper.getValueOrNone(jsonObject, "Type");

        // NA shows the placeholder and Region shows a fixed drawable. Any other type shows the id
        // that CommonUtilities.getId returns for the Icon value against R.drawable.
        if (!Type.equals("NA")) {
            if(Type.equals("Region")) {
                holder.imageView.setImageResource(R.drawable.ic_social_public_large);
            } else {
                holder.imageView.setImageResource(CommonUtilities.getId(JsonHelper.getValueOrNone(jsonObject, "Icon"), R.drawable.class));
            }
        } else {
            holder.imageView.setImageResource(R.drawable.placeholder);
        }

        return vi;
    }

    /**
     * Returns true only when the parsed date is strictly before CurrDate. Yesterday's midnight is
     * before today's midnight, while today's date parses to the same instant and gives false. A
     * ParseException is logged and leaves the result false.
     */
    public boolean IsLate(String date) {
        Boolean ret = false;
        Date EndDate;

        try {
            EndDate = formatter2.parse(date);
            if (CurrDate.after(EndDate)) {
                ret = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return ret;
    }
}
