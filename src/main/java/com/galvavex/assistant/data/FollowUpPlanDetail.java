/*
 * Describes one plan step: a first flag, a count num paired with a Constant.DateUnit, a time,
 * content text and a DepartTable. The primitive fields default to false and 0, while unit, content
 * and table stay null until set.
 */
package com.galvavex.assistant.data;

public class FollowUpPlanDetail {
    private boolean first;
    private int num;
    private Constant.DateUnit unit;
    private long time;
    private String content;
    private DepartTable table;

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public Constant.DateUnit getUnit() {
        return unit;
    }

    public void setUnit(Constant.DateUnit unit) {
        this.unit = unit;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public DepartTable getTable() {
        return table;
    }

    public void setTable(DepartTable table) {
        this.table = table;
    }
}
