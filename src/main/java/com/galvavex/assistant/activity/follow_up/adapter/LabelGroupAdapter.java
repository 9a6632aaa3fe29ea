/*
 * Fits label groups of patients into the shared checkable group list by supplying each group's
 * patient list, name and count text. Check state is keyed on each patient's row key, so the
 * inherited selectedRows map holds one entry per checked row. reportCount passes the listener two
 * numbers derived from that map.
 */
package com.galvavex.assistant.activity.follow_up.adapter;

import android.app.Activity;

import com.galvavex.assistant.data.response.LabelChoose;
import com.galvavex.entity.WxPatient;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Patients grouped by label, with check boxes. A row is keyed by the row key its fragment gives
 * it, so the same patient under two labels is two rows; the listener hears the number of distinct
 * patients and of checked rows.
 */
public class LabelGroupAdapter extends CheckablePatientGroupAdapter<LabelChoose, WxPatient> {
    private CountListener listener;

    public LabelGroupAdapter(Activity activity, CountListener listener) {
        super(activity);
        this.listener = listener;
    }

    /**
     * Forgets the selection without telling the listener.
     */
    public void clearSelected() {
        // Only the map and the display are reset. reportCount is not called, so a count already on
        // screen stays until the next change.
        selectedRows.clear();
        notifyDataSetChanged();
    }

    /**
     * Patient id to patient name of every checked row.
     */
    public Map<String, String> getSelectedNames() {
        // The LinkedHashMap keeps the order of selectedRows. Rows that share a patient id collapse
        // into one entry, whose name is the last one seen.
        Map<String, String> names = new LinkedHashMap<>();
        for (WxPatient patient : selectedRows.values()) {
            names.put(patient.getPatientId(), patient.getName());
        }
        return names;
    }

    @Override
    protected List<WxPatient> patientsIn(LabelChoose group) {
        return group.getPatientsList();
    }

    @Override
    protected String nameOf(LabelChoose group) {
        return group.getLabel_name();
    }

    @Override
    protected String countOf(LabelChoose group) {
        return group.getNum();
    }

    @Override
    protected String keyOf(WxPatient patient) {
        return patient.getRowKey();
    }

    @Override
    protected void setRow(WxPatient patient, boolean selected) {
        if (selected) {
            selectedRows.put(patient.getRowKey(), patient);
        } else {
            selectedRows.remove(patient.getRowKey());
        }
    }

    @Override
    protected void reportCount() {
        if (listener != null) {
            // For example, one patient checked under two labels makes two rows but one id, so the
            // listener hears count 1 and num 2.
            listener.onCountChanged(getSelectedNames().size(), selectedRows.size());
        }
    }

    /**
     * count is the number of distinct patients and num is the number of checked rows.
     */
    public interface CountListener {
        void onCountChanged(int count, int num);
    }
}
