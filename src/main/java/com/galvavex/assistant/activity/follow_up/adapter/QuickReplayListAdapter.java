/*
 * Lists quick reply texts through SelectRowAdapter, naming each row by its text. On a select tap
 * it returns that text and closes the screen.
 */
package com.galvavex.assistant.activity.follow_up.adapter;

import android.app.Activity;
import android.content.Intent;

import com.galvavex.assistant.data.QuickReplay;

import java.util.List;

/**
 * Quick replies. In selection mode each row has a button that returns the reply text to the chat
 * under "param_content".
 */
public class QuickReplayListAdapter extends SelectRowAdapter<QuickReplay> {

    public QuickReplayListAdapter(Activity activity, boolean selectMode) {
        super(activity);
        // The mode is fixed for the adapter's life, and setReplays changes only the list.
        this.selectMode = selectMode;
    }

    public void setReplays(List<QuickReplay> replays) {
        this.items = replays;
        notifyDataSetChanged();
    }

    @Override
    protected String nameOf(QuickReplay replay) {
        return replay.getReplay();
    }

    @Override
    protected void putResult(Intent intent, QuickReplay replay) {
        intent.putExtra("param_content", replay.getReplay());
    }
}
