/*
 * Response that can carry both a single AffairNameManager and a list of them. The two fields are
 * independent, so setting one leaves the other unchanged, and either may be null.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.http.BaseResponse;

import java.util.ArrayList;

public class AffairNameManagerResponse extends BaseResponse {
    private AffairNameManager affairNameManager;
    private ArrayList<AffairNameManager> nameManagersList;

    public AffairNameManager getAffairNameManager() {
        return affairNameManager;
    }

    public void setAffairNameManager(AffairNameManager affairNameManager) {
        this.affairNameManager = affairNameManager;
    }

    public ArrayList<AffairNameManager> getNameManagersList() {
        return nameManagersList;
    }

    /**
     * Stores the caller's list itself.
     */
    public void setNameManagersList(ArrayList<AffairNameManager> nameManagersList) {
        this.nameManagersList = nameManagersList;
    }
}
