/*
 * Response pairing a list of PatientCase entries with a PatientBookInfo; both are set
 * independently and start null.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.PatientBookInfo;
import com.galvavex.assistant.data.PatientCase;
import com.galvavex.assistant.http.BaseResponse;

import java.util.List;

public class PatientCaseResponse extends BaseResponse {

    private List<PatientCase> matchCaseList;
    /**
     * Same PatientBookInfo type that CaseListResponse also carries.
     */
    private PatientBookInfo bookInfo;

    public PatientBookInfo getBookInfo() {
        return bookInfo;
    }

    public void setBookInfo(PatientBookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }

    public List<PatientCase> getMatchCaseList() {
        return matchCaseList;
    }

    /**
     * Stores the list as given, without copying.
     */
    public void setMatchCaseList(List<PatientCase> matchCaseList) {
        this.matchCaseList = matchCaseList;
    }
}
