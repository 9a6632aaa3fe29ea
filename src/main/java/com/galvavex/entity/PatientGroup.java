/*
 * Holds one patient group as a plain mutable bean: its id, owner, name, a count, two selection
 * flags and the member list, with no logic between them.
 */
package com.galvavex.entity;

import java.util.List;

public class PatientGroup {
    private String groupId;
    private String ownerId;
    private String groupName;
    /**
     * A String set independently of patients; nothing here keeps it equal to the list's size.
     */
    private String patientCount;
    /**
     * Boxed Booleans that stay null until set, so a caller unboxing them must handle null.
     */
    private Boolean selected;
    private Boolean checked;
    private List<WxPatient> patients;

    public PatientGroup() {
    }

    /**
     * Leaves groupId, ownerId and both flags null.
     */
    public PatientGroup(String groupName, String patientCount, List<WxPatient> patients) {
        this.groupName = groupName;
        this.patientCount = patientCount;
        this.patients = patients;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * ownerId can be set but this class has no getter for it.
     */
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getPatientCount() {
        return patientCount;
    }

    public void setPatientCount(String patientCount) {
        this.patientCount = patientCount;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public List<WxPatient> getPatients() {
        return patients;
    }

    public void setPatients(List<WxPatient> patients) {
        this.patients = patients;
    }
}
