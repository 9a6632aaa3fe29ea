/*
 * Can carry either a list of PatientUploadCaseType entries or a single one, in two independent
 * fields. Setting one leaves the other untouched, and both start null.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.http.BaseResponse;

import java.util.List;

public class PatientUploadCaseTypeResponse extends BaseResponse{
	private List<PatientUploadCaseType> patientUploadCaseType;

	public List<PatientUploadCaseType> getPatientUploadCaseType() {
		return patientUploadCaseType;
	}
	public void setPatientUploadCaseType(List<PatientUploadCaseType> patientUploadCaseType) {
		this.patientUploadCaseType = patientUploadCaseType;
	}

	private PatientUploadCaseType UploadCaseType;

	public PatientUploadCaseType getUploadCaseType() {
		return UploadCaseType;
	}

	/**
	 * No "this." is needed because the parameter uploadCaseType and the field UploadCaseType
	 * differ in the case of their first letter.
	 */
	public void setUploadCaseType(PatientUploadCaseType uploadCaseType) {
		UploadCaseType = uploadCaseType;
	}
}
