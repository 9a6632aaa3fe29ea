/*
 * Shows the specially followed patients with name, disease, time added and avatar, plus a delete
 * mark per row while in delete mode. setAttentions swaps the list and setDeletable toggles the
 * marks, each followed by a redraw. A tap on a mark only reports the row position to the listener.
 */
package com.galvavex.assistant.activity.follow_up.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvavex.assistant.R;
import com.galvavex.assistant.data.SpecialAttention;
import com.galvavex.assistant.handler.OnInputListener;

import java.util.List;

/**
 * Specially followed patients. While deletable, each row shows a delete mark that asks the
 * listener to open that row's swipe menu.
 */
public class SpecialAttentionAdapter extends BaseAdapter {
    private Activity activity;
    private OnInputListener listener;
    private List<SpecialAttention> attentions;
    /**
     * False at start, so the marks stay hidden until setDeletable(true) is called.
     */
    private boolean deletable;

    public SpecialAttentionAdapter(Activity activity, OnInputListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setAttentions(List<SpecialAttention> attentions) {
        this.attentions = attentions;
        notifyDataSetChanged();
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return attentions == null ? 0 : attentions.size();
    }

    @Override
    public SpecialAttention getItem(int position) {
        return attentions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_special_attention, null);
        }
        SpecialAttention attention = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(attention.getWx_username());
        ((TextView) convertView.findViewById(R.id.tv_desc)).setText(attention.getDisease());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(attention.getAddtime());
        // Glide loads the avatar in the background. A new load into a recycled image view replaces
        // that view's earlier request, so a fast scroll does not leave another patient's picture
        // in place.
        Glide.with(activity).load(attention.getWx_img()).into((ImageView) convertView.findViewById(R.id.iv_head));
        View deleteView = convertView.findViewById(R.id.iv_del);
        // Visibility is set on every bind, because recycled rows keep the state of the mode they
        // were drawn in.
        deleteView.setVisibility(deletable ? View.VISIBLE : View.GONE);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the mark does nothing.
                if (listener != null) {
                    listener.onSelect(position);
                }
            }
        });
        return convertView;
    }
}
