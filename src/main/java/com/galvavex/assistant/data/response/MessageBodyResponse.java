/*
 * Response carrying one MessageBody, stored and returned as the same reference; the field is null
 * until setMessageBody runs.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.MessageBody;
import com.galvavex.assistant.http.BaseResponse;

public class MessageBodyResponse extends BaseResponse {

    private MessageBody messageBody;

    public MessageBody getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(MessageBody messageBody) {
        this.messageBody = messageBody;
    }
}
