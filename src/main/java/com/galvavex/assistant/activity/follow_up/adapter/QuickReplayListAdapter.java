package com.galvavex.assistant.activity.follow_up.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.data.QuickReplay;

import java.util.List;

/**
 * Quick replies. In selection mode each row has a button that returns the reply text to the chat
 * under "param_content".
 */
public class QuickReplayListAdapter extends BaseAdapter {
    private Activity activity;
    private boolean selectMode;
    private List<QuickReplay> replays;

    public QuickReplayListAdapter(Activity activity, boolean selectMode) {
        this.activity = activity;
        this.selectMode = selectMode;
    }

    public void setReplays(List<QuickReplay> replays) {
        this.replays = replays;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return replays == null ? 0 : replays.size();
    }

    @Override
    public QuickReplay getItem(int position) {
        return replays.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_select_row, null);
        }
        final QuickReplay replay = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(replay.getReplay());
        View selectButton = convertView.findViewById(R.id.tv_select);
        selectButton.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("param_content", replay.getReplay());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
        return convertView;
    }
}
