/*
 * Response carrying a single EditAffair object, null until setEditAffair stores it.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.EditAffair;
import com.galvavex.assistant.http.BaseResponse;

public class EditAffairResponse extends BaseResponse {
    private EditAffair editAffair;

    public EditAffair getEditAffair() {
        return editAffair;
    }

    /**
     * Accepts null, which clears the field.
     */
    public void setEditAffair(EditAffair editAffair) {
        this.editAffair = editAffair;
    }
}
