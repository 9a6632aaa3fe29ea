/*
 * Holds a list of PhotoHistory records with the BaseResponse status fields. The list is null until
 * setPhotoHistories is called and is returned without copying.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.PhotoHistory;
import com.galvavex.assistant.http.BaseResponse;

import java.util.List;

public class PhotoHistoryResponse extends BaseResponse{
    private List<PhotoHistory> photoHistories;

    public List<PhotoHistory> getPhotoHistories() {
        return photoHistories;
    }

    public void setPhotoHistories(List<PhotoHistory> photoHistories) {
        this.photoHistories = photoHistories;
    }
}
