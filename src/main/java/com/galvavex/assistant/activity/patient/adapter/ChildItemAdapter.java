/*
 * Backs a plain list with a string array, one text row per element, and reuses rows through a
 * holder kept in each view's tag.
 */
package com.galvavex.assistant.activity.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvavex.assistant.R;

public class ChildItemAdapter extends BaseAdapter {

    String[] items;
    Context context;
    int selectedPosition = 0;

    public ChildItemAdapter(Context context){
        this.context = context;
    }

    /**
     * Only swaps the array reference. Rows change on the next notifyDataSetChanged or when the
     * adapter is attached, and a null array gives zero rows.
     */
    public void setItems(String[] items){
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChildViewHolder holder = null;
        if(convertView == null){
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.child_item_layout,null);
            holder.textView = (TextView) convertView.findViewById(R.id.child_textView);
            convertView.setTag(holder);
        }else{
            holder = (ChildViewHolder) convertView.getTag();
        }

        holder.textView.setText(items[position]);

        return convertView;
    }

    static class ChildViewHolder{
        TextView textView;
    }

    @Override
    public int getCount() {
        return items==null?0:items.length;
    }

    @Override
    public Object getItem(int position) {
        // Like getView, this indexes the array directly, so the position must be below getCount.
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedPosition(int position){
        this.selectedPosition = position;
    }
}
