/*
 * Response combining a list of MonthGroupCase entries with a totalCout string, an ArrayList of
 * AdverBanner entries and a redPot string, each stored and read separately.
 */
package com.galvavex.assistant.data.response;

import com.galvavex.assistant.data.AdverBanner;
import com.galvavex.assistant.data.MonthGroupCase;
import com.galvavex.assistant.http.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class MonthGropCaseResponse extends BaseResponse {
    private List<MonthGroupCase> monthCaseList;
    /**
     * Held as text, so it must be parsed before any arithmetic, and nothing here makes it match
     * the size of monthCaseList.
     */
    private String totalCout;
    /**
     * Declared as ArrayList rather than List, so callers must supply that type.
     */
    private ArrayList<AdverBanner> bannerArrayList;
    private String redPot;

    public List<MonthGroupCase> getMonthCaseList() {
        return monthCaseList;
    }

    public void setMonthCaseList(List<MonthGroupCase> monthCaseList) {
        this.monthCaseList = monthCaseList;
    }

    public String getTotalCout() {
        return totalCout;
    }

    public void setTotalCout(String totalCout) {
        this.totalCout = totalCout;
    }

    public ArrayList<AdverBanner> getBannerArrayList() {
        return bannerArrayList;
    }

    public void setBannerArrayList(ArrayList<AdverBanner> bannerArrayList) {
        this.bannerArrayList = bannerArrayList;
    }

    public String getRedPot() {
        return redPot;
    }

    public void setRedPot(String redPot) {
        this.redPot = redPot;
    }
}
