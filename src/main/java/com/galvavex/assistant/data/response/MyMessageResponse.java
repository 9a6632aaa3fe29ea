/*
 * Response holding a list of MyMessage entries under the singular-named field myMessage, null
 * until setMyMessage runs.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.MyMessage;
import com.galvavex.assistant.http.BaseResponse;

import java.util.List;

public class MyMessageResponse extends BaseResponse {
    private List<MyMessage> myMessage;

    public List<MyMessage> getMyMessage() {
        return myMessage;
    }

    public void setMyMessage(List<MyMessage> myMessage) {
        this.myMessage = myMessage;
    }
}
