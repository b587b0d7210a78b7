/*
 * Binds task records held as Gson JsonObjects to tasks_list_item2 rows. Each row shows title,
 * client, description, task type name, stage and the due date converted by
 * CommonUtilities.DateConvert. Views are recycled through a ViewHolder in each row's tag. The
 * constructor also fixes today's midnight in CurrDate for IsLate, which compares a dd-MMM-yyyy
 * date string against it.
 */
package com.solvelix.bizzypulse.adapters;

import android.content.Context;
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

public class TasksListAdapter extends ArrayAdapter<JsonObject> {

    private static LayoutInflater inflater = null;
    private Context ctx;

    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * formatter2 both strips today's time and parses dates in IsLate. Its English locale makes
     * month abbreviations parse regardless of the device locale.
     */
    SimpleDateFormat formatter2 = new SimpleDateFormat("dd-MMM-yyyy",Locale.ENGLISH);
    private Date CurrDate;

    public TasksListAdapter(Context context) {
    	super(context, 0);
        ctx = context;
        try {
            // Formatting now as dd-MMM-yyyy and parsing it back drops the time, so CurrDate is
            // today at midnight.
            CurrDate = formatter2.parse(formatter2.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        inflater = (LayoutInflater)ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static class ViewHolder{
        public TextView ClientName;
        public TextView Type;
        public TextView Stage;
        public TextView DueDate;
        public TextView Title;
        public ImageView imageView;
        public TextView Desc;
    }

    @Override
    public View getView(int position, View convertView,
            ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        JsonObject jsonObject = getItem(position);

        // A new row has its children found once and cached in the tag. A recycled row reuses them,
        // so each field is set on every call.
        if(convertView==null) {
            vi = inflater.inflate(R.layout.tasks_list_item2, null, true);
            holder = new ViewHolder();

            holder.ClientName = (TextView) vi.findViewById(R.id.ClientName);
            holder.Title = (TextView) vi.findViewById(R.id.Title);
            holder.Type = (TextView) vi.findViewById(R.id.Type);
            holder.Stage = (TextView) vi.findViewById(R.id.Stage);
            holder.Desc = (TextView) vi.findViewById(R.id.Desc);
            holder.DueDate = (TextView) vi.findViewById(R.id.DueDate);
            holder.imageView = (ImageView) vi.findViewById(R.id.Icon);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        holder.Title.setText(JsonHelper.getValueOrNone(jsonObject, "Title"));
        String ClientName = JsonHelper.getValueOrNone(jsonObject, "ClientName");

        // An empty ClientName is shown as General rather than as a blank line.
        if (!ClientName.isEmpty()) {
            holder.ClientName.setText(ClientName);
        } else {
            holder.ClientName.setText("General");
        }

        String Desc = JsonHelper.getValueOrNone(jsonObject, "Desc");
        holder.Desc.setText(Desc);

        holder.Type.setText(JsonHelper.getValueOrNone(jsonObject, "TaskTypeName"));
        holder.Stage.setText(JsonHelper.getValueOrNone(jsonObject, "Stage"));

        // The due date is converted once, and the same string is what the row displays.
        String DateString = CommonUtilities.DateConvert(JsonHelper.getValueOrNone(jsonObject, "TaskDueDate"));
        holder.DueDate.setText(DateString);

        return vi;
    }

    /**
     * Returns true only when the date, parsed as dd-MMM-yyyy, is strictly before today's midnight.
     * Yesterday gives true, and today or any later day gives false. An unparseable string is
     * logged and gives false.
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
