/*
 * Response carrying a list of MessageBody entries together with a WxInfo holding an ex_pid, name,
 * img and the qxguanzhu flag. The list and the info object are set separately, so either can be
 * present without the other.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.MessageBody;
import com.galvavex.assistant.http.BaseResponse;

import java.util.List;

public class MessageBodyListResponse extends BaseResponse {

    private List<MessageBody> messageBodyList;
    private WxInfo info;

    public List<MessageBody> getMessageBodyList() {
        return messageBodyList;
    }

    public void setMessageBodyList(List<MessageBody> messageBodyList) {
        this.messageBodyList = messageBodyList;
    }

    public WxInfo getInfo() {
        return info;
    }

    public void setInfo(WxInfo info) {
        this.info = info;
    }

    /**
     * Static nested class, so it can be created without a MessageBodyListResponse instance.
     */
    public static class WxInfo {
        private String ex_pid;
        private String name;
        private String img;
        /**
         * Primitive boolean, false until setQxguanzhu runs.
         */
        private boolean qxguanzhu;

        /**
         * Returns a fresh WxInfo with null strings and qxguanzhu false; callers then fill it
         * through the setters.
         */
        public static WxInfo build(){
            return new WxInfo();
        }

        public boolean isQxguanzhu() {
            return qxguanzhu;
        }

        public void setQxguanzhu(boolean qxguanzhu) {
            this.qxguanzhu = qxguanzhu;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEx_pid() {
            return ex_pid;
        }

        public void setEx_pid(String ex_pid) {
            this.ex_pid = ex_pid;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }

}
