/*
 * Plain holder of three string values: a schedule name, num and sys_flag, each null until its
 * setter runs.
 */
package com.galvavex.assistant.data.response;

public class AffairNameManager {
    private String scheduleName;
    /**
     * num is held as text, not as a number.
     */
    private String num;
    private String sys_flag;

    public String getScheduleName() {
        return scheduleName;
    }

    public void setScheduleName(String scheduleName) {
        this.scheduleName = scheduleName;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getSys_flag() {
        return sys_flag;
    }

    public void setSys_flag(String sys_flag) {
        this.sys_flag = sys_flag;
    }
}
