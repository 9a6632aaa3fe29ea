/*
 * Lists department survey tables through SelectRowAdapter, which names each row after its table
 * and, on a select tap, returns that table and closes the screen. setData sets both the list and
 * whether the select buttons show, then redraws.
 */
package com.galvavex.assistant.activity.follow_up.adapter;

import android.app.Activity;
import android.content.Intent;

import com.galvavex.assistant.data.DepartTable;

import java.util.List;

/**
 * Survey tables of the department. In selection mode each row has a button that returns its table
 * to the calling screen under "extra_followup_table_id".
 */
public class DepartTableAdapter extends SelectRowAdapter<DepartTable> {

    public DepartTableAdapter(Activity activity) {
        super(activity);
    }

    public void setData(List<DepartTable> tables, boolean selectMode) {
        this.items = tables;
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    @Override
    protected String nameOf(DepartTable table) {
        return table.getQ_name();
    }

    @Override
    protected void putResult(Intent intent, DepartTable table) {
        // The whole DepartTable object goes into the intent, so it has to be Serializable or
        // Parcelable to be accepted as an Intent extra.
        intent.putExtra("extra_followup_table_id", table);
    }
}
