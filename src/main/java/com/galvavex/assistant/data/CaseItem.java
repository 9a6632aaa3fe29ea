/*
 * Holds one case record field, with a name, key, type, an int flag and a nested list of child
 * items, and lets it travel between Android components as a Parcelable. writeToParcel and CREATOR
 * form a pair: the four strings go first, then add and is_hidden packed in a Bundle, and
 * createFromParcel must read them back in exactly that order.
 */
package com.galvavex.assistant.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 病例项
 */
public class CaseItem implements Parcelable {
    private String id;
    private String name;
    private String key;
    private String type;
    private int add;

    public String getApp_form_single() {
        return app_form_single;
    }

    public void setApp_form_single(String app_form_single) {
        this.app_form_single = app_form_single;
    }

    private String app_form_single;

    public String getData_id() {
        return data_id;
    }

    public void setData_id(String data_id) {
        this.data_id = data_id;
    }

    private String data_id;
    /**
     * Child items of this same type, so records can nest to any depth; the getter returns the
     * stored list itself.
     */
    private ArrayList<CaseItem> value;
    private boolean is_hidden;

    /**
     * Rebuilds an item through the no-arg constructor and assigns fields directly; each read must
     * match the order and types written in writeToParcel, or later values are read from the wrong
     * position.
     */
    public static final  Parcelable.Creator CREATOR = new Parcelable.Creator(){

        @Override
        public CaseItem createFromParcel(Parcel source) {
            CaseItem caseItem = new CaseItem();
            caseItem.id = source.readString();
            caseItem.name = source.readString();
            caseItem.key = source.readString();
            caseItem.type = source.readString();
            // The two primitives come from a Bundle keyed by name, so their lookup does not depend
            // on order within the Bundle, only on the keys matching those written.
            Bundle bundle = source.readBundle();
            caseItem.add = bundle.getInt("add");
            caseItem.is_hidden = bundle.getBoolean("is_hidden");
            return caseItem;
        }

        @Override
        public CaseItem[] newArray(int size) {
            return new CaseItem[size];
        }
    };

    public static Parcelable.Creator getCreator() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(key);
        dest.writeString(type);
        Bundle bundle = new Bundle();
        bundle.putInt("add",add);
        bundle.putBoolean("is_hidden",is_hidden);
        dest.writeBundle(bundle);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getAdd() {
        return add;
    }

    public void setAdd(int add) {
        this.add = add;
    }

    public ArrayList<CaseItem> getValue() {
        return value;
    }

    public void setValue(ArrayList<CaseItem> value) {
        this.value = value;
    }

    public boolean is_hidden() {
        return is_hidden;
    }

    public void setIs_hidden(boolean is_hidden) {
        this.is_hidden = is_hidden;
    }

}
