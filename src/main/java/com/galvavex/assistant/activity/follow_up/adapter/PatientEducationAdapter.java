/*
 * Lists education items with an optional check box per row. The checked items are kept as a set of
 * ids, which survives scrolling and recycling. Row taps and applySelection change the set, and
 * each change ends in notifySelection. It counts the ids still present in the current list and
 * tells the listener whether every row is checked. getSelectedIds returns the result in list
 * order.
 */
package com.galvavex.assistant.activity.follow_up.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.data.PatientEducation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Education items; in selection mode each row has a check box and the listener hears the count
 * after every change.
 */
public class PatientEducationAdapter extends BaseAdapter {
    /**
     * applySelection treats SELECT_ALL as selecting all, and any other value, SELECT_NONE
     * included, leaves the set empty.
     */
    private static final int SELECT_ALL = 4097;
    private static final int SELECT_NONE = 4098;

    private Activity activity;
    private SelectionListener listener;
    private List<PatientEducation> educations;
    private boolean selectMode;
    /**
     * Ids are stored rather than positions, so a check stays with its item when the list is
     * reordered or refreshed.
     */
    private Set<String> selectedIds = new HashSet<>();

    public PatientEducationAdapter(Activity activity, SelectionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setEducations(List<PatientEducation> educations, boolean selectMode) {
        this.educations = educations;
        // The selected ids are kept when a new list arrives, and ids absent from it are simply not
        // counted.
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public void applySelection(int selectionType) {
        // The set is always cleared first, so SELECT_ALL replaces the selection rather than adding
        // to it.
        selectedIds.clear();
        if (selectionType == SELECT_ALL && educations != null) {
            for (PatientEducation education : educations) {
                selectedIds.add(education.getId());
            }
        }
        // notifySelection reads the set, so it has to follow the change. notifyDataSetChanged then
        // redraws the check boxes from the set.
        notifySelection();
        notifyDataSetChanged();
    }

    /**
     * The ids in list order.
     */
    public List<String> getSelectedIds() {
        List<String> ids = new ArrayList<>();
        // Walking the list rather than the set gives list order and skips ids that are no longer
        // listed. An id that occurs twice in the list is returned twice.
        for (int i = 0; i < getCount(); i++) {
            if (selectedIds.contains(getItem(i).getId())) {
                ids.add(getItem(i).getId());
            }
        }
        return ids;
    }

    private void notifySelection() {
        if (listener != null) {
            int count = getSelectedIds().size();
            // hasCheckedAll is false for an empty list. For example, 3 of 3 checked gives (3,
            // true) and 2 of 3 gives (2, false).
            listener.onSelectionChanged(count, count > 0 && count == getCount());
        }
    }

    @Override
    public int getCount() {
        return educations == null ? 0 : educations.size();
    }

    @Override
    public PatientEducation getItem(int position) {
        return educations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_education, null);
        }
        final PatientEducation education = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(education.getTitle());
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
        checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // The checked state is always taken from the set, because a recycled row may still carry
        // another item's check.
        checkBox.setChecked(selectedIds.contains(education.getId()));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs the box has already toggled, so isChecked gives the new
                // state.
                if (checkBox.isChecked()) {
                    selectedIds.add(education.getId());
                } else {
                    selectedIds.remove(education.getId());
                }
                notifySelection();
            }
        });
        return convertView;
    }

    public interface SelectionListener {
        void onSelectionChanged(int selectedCount, boolean hasCheckedAll);
    }
}
