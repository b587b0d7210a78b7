/*
 * Binds NavDrawerItem objects to drawer_list_item rows, showing icon, client, title and date, plus
 * a remark that reads Late or Today. The constructor captures today's date at midnight once.
 * getView then compares each item's date string against it through IsLate, so the remark reflects
 * the day the adapter was built, not the day a row is drawn. Rows are recycled through a
 * ViewHolder kept in each view's tag.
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

import com.solvelix.bizzypulse.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NavDrawerListAdapter extends ArrayAdapter<NavDrawerItem> {

	private Context context;
	LayoutInflater mInflater;
	/**
	 * The yyyy-MM-dd form only strips the clock from today. formatter2 parses the item dates in
	 * dd-MMM-yyyy.
	 */
	SimpleDateFormat formatter  = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat formatter2 = new SimpleDateFormat("dd-MMM-yyyy");
	private Date CurrDate;

	public NavDrawerListAdapter(Context context) {
		super(context, 0);
		this.context = context;
		
		mInflater = (LayoutInflater)context
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Today's date without the time part
		try {
			// Formatting now and parsing it back drops hours, minutes and seconds, which leaves
			// today at midnight.
			CurrDate = formatter.parse(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		NavDrawerItem navDrawerItem = getItem(position);
		// A fresh view has its children looked up once and cached in the tag. A recycled view
		// reuses them, so every field below must be set on each call to overwrite the previous
		// item.
		if (vi == null) {
			vi=mInflater.inflate(R.layout.drawer_list_item, null);
			holder = new ViewHolder();
			
			holder.Icon = (ImageView) vi.findViewById(R.id.icon);
			holder.ClientName = (TextView) vi.findViewById(R.id.txtclientname);
			holder.Title = (TextView) vi.findViewById(R.id.title);
			holder.FlpDate = (TextView) vi.findViewById(R.id.date);
			holder.DateRemark = (TextView) vi.findViewById(R.id.remark);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder)vi.getTag();
		}
		
		
		// An icon id of 0 means the item has no icon, so the placeholder is shown instead.
		if (navDrawerItem.getIcon()!=0)
			holder.Icon.setImageResource(navDrawerItem.getIcon());
		else {
			holder.Icon.setImageResource(R.drawable.placeholder);
		}
		
		holder.ClientName.setText(navDrawerItem.getClient());
		holder.Title.setText(navDrawerItem.getTitle());
		holder.FlpDate.setText(navDrawerItem.getDate());
		// A date that fails to parse makes IsLate return false, so it gets the Today remark.
		if (IsLate(navDrawerItem.getDate())) {
			holder.DateRemark.setText("Late");
			holder.DateRemark.setTextColor(context.getResources().getColor(R.color.hdrnew2));
		} else {
			holder.DateRemark.setText("Today");
			holder.DateRemark.setTextColor(Color.MAGENTA);
		}
		
		return vi;
	}


	public static class ViewHolder{
		public TextView ClientName;
		public TextView Title;
		public ImageView Icon;
		public TextView FlpDate;
		public TextView DateRemark;
	}
	
	/**
	 * Returns true only when the date, parsed as dd-MMM-yyyy, is strictly before today.
	 * Yesterday's midnight is before today's midnight, so it is late. Today's own date gives equal
	 * instants and returns false, and a ParseException is logged and leaves false.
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
