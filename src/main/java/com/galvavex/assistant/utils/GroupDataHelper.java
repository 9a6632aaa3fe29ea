/*
 * Keeps a reference to the last list passed to saveGroups, not a copy.
 */
package com.galvavex.assistant.utils;

import com.galvavex.entity.PatientGroup;

import java.util.List;

/**
 * 保存最近一次加载的患者分组
 */
public class GroupDataHelper {

    private List<PatientGroup> groups;

    public void saveGroups(List<PatientGroup> groups) {
        this.groups = groups;
    }
}
