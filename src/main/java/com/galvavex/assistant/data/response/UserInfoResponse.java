/*
 * Extends BaseResponse with a single UserInfo value, null until setUserInfo is called.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.UserInfo;
import com.galvavex.assistant.http.BaseResponse;

public class UserInfoResponse extends BaseResponse {
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
