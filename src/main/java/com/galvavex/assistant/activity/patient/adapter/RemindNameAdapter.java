/*
 * Feeds a GridView of reminder names, one tile per string. The last tile uses a different add
 * background from the others. Tile height is one fifth of the grid's width, read from the GridView
 * passed to the three-argument constructor.
 */
package com.galvavex.assistant.activity.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvavex.assistant.R;

import java.util.List;

public class RemindNameAdapter extends BaseAdapter{

    private Context context;
    private List<String> names;
    private GridView gridView;

    /**
     * Leaves gridView unset. getView reads gridView when inflating a tile, so tiles can only be
     * created by an adapter built with the GridView constructor below.
     */
    public RemindNameAdapter(Context context, List<String> names){
        this.context = context;
        this.names = names;
    }

    public RemindNameAdapter(GridView gridView,Context context, List<String> names){
        this.context = context;
        this.names = names;
        this.gridView = gridView;
    }

    /**
     * Replaces the list reference and redraws, and a null list shows no tiles.
     */
    public void setNames(List<String> names){
        this.names = names;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return names==null?0:names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RemindViewHolder holder = null;

        if(convertView == null){
            holder = new RemindViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_affair_remind, null);
            // Height is set once, when a tile is created. A 1000-pixel-wide grid gives 200-pixel
            // tiles, and a grid not yet laid out has width 0, which gives height 0. Recycled tiles
            // keep the height they were created with.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,gridView.getWidth()/5);
            convertView.setLayoutParams(layoutParams);

            holder.bgImage = (ImageView) convertView.findViewById(R.id.iv_bgImage);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.iv_delete);

            convertView.setTag(holder);
        }else{
            holder = (RemindViewHolder) convertView.getTag();
        }

        String nameItem = names.get(position);
        holder.nameView.setText(nameItem);

        // The background is set on every bind because tiles are recycled. Only the final position,
        // for example position 4 of 5, gets the mipmap add image.
        if(position == getCount() - 1){
            holder.bgImage.setBackgroundResource(R.mipmap.affairname_add);
        }else{
            holder.bgImage.setBackgroundResource(R.drawable.affair_remind_name_add);
        }

        return convertView;
    }

    static class RemindViewHolder{
        ImageView bgImage;
        TextView nameView;
        ImageView deleteView;
    }
}
