/*
 * Holds one patient row as a plain mutable bean with no logic. Every field starts as null, except
 * hasMatchingCases, which starts as false.
 */
package com.galvavex.entity;

public class WxPatient {
    private String patientId;
    private String name;
    private String avatar;
    private String disease;
    private String reportDate;
    /**
     * Boxed Integer, null when unknown; the codes it takes are not defined in this class.
     */
    private Integer gender;
    /**
     * Boxed, so it has three states: true, false and null when never set.
     */
    private Boolean unfollowed;
    private String specialAttention;
    private String matchNote;
    /**
     * Primitive, so it defaults to false. It is read through hasMatchingCases() rather than a get
     * or is method.
     */
    private boolean hasMatchingCases;
    /**
     * Free-form String key with no format enforced here.
     */
    private String rowKey;

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDisease() {
        return disease;
    }

    public void setDisease(String disease) {
        this.disease = disease;
    }

    public String getReportDate() {
        return reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public Boolean getUnfollowed() {
        return unfollowed;
    }

    public void setUnfollowed(Boolean unfollowed) {
        this.unfollowed = unfollowed;
    }

    public String getSpecialAttention() {
        return specialAttention;
    }

    public void setSpecialAttention(String specialAttention) {
        this.specialAttention = specialAttention;
    }

    public String getMatchNote() {
        return matchNote;
    }

    public void setMatchNote(String matchNote) {
        this.matchNote = matchNote;
    }

    public boolean hasMatchingCases() {
        return hasMatchingCases;
    }

    public void setHasMatchingCases(boolean hasMatchingCases) {
        this.hasMatchingCases = hasMatchingCases;
    }

    public String getRowKey() {
        return rowKey;
    }

    public void setRowKey(String rowKey) {
        this.rowKey = rowKey;
    }
}
