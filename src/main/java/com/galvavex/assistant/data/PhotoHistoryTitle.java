/*
 * Header row for a group of photo history entries: who added them, when, whether they were input,
 * and a time mark. The no-argument constructor leaves everything unset; the three-argument one
 * fills only timeMark, is_input and nickName, so id and userid stay null and addtime stays 0.
 */
package com.galvavex.assistant.data;

public class PhotoHistoryTitle {
    private String id;
    private String userid;
    private String nickName;
    /**
     * Primitive long, so an unset time reads as 0; addtimeStr is the separate string form and is
     * not derived from it here.
     */
    private long addtime;
    private String addtimeStr;
    private String is_input;
    private String timeMark;

    public PhotoHistoryTitle() {
    }

    /**
     * Parameters come in the order timeMark, is_input, nickName, which differs from field order,
     * so positional arguments must follow this order.
     */
    public PhotoHistoryTitle(String timeMark, String is_input, String nickName) {
        this.timeMark = timeMark;
        this.is_input = is_input;
        this.nickName = nickName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public String getAddtimeStr() {
        return addtimeStr;
    }

    public void setAddtimeStr(String addtimeStr) {
        this.addtimeStr = addtimeStr;
    }

    public String getIs_input() {
        return is_input;
    }

    public void setIs_input(String is_input) {
        this.is_input = is_input;
    }

    public String getTimeMark() {
        return timeMark;
    }

    public void setTimeMark(String timeMark) {
        this.timeMark = timeMark;
    }
}
