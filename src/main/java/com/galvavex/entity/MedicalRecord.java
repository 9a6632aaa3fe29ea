/*
 * Holds one patient record as plain fields with getters and setters and no logic. Setters store
 * exactly what they receive: nothing is checked, and the lists passed to setInputStates and
 * setLabels are kept as the caller's own list objects.
 */
package com.galvavex.entity;

import com.galvavex.assistant.data.PatientInputState;

import java.util.List;

public class MedicalRecord {
    private String recordNo;
    private String name;
    private String avatar;
    private String wxPid;
    /**
     * The two long timestamps have setters but no getter in this class, and they default to 0
     * until set.
     */
    private long updateTimestamp;
    private long addTimestamp;
    /**
     * A String kept apart from updateTimestamp; nothing here derives one from the other, so the
     * two can differ.
     */
    private String updateTime;
    private String sex;
    private String diagnosis;
    private String stage;
    /**
     * Age is held as a String, not a number.
     */
    private String age;
    /**
     * Primitive int, so an unset status reads as 0.
     */
    private int status;
    private String doctorName;
    /**
     * Boxed Long, unlike the timestamps, so an unset first visit reads as null instead of 0.
     */
    private Long firstVisitTime;
    private String database;
    /**
     * Both lists stay null until a setter is called; getters return the stored list itself.
     */
    private List<PatientInputState> inputStates;
    private List<PatientLabel2> labels;

    public String getRecordNo() {
        return recordNo;
    }

    public void setRecordNo(String recordNo) {
        this.recordNo = recordNo;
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

    public String getWxPid() {
        return wxPid;
    }

    public void setWxPid(String wxPid) {
        this.wxPid = wxPid;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public void setAddTimestamp(long addTimestamp) {
        this.addTimestamp = addTimestamp;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public Long getFirstVisitTime() {
        return firstVisitTime;
    }

    public void setFirstVisitTime(Long firstVisitTime) {
        this.firstVisitTime = firstVisitTime;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public List<PatientInputState> getInputStates() {
        return inputStates;
    }

    public void setInputStates(List<PatientInputState> inputStates) {
        this.inputStates = inputStates;
    }

    public List<PatientLabel2> getLabels() {
        return labels;
    }

    public void setLabels(List<PatientLabel2> labels) {
        this.labels = labels;
    }

    /**
     * Returns recordNo, so it always equals getRecordNo(); the class has no separate patient id
     * field.
     */
    public String getPatientId() {
        return recordNo;
    }
}
