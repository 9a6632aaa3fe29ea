/*
 * Holds one month's group of MedicalRecord entries with that month's time kept two ways, as a
 * numeric value and as text. Both are set separately.
 */
package com.galvavex.assistant.data;

import com.galvavex.entity.MedicalRecord;

import java.util.List;

public class MonthGroupCase {
    // 下面为医生端月份分组的病例
    private List<MedicalRecord> month_group_case;

    public List<MedicalRecord> getMonth_group_case() {
        return month_group_case;
    }

    public void setMonth_group_case(List<MedicalRecord> month_group_case) {
        this.month_group_case = month_group_case;
    }


    // 时间戳
    private Long date_time;

    /**
     * The value is a boxed Long, so it is null until set, and unboxing it into a long then throws
     * NullPointerException.
     */
    public Long getDate_time() {
        return date_time;
    }

    public void setDate_time(Long date_time) {
        this.date_time = date_time;
    }

    // 时间字符串
    private String data_time_str;

    public String getData_time_str() {
        return data_time_str;
    }

    public void setData_time_str(String data_time_str) {
        this.data_time_str = data_time_str;
    }

}
