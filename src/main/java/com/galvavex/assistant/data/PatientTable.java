/*
 * Holds one table record tied to a wx_pid, q_id and qp_id. It has two times, each kept as a long
 * plus a separate _str text, a name and fp_name, an int source and two URL strings. Every field is
 * read and written through plain accessors. Nothing keeps a long time and its _str text in step,
 * so a caller changing one must update the other itself.
 */
package com.galvavex.assistant.data;

public class PatientTable {

    private String id;

    private String q_id;

    private String wx_pid;

    /**
     * Defaults to 0 when the record never had it set, so 0 cannot be told apart from an unset
     * time.
     */
    private long addtime;

    private String addtime_str;

    private String qp_id;

    private String name;

    /**
     * Like addtime, a primitive long that reads 0 until set; f_time_str is separate and not
     * derived from it.
     */
    private long f_time;

    private String fp_name;

    private String f_time_str;

    /**
     * An int with no allowed values enforced here; it reads 0 until set.
     */
    private int source;

    /**
     * Both URLs are plain strings; nothing parses or validates them.
     */
    private String survey_url;

    private String followupplan_url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQ_id() {
        return q_id;
    }

    public void setQ_id(String q_id) {
        this.q_id = q_id;
    }

    public String getWx_pid() {
        return wx_pid;
    }

    public void setWx_pid(String wx_pid) {
        this.wx_pid = wx_pid;
    }

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public String getAddtime_str() {
        return addtime_str;
    }

    public void setAddtime_str(String addtime_str) {
        this.addtime_str = addtime_str;
    }

    public String getQp_id() {
        return qp_id;
    }

    public void setQp_id(String qp_id) {
        this.qp_id = qp_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getF_time() {
        return f_time;
    }

    public void setF_time(long f_time) {
        this.f_time = f_time;
    }

    public String getFp_name() {
        return fp_name;
    }

    public void setFp_name(String fp_name) {
        this.fp_name = fp_name;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getSurvey_url() {
        return survey_url;
    }

    public void setSurvey_url(String survey_url) {
        this.survey_url = survey_url;
    }

    public String getFollowupplan_url() {
        return followupplan_url;
    }

    public void setFollowupplan_url(String followupplan_url) {
        this.followupplan_url = followupplan_url;
    }

    public String getF_time_str() {
        return f_time_str;
    }

    public void setF_time_str(String f_time_str) {
        this.f_time_str = f_time_str;
    }
}
