/*
 * Database-and-label picker built on TwoWheelPickerWindow, which holds firstIndex and secondIndex;
 * this class supplies the right wheel through secondNames and reports the result in onClose.
 * Position 0 of the right wheel is the all-patients entry, so the label at data index i sits at
 * wheel position i+1, and onClose maps it back. Builder gathers the context, listener, labels and
 * initial positions before construction.
 */
package com.galvavex.assistant.common;

import android.content.Context;

import com.galvavex.assistant.data.DbLabel;
import com.galvavex.assistant.data.DbLabelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen popup with two wheels: the databases on the left, their labels on the right. Each
 * database's list starts with an entry for all of its patients, whose text ends in "所有患者" and
 * whose label id is empty.
 */
public class LabelPickerWindow extends TwoWheelPickerWindow {
    /**
     * Suffix appended to the database name for entry 0; onClose builds the same text so that the
     * reported text matches the wheel.
     */
    private static final String ALL_PATIENTS = "下的所有患者";

    /**
     * True after confirm, false after cancel or a tap outside the sheet.
     */
    public boolean confirmed;

    /**
     * Never null after construction, because a null builder list becomes an empty one.
     */
    private List<DbLabel> labels;
    private OnLabelSelectListener listener;

    public LabelPickerWindow(Builder builder) {
        super(builder.context, "标签筛选");
        labels = builder.labels == null ? new ArrayList<DbLabel>() : builder.labels;
        listener = builder.listener;
        // An initial group position past the end of the list falls back to 0; the item position is
        // handed to the base class unchecked.
        firstIndex = builder.groupPosition < labels.size() ? builder.groupPosition : 0;
        ArrayList<String> dbNames = new ArrayList<>();
        for (DbLabel label : labels) {
            dbNames.add(label.getDbName().getName());
        }
        setFirstNames(dbNames, builder.itemPosition);
    }

    /**
     * An out-of-range index or a null property list yields an empty list, so callers can iterate
     * without checks.
     */
    private List<DbLabelProperty> labelsOf(int index) {
        if (index >= labels.size() || labels.get(index).getDbLabelProperties() == null) {
            return new ArrayList<>();
        }
        return labels.get(index).getDbLabelProperties();
    }

    @Override
    protected ArrayList<String> secondNames() {
        ArrayList<String> names = new ArrayList<>();
        // With no databases the wheel list stays empty.
        if (firstIndex < labels.size()) {
            names.add(labels.get(firstIndex).getDbName().getName() + ALL_PATIENTS);
        }
        for (DbLabelProperty property : labelsOf(firstIndex)) {
            names.add(property.getLabel_name());
        }
        return names;
    }

    @Override
    protected void onClose(boolean confirmed) {
        this.confirmed = confirmed;
        // Nothing is reported on cancel or when there are no databases, but confirmed is still
        // recorded.
        if (confirmed && listener != null && firstIndex < labels.size()) {
            DbLabel db = labels.get(firstIndex);
            String dbText = db.getDbName().getName();
            String itemText;
            String labelId;
            // Position 0 is the all-patients entry and other positions are offset by one, e.g.
            // secondIndex 2 reads label property index 1.
            if (secondIndex == 0) {
                itemText = dbText + ALL_PATIENTS;
                labelId = "";
            } else {
                DbLabelProperty property = labelsOf(firstIndex).get(secondIndex - 1);
                itemText = property.getLabel_name();
                labelId = property.getLabel_id();
            }
            // tagNo is the wheel position as text, e.g. "0" for all patients; dbName receives the
            // database key, not its display name.
            listener.onLabelSelected(dbText, String.valueOf(secondIndex), itemText, labelId,
                    db.getDbName().getKey(), firstIndex, secondIndex);
        }
    }

    public interface OnLabelSelectListener {
        void onLabelSelected(String groupText, String tagNo, String itemText, String labelId,
                             String dbName, int groupPosition, int position);
    }

    public static class Builder {
        private Context context;
        private OnLabelSelectListener listener;
        private ArrayList<DbLabel> labels;
        /**
         * Both positions default to 0, so without setPosition the picker opens on the first
         * database and its all-patients entry.
         */
        private int groupPosition;
        private int itemPosition;

        public Builder(Context context, OnLabelSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setLabels(ArrayList<DbLabel> labels) {
            this.labels = labels;
            return this;
        }

        public Builder setPosition(int groupPosition, int itemPosition) {
            this.groupPosition = groupPosition;
            this.itemPosition = itemPosition;
            return this;
        }

        public LabelPickerWindow build() {
            return new LabelPickerWindow(this);
        }
    }
}
