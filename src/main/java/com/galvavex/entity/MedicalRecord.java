package com.galvavex.entity;

import com.galvavex.assistant.data.PatientInputState;

import java.util.List;

public class MedicalRecord {
    private String recordNo;
    private String doctor;
    private String patientName;
    private String gender;
    private long groupId;
    private long patientId;
    private String remark;
    private String visitDate;
    private String dischargeDate;
    private String ward;
    private String admissionDate;
    private int status;
    private String advice;
    private Long recordId;
    private String fileUrl;
    private List<PatientInputState> inputStates;
    private List<PatientLabel2> labels;

    public String getRecordNo() {
        return recordNo;
    }

    public void setRecordNo(String recordNo) {
        this.recordNo = recordNo;
    }

    public String getDoctor() {
        return doctor;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public String getDischargeDate() {
        return dischargeDate;
    }

    public void setDischargeDate(String dischargeDate) {
        this.dischargeDate = dischargeDate;
    }

    public String getWard() {
        return ward;
    }

    public void setWard(String ward) {
        this.ward = ward;
    }

    public String getAdmissionDate() {
        return admissionDate;
    }

    public void setAdmissionDate(String admissionDate) {
        this.admissionDate = admissionDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAdvice() {
        return advice;
    }

    public void setAdvice(String advice) {
        this.advice = advice;
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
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

    public void setRemind_time(String remind_time) {
        this.remark = remind_time;
    }

    public String getTreatment() {
        return remark;
    }

    public String getPatientId() {
        return recordNo;
    }

    public String getName() {
        return doctor;
    }

    public String getAvatar() {
        return patientName;
    }

    public String getWxPid() {
        return gender;
    }

    public String getUpdateTime() {
        return remark;
    }

    public String getSex() {
        return visitDate;
    }

    public String getDiagnosis() {
        return dischargeDate;
    }

    public String getStage() {
        return ward;
    }

    public String getAge() {
        return admissionDate;
    }

    public String getDoctorName() {
        return advice;
    }

    public Long getFirstVisitTime() {
        return recordId;
    }

    public String getDisplaySetting() {
        return fileUrl;
    }
}
