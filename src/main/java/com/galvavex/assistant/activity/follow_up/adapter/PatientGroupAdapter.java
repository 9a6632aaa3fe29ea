/*
 * Fits patient groups into the shared checkable group list, keying check state on patient id, so a
 * check in one group marks the same patient in every group. Each id maps to the list of WxPatient
 * entries checked for it. reportCount sends the number of ids.
 */
package com.galvavex.assistant.activity.follow_up.adapter;

import android.app.Activity;

import com.galvavex.entity.PatientGroup;
import com.galvavex.entity.WxPatient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Patient groups with check boxes. The selection is keyed by patient id, so a patient who sits in
 * several groups is checked in all of them; the listener hears the number of selected patients.
 */
public class PatientGroupAdapter extends CheckablePatientGroupAdapter<PatientGroup, List<WxPatient>> {
    private CountListener listener;

    public PatientGroupAdapter(Activity activity, CountListener listener) {
        super(activity);
        this.listener = listener;
    }

    /**
     * Patient id to the selected entries of that patient.
     */
    public Map<String, List<WxPatient>> getSelectedPatients() {
        // The adapter's own map is returned, so changes the caller makes to it change the
        // selection too.
        return selectedRows;
    }

    @Override
    protected List<WxPatient> patientsIn(PatientGroup group) {
        return group.getPatients();
    }

    @Override
    protected String nameOf(PatientGroup group) {
        return group.getGroupName();
    }

    @Override
    protected String countOf(PatientGroup group) {
        return group.getPatientCount();
    }

    @Override
    protected String keyOf(WxPatient patient) {
        return patient.getPatientId();
    }

    @Override
    protected void setRow(WxPatient patient, boolean selected) {
        if (!selected) {
            // Unchecking drops every entry of the patient at once, whichever group it was
            // unchecked in.
            selectedRows.remove(patient.getPatientId());
            return;
        }
        List<WxPatient> entries = selectedRows.get(patient.getPatientId());
        if (entries == null) {
            entries = new ArrayList<>();
            selectedRows.put(patient.getPatientId(), entries);
        }
        // contains relies on WxPatient's equals, so checking the same entry twice adds it only
        // once.
        if (!entries.contains(patient)) {
            entries.add(patient);
        }
    }

    @Override
    protected void reportCount() {
        if (listener != null) {
            // For example, a patient checked in two groups is one key, so the count is 1.
            listener.onCountChanged(selectedRows.size());
        }
    }

    public interface CountListener {
        void onCountChanged(int count);
    }
}
