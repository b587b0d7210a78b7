/*
 * Supplies the rows of a list of category drawer entries, reading both count and items from the
 * list given to the constructor. Each row shows the entry's name and description and an icon. The
 * icon is fetched from the entry's icon string with a fade-in, or, when that string is empty,
 * drawn as a red round badge with the name's first letter. Rows are reused through a holder kept
 * in the view's tag.
 */
package com.solvelix.bizzypulse.ordermanagement.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.koushikdutta.ion.Ion;
import com.solvelix.bizzypulse.R;

import java.util.ArrayList;

public class CatDrawerListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CatDrawerItem> catDrawerItems;
    /**
     * Loaded once in the constructor and shared by every row's image load.
     */
    Animation fadeInAnimation;

    /**
     * Only the reference is stored, so getCount and getItem always read the caller's current list.
     */
    public CatDrawerListAdapter(Context context, ArrayList<CatDrawerItem> catDrawerItems){
        this.context = context;
        this.catDrawerItems = catDrawerItems;
        // load the animation
        fadeInAnimation = AnimationUtils.loadAnimation(context,
                R.anim.fade_in);
    }

    @Override
    public int getCount() {
        return catDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return catDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        CatDrawerItem catDrawerItem = (CatDrawerItem) getItem(position);
        AdapterHolder holder =null ;
            // A fresh row is inflated only when no recycled view is passed in; the holder saved in
            // the tag lets later binds skip the findViewById lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.catdrawer_list_item, null);
                holder = new AdapterHolder();
                holder.txtName = (TextView) convertView.findViewById(R.id.txtCategoryName);
                holder.txtDescription = (TextView) convertView.findViewById(R.id.txtDescription);
                holder.ImgIcon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (AdapterHolder) convertView.getTag();
            }

        holder.txtName.setText(catDrawerItem.getName());
        holder.txtDescription.setText(catDrawerItem.getDesc());

        // An empty icon string chooses the letter badge; getIcon() is dereferenced, so it must not
        // be null.
        if (catDrawerItem.getIcon().length() != 0) {
            // The same placeholder shows while loading and when loading fails, and the shared
            // fade-in animates both the placeholder and the loaded image.
            Ion.with(holder.ImgIcon)
                    .placeholder(R.drawable.placeholdercart)
                    .error(R.drawable.placeholdercart)
                    .animateLoad(fadeInAnimation)
                    .animateIn(fadeInAnimation)
                    .load(catDrawerItem.getIcon());
        } else {
            // no icon: show the first letter of the name in a round drawable
            TextDrawable drawable = TextDrawable.builder()
                    .buildRound(catDrawerItem.getName().substring(0, 1), Color.RED);
            // The badge holds the name's first character, so "Beverages" shows "B" on red;
            // substring(0, 1) needs a name at least one character long.
            holder.ImgIcon.setImageDrawable(drawable);
        }

        return convertView;
    }

    //holder for the row views
    private class AdapterHolder {
        TextView txtName;
        TextView txtDescription;

        ImageView ImgIcon;
    }

}
