/*
 * Response holding a list of FollowUpPlan entries.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.FollowUpPlan;
import com.galvavex.assistant.http.BaseResponse;

import java.util.List;

public class FollowUpPlanListResponse extends BaseResponse {
    /**
     * The accessors are named planList, not mPlanList, so field-based and property-based readers
     * see different names.
     */
    private List<FollowUpPlan> mPlanList;

    public List<FollowUpPlan> getPlanList() {
        return mPlanList;
    }

    public void setPlanList(List<FollowUpPlan> planList) {
        this.mPlanList = planList;
    }
}
