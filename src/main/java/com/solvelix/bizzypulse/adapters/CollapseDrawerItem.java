/*
 * Defines a drawer entry for the MaterialDrawer library that adds a collapse arrow to the standard
 * primary item. getLayoutRes and getFactory tell the library which layout to inflate and which
 * holder to build, and bindView then fills the base views through bindViewHelper before drawing
 * the arrow.
 */
package com.solvelix.bizzypulse.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.holder.ImageHolder;
import com.mikepenz.materialdrawer.model.BasePrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.utils.ViewHolderFactory;
import com.solvelix.bizzypulse.R;

public class CollapseDrawerItem extends BasePrimaryDrawerItem<CollapseDrawerItem>{

    private ImageHolder mCollapseIcon;

    @Override
    public String getType() {
        return "COLLAPSE_ITEM";
    }

    @Override
    @LayoutRes
    public int getLayoutRes(){
        return R.layout.material_drawer_item_primary_collapse;
    }

    public CollapseDrawerItem withCollapseIcon(Drawable collapseIcon){

        // Wraps the drawable and returns this so calls can be chained while building the item.
        mCollapseIcon = new ImageHolder(collapseIcon);

        return this;
    }

    public ImageHolder getCollapseIcon(){
        return mCollapseIcon;
    }

    @Override
    public void bindView(RecyclerView.ViewHolder viewHolder){

        Context ctx = viewHolder.itemView.getContext();

        // The cast relies on the holder having been built by ItemFactory, which getFactory
        // returns.
        ViewHolder holder = (ViewHolder)viewHolder;

        bindViewHelper(holder);

        // Draws a FontAwesome left-angle glyph at 8dp, tinted with the item's icon colour for the
        // current context.
        holder.collapseIcon.setImageDrawable(
                new IconicsDrawable(ctx, FontAwesome.Icon.faw_angle_left)
                .sizeDp(8)
                .color(getIconColor(ctx))
        );

        //call the onPostBindView method to trigger post bind view actions (like the listener to modify the item if required)
        onPostBindView(this, holder.itemView);
    }

    @Override
    public ViewHolderFactory getFactory(){

        return new ItemFactory();
    }

    private static class ViewHolder extends BaseViewHolder {

        private ImageView collapseIcon;

        public ViewHolder(View view){
            super(view);
            // Looks up the arrow view, which the layout from getLayoutRes must contain.
            collapseIcon = (ImageView)view.findViewById(R.id.material_collapse_icon);
        }
    }

    public static class ItemFactory implements ViewHolderFactory<ViewHolder> {
        @Override
        public ViewHolder factory(View v){
            return new ViewHolder(v);
        }
    }

}
