/*
 * Response carrying one EducationMessage object; the setter stores the given reference and the
 * getter returns it unchanged, null before any set.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.EducationMessage;
import com.galvavex.assistant.http.BaseResponse;

public class EducationMessageResponse extends BaseResponse {
    private EducationMessage educationMessage;

    public EducationMessage getEducationMessage() {
        return educationMessage;
    }

    public void setEducationMessage(EducationMessage educationMessage) {
        this.educationMessage = educationMessage;
    }
}
