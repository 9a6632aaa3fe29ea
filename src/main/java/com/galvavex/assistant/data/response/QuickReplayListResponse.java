/*
 * Wraps a list of QuickReplay items in a BaseResponse.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.QuickReplay;
import com.galvavex.assistant.http.BaseResponse;

import java.util.List;

public class QuickReplayListResponse extends BaseResponse{
    /**
     * Package-private, unlike its siblings' private fields, so same-package code can read it
     * without getmQuickList.
     */
    List<QuickReplay> mQuickList;

    public List<QuickReplay> getmQuickList()
    {
        return mQuickList;
    }
    public void setmQuickList(List<QuickReplay> mQuickList)
    {
        this.mQuickList = mQuickList;
    }
}
