/*
 * Serializable entry with a key, a display name, an int index that defaults to 0, and a list of
 * CaseOverViewItemTime rows held in mnut_table. The getter returns that list reference directly,
 * so edits through it change this item.
 */
package com.galvavex.assistant.data.response;

import java.io.Serializable;
import java.util.List;

public class CaseOverViewItem implements Serializable {
    private String key;
    private String name;
    private int index;
    private List<CaseOverViewItemTime> mnut_table;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<CaseOverViewItemTime> getMnut_table() {
        return mnut_table;
    }

    public void setMnut_table(List<CaseOverViewItemTime> mnut_table) {
        this.mnut_table = mnut_table;
    }
}
