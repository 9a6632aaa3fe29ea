/*
 * Builds a two-wheel picker from a list of TableFields. Table front names fill the first wheel,
 * and secondNames() supplies the chosen table's field names on demand. The base class keeps
 * firstIndex and secondIndex current as the wheels turn, and onClose reads them to look up the
 * picked table and field for the listener.
 */
package com.galvavex.assistant.common;

import android.app.Activity;
import android.content.Context;

import com.galvavex.assistant.data.TableFieldItems;
import com.galvavex.assistant.data.TableFields;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen popup with two wheels: the tables on the left, the fields of the chosen table on the
 * right. Confirm reports the table's front name, the field key and the field name with both
 * indexes.
 */
public class TableFieldPickerWindow extends TwoWheelPickerWindow {
    private List<TableFields> tables;
    private OnTableFieldSelectListener listener;

    public TableFieldPickerWindow(Builder builder) {
        super(builder.context, "选择条件");
        // A null list becomes empty, so fieldsOf and the name loops never dereference null.
        tables = builder.tables == null ? new ArrayList<TableFields>() : builder.tables;
        listener = builder.listener;
        ArrayList<String> tableNames = new ArrayList<>();
        for (TableFields table : tables) {
            tableNames.add(table.getTable().getFront_name());
        }
        // This call must come after tables is assigned, because setFirstNames calls secondNames(),
        // which reads tables. The superclass constructor runs before these fields are set.
        // Position 0 starts the second wheel on the first field.
        setFirstNames(tableNames, 0);
    }

    /**
     * Returns an empty list for an index past the end or for a table whose fields are null. With
     * no tables, fieldsOf(0) is empty because 0 >= 0.
     */
    private List<TableFieldItems> fieldsOf(int index) {
        if (index >= tables.size() || tables.get(index).getFields() == null) {
            return new ArrayList<>();
        }
        return tables.get(index).getFields();
    }

    @Override
    protected ArrayList<String> secondNames() {
        ArrayList<String> names = new ArrayList<>();
        for (TableFieldItems field : fieldsOf(firstIndex)) {
            names.add(field.getField_name());
        }
        return names;
    }

    public void showWithAnimation(Activity activity) {
        show(activity);
    }

    @Override
    protected void onClose(boolean confirmed) {
        if (confirmed) {
            List<TableFieldItems> fields = fieldsOf(firstIndex);
            // A table without fields has nothing to pick, so confirm then only closes.
            if (listener != null && secondIndex < fields.size()) {
                TableFieldItems field = fields.get(secondIndex);
                // A secondIndex in range means fields is non-empty. That only happens when
                // firstIndex is within tables, so this get stays in bounds.
                listener.onFieldSelected(tables.get(firstIndex).getTable().getFront_name(),
                        field.getField_key(), field.getField_name(), firstIndex, secondIndex);
            }
        }
    }

    public interface OnTableFieldSelectListener {
        void onFieldSelected(String tableName, String fieldKey, String fieldName, int tableIndex, int fieldIndex);
    }

    public static class Builder {
        private Context context;
        private OnTableFieldSelectListener listener;
        private List<TableFields> tables;

        public Builder(Context context, OnTableFieldSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTables(List<TableFields> tables) {
            this.tables = tables;
            return this;
        }

        public TableFieldPickerWindow build() {
            return new TableFieldPickerWindow(this);
        }
    }
}
