/*
 * Backs a list of DepartAffair.Data entries, showing each one's user name, schedule name and a
 * circular avatar. setItems copies the given entries into a list the adapter owns, and getView
 * reuses recycled rows by storing a CalendarViewHolder in each row's tag.
 */
package com.galvavex.assistant.activity.follow_up.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvavex.assistant.R;
import com.galvavex.assistant.data.DepartAffair;
import com.galvavex.assistant.utils.CircleCropTransformation;

import java.util.ArrayList;
import java.util.List;

public class AffairCalendarAdapter extends BaseAdapter {

    private Context context;
    private List<DepartAffair.Data> items;

    public AffairCalendarAdapter(Context context) {
        this.context = context;
    }

    /**
     * Creates the backing list on first use, then clears it and copies the new entries in, so
     * later add or remove calls on the caller's list do not change the rows; items must not be
     * null.
     */
    public void setItems(List<DepartAffair.Data> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reports zero rows until setItems has run once.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions come from the list view and stay within 0 until getCount.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CalendarViewHolder holder;

        // A null convertView means a fresh row, so it is inflated and its views are looked up
        // once; reused rows recover them from the tag.
        if (convertView == null) {
            holder = new CalendarViewHolder();
            // Inflated with a null parent, so the layout parameters on the layout's root element
            // are ignored.
            convertView = LayoutInflater.from(context).inflate(R.layout
                    .item_depart_affair_calendar, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_patient_img);
            convertView.setTag(holder);
        } else {
            holder = (CalendarViewHolder) convertView.getTag();
        }

        DepartAffair.Data data = (DepartAffair.Data) getItem(position);
        holder.nameView.setText(data.getWxUsername());
        holder.descView.setText(data.getScheduleName());
        // Loads the avatar as a circle with a placeholder icon and a cross-fade, and sets no
        // separate error image.
        Glide.with(context)
                .load(Uri.parse(data.getWxImg()))
                .transform(new CircleCropTransformation(context))
                .placeholder(R.mipmap.icon_user)
                .crossFade()
                .into(holder.avatarView);

        return convertView;
    }

    /**
     * Caches the row's views so that rebinding avoids calling findViewById again.
     */
    static class CalendarViewHolder {
        TextView nameView;
        TextView descView;
        ImageView avatarView;
    }
}
