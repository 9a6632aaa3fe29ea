/*
 * Describes one form field: key, name and current value, three int codes for field, input and
 * value type, a neccessary flag, a sort position and a list of options. FormItem is one option, a
 * pair of k and v strings, with a static build() that returns an empty pair.
 */
package com.galvavex.assistant.data;

import java.util.List;

public class FormData {
    private String key;
    private String name;
    private String value;
    /**
     * These three codes are plain ints that this class gives no meaning to. They read as 0 when
     * never set.
     */
    private int field_type;
    private int input_type;
    private int value_type;
    private boolean neccessary;
    private String sort_pos;
    /**
     * The list is kept by reference, and it is null, not empty, when no options were set.
     */
    private List<FormItem> items;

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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getField_type() {
        return field_type;
    }

    public void setField_type(int field_type) {
        this.field_type = field_type;
    }

    public int getInput_type() {
        return input_type;
    }

    public void setInput_type(int input_type) {
        this.input_type = input_type;
    }

    public int getValue_type() {
        return value_type;
    }

    public void setValue_type(int value_type) {
        this.value_type = value_type;
    }

    public boolean isNeccessary() {
        return neccessary;
    }

    public void setNeccessary(boolean neccessary) {
        this.neccessary = neccessary;
    }

    public void setSort_pos(String sort_pos) {
        this.sort_pos = sort_pos;
    }

    public List<FormItem> getItems() {
        return items;
    }

    public void setItems(List<FormItem> items) {
        this.items = items;
    }

    public static class FormItem {
        private String k;
        private String v;

        public String getK() {
            return k;
        }

        public void setK(String k) {
            this.k = k;
        }

        public String getV() {
            return v;
        }

        public void setV(String v) {
            this.v = v;
        }

        public static FormItem build() {
            return new FormItem();
        }
    }
}
