/*
 * Holds a doctor's userid, nickname and num as strings, written only through setters.
 */
package com.galvavex.assistant.data;

public class DepDoctor {
    private String userid;
    private String nickname;
    private String num;

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
