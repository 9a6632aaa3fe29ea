/*
 * Response holding an ArrayList of FormData entries.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.FormData;
import com.galvavex.assistant.http.BaseResponse;

import java.util.ArrayList;

public class FormDataListResponse extends BaseResponse {
    /**
     * The accessors name it formList while the field is named mFormList.
     */
    private ArrayList<FormData> mFormList;

    public ArrayList<FormData> getFormList() {
        return mFormList;
    }

    public void setFormList(ArrayList<FormData> formList) {
        this.mFormList = formList;
    }
}
