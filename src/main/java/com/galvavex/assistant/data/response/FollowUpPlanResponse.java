/*
 * Response pairing one FollowUpPlan with two strings, schdule_stauts and remind_time, which are
 * stored beside the plan rather than inside it.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.FollowUpPlan;
import com.galvavex.assistant.http.BaseResponse;

public class FollowUpPlanResponse extends BaseResponse {
    private FollowUpPlan plan;
    private String schdule_stauts;
    /**
     * Held as text; no time format is checked or parsed here.
     */
    private String remind_time;

    public FollowUpPlan getPlan() {
        return plan;
    }

    public void setPlan(FollowUpPlan plan) {
        this.plan = plan;
    }

    public String getRemind_time() {
        return remind_time;
    }

    public void setRemind_time(String remind_time) {
        this.remind_time = remind_time;
    }

    public String getSchdule_stauts() {
        return schdule_stauts;
    }

    public void setSchdule_stauts(String schdule_stauts) {
        this.schdule_stauts = schdule_stauts;
    }
}
