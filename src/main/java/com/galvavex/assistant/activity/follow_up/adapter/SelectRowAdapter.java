/*
 * Base for single-choice lists: a subclass fills items and selectMode, supplies nameOf for the row
 * text and putResult for what goes back. getView binds each row. When a row's select button is
 * tapped, it builds a result intent, sets it as RESULT_OK on the host activity and finishes that
 * activity. The chosen item then reaches the screen that started it through onActivityResult.
 */
package com.galvavex.assistant.activity.follow_up.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvavex.assistant.R;

import java.util.List;

/**
 * Rows of item_select_row. In selection mode each row has a button that hands its item back to
 * the calling screen and closes this one.
 */
public abstract class SelectRowAdapter<T> extends BaseAdapter {
    protected Activity activity;
    /**
     * Subclasses set this directly and then call notifyDataSetChanged themselves.
     */
    protected List<T> items;
    protected boolean selectMode;

    protected SelectRowAdapter(Activity activity) {
        this.activity = activity;
    }

    protected abstract String nameOf(T item);

    /**
     * Puts the chosen item into the empty result intent, under a key the subclass chooses.
     */
    protected abstract void putResult(Intent intent, T item);

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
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
        final T item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(nameOf(item));
        View selectButton = convertView.findViewById(R.id.tv_select);
        selectButton.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // The listener is replaced on every bind, so a recycled row returns the item it now shows,
        // not an earlier one.
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                putResult(intent, item);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
        return convertView;
    }
}
