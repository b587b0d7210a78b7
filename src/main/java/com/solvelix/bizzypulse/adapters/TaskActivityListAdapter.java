/*
 * Binds activity log records, each a map of string fields, to client_info_activity_rownew rows.
 * Title, type, description and priority come from a JSON string in the Message entry, parsed with
 * org.json. Date, remark, follow-up date and ActivityType are read from the map directly. The
 * parsed type picks the activity icon, and ActivityType decides whether the schedule marker is
 * shown.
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

public class TaskActivityListAdapter extends ArrayAdapter<HashMap<String, String>> {

	private static LayoutInflater inflater = null;
	private Context _ctx;

	public TaskActivityListAdapter(Context ctx) {
		super(ctx, 0);

		_ctx = ctx;

		inflater = (LayoutInflater)_ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public static class ViewHolder{
		TextView Activity_Date,Followup_Date,Activity_Title,Activity_Desc,Activity_Status,Activity_Priority;
		ImageView imgIcon,imgSchedule;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi=convertView;
		ViewHolder holder;
		HashMap<String, String> record = getItem(position);

		// Children are found once per inflated row and cached in the tag. Recycled rows reuse
		// them, so every view below is reset on each call.
		if(convertView==null){
			vi = inflater.inflate(R.layout.client_info_activity_rownew, null,true);
			holder=new ViewHolder();

			holder.Activity_Title=(TextView)vi.findViewById(R.id.txtActivityTitle);
			holder.Activity_Date=(TextView)vi.findViewById(R.id.txtActivityDate);
			holder.Activity_Desc=(TextView)vi.findViewById(R.id.txtActivityDesc);
			holder.Activity_Status=(TextView)vi.findViewById(R.id.txtActivityStatus);
			holder.Activity_Priority=(TextView)vi.findViewById(R.id.txtActivityPriority);
			holder.Followup_Date=(TextView)vi.findViewById(R.id.txtFollowupDate);
			holder.imgIcon = (ImageView) vi.findViewById(R.id.imgActivitySymbol);
			holder.imgSchedule = (ImageView) vi.findViewById(R.id.imgSchedule);
			vi.setTag(holder);
		} else {
			holder=(ViewHolder)vi.getTag();
		}

		// The activity details are stored as a JSON string in "Message"
		String MsgJson = record.get("Message");
		// These stay empty when Message is absent. org.json's get throws JSONException for a
		// missing key, so fields read before the missing one keep their values and the rest stay
		// empty. For example, a Message without Desc still shows its title and type but no
		// priority.
		String title = "";
		String type = "";
		String desc = "";
		String priority = "";

		if (MsgJson!=null) {
			try {
				JSONObject jsonObj = new JSONObject(MsgJson);

				title = jsonObj.get("Title").toString();
				type = jsonObj.get("Type").toString();
				desc = jsonObj.get("Desc").toString();
				priority = jsonObj.get("Priority").toString();		   

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		holder.Activity_Title.setText(title);
		// Only the first ten characters of TimeStamp are passed to DateConvert.
		holder.Activity_Date.setText(CommonUtilities.DateConvert(record.get("TimeStamp").substring(0, 10)));
		holder.Activity_Desc.setText(desc);
		holder.Activity_Status.setText(record.get("Remark"));
		holder.Activity_Priority.setText(priority);
		// The follow-up column falls back to the activity's own TimeStamp when LastFollowupDate is
		// absent.
		if (record.get("LastFollowupDate")!=null) {
			holder.Followup_Date.setText(CommonUtilities.DateConvert(record.get("LastFollowupDate").substring(0, 10)));
		} else {
			holder.Followup_Date.setText(CommonUtilities.DateConvert(record.get("TimeStamp").substring(0, 10)));
		}
		// The strike-through flag is OR'd in on every bind and is not cleared in this class, so
		// each follow-up date in this list shows struck through.
		holder.Followup_Date.setPaintFlags(holder.Followup_Date.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		// The lowercased type is looked up against R.drawable through CommonUtilities.getId. When
		// Message yielded no type, the empty string is passed.
		holder.imgIcon.setImageResource(CommonUtilities.getId(type.toLowerCase(), R.drawable.class));
		// INVISIBLE, unlike GONE, keeps the marker's space, so rows stay aligned whether or not
		// they are SchFollowUpLog entries.
		if (!record.get("ActivityType").equals("SchFollowUpLog")) {
			holder.imgSchedule.setVisibility(View.INVISIBLE);
		} else {
			holder.imgSchedule.setVisibility(View.VISIBLE);
		}

		return vi;
	}
}
