/*
 * Response gathering a DepartInfo with three lists whose element types are nested in DepartInfo:
 * OutTime, DepNotice and PatientEducation entries. The lists are held apart from the DepartInfo
 * object rather than read from it, and each of the four fields is null until its own setter runs.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.DepartInfo;
import com.galvavex.assistant.http.BaseResponse;

import java.util.List;

public class DepartInfoResponse extends BaseResponse {
    private DepartInfo departInfo;
    private List<DepartInfo.OutTime> outTimeList;
    private List<DepartInfo.DepNotice> noticeList;
    private List<DepartInfo.PatientEducation> educationList;

    public DepartInfo getDepartInfo() {
        return departInfo;
    }

    public void setDepartInfo(DepartInfo departInfo) {
        this.departInfo = departInfo;
    }

    public List<DepartInfo.OutTime> getOutTimeList() {
        return outTimeList;
    }

    /**
     * Stores the given list as is; later changes the caller makes to it show through the getter.
     */
    public void setOutTimeList(List<DepartInfo.OutTime> outTimeList) {
        this.outTimeList = outTimeList;
    }

    public List<DepartInfo.DepNotice> getNoticeList() {
        return noticeList;
    }

    public void setNoticeList(List<DepartInfo.DepNotice> noticeList) {
        this.noticeList = noticeList;
    }

    public List<DepartInfo.PatientEducation> getEducationList() {
        return educationList;
    }

    public void setEducationList(List<DepartInfo.PatientEducation> educationList) {
        this.educationList = educationList;
    }
}
