package com.galvavex.assistant.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bruce.pickerview.LoopListener;
import com.bruce.pickerview.LoopView;
import com.galvavex.assistant.R;
import com.galvavex.assistant.data.TableFieldItems;
import com.galvavex.assistant.data.TableFields;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen popup with two wheels: the tables on the left, the fields of the chosen table on the
 * right. Confirm reports the table's front name, the field key and the field name with both
 * indexes.
 */
public class TableFieldPickerWindow extends PopupWindow implements View.OnClickListener {
    private View rootView;
    private View container;
    private View confirmButton;
    private LoopView fieldPicker;
    private List<TableFields> tables;
    private OnTableFieldSelectListener listener;
    private int tableIndex;
    private int fieldIndex;

    public TableFieldPickerWindow(Builder builder) {
        tables = builder.tables == null ? new ArrayList<TableFields>() : builder.tables;
        listener = builder.listener;
        rootView = LayoutInflater.from(builder.context).inflate(R.layout.layout_double_picker, null);
        container = rootView.findViewById(R.id.container_picker);
        confirmButton = rootView.findViewById(R.id.btn_confirm);
        ((TextView) rootView.findViewById(R.id.tv_title)).setText("选择条件");
        LoopView tablePicker = (LoopView) rootView.findViewById(R.id.picker_first);
        fieldPicker = (LoopView) rootView.findViewById(R.id.picker_second);
        tablePicker.setNotLoop();
        fieldPicker.setNotLoop();
        ArrayList<String> tableNames = new ArrayList<>();
        for (TableFields table : tables) {
            tableNames.add(table.getTable().getFront_name());
        }
        tablePicker.setArrayList(tableNames);
        showFields();
        tablePicker.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                if (item != tableIndex) {
                    tableIndex = item;
                    showFields();
                }
            }
        });
        fieldPicker.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                fieldIndex = item;
            }
        });
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        rootView.setOnClickListener(this);
        setTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.FadeInPopWin);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private List<TableFieldItems> fieldsOf(int index) {
        if (index >= tables.size() || tables.get(index).getFields() == null) {
            return new ArrayList<>();
        }
        return tables.get(index).getFields();
    }

    private void showFields() {
        ArrayList<String> names = new ArrayList<>();
        for (TableFieldItems field : fieldsOf(tableIndex)) {
            names.add(field.getField_name());
        }
        fieldIndex = 0;
        fieldPicker.setArrayList(names);
        fieldPicker.setInitPosition(0);
    }

    public void showWithAnimation(Activity activity) {
        if (activity != null) {
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            animation.setDuration(400);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            container.startAnimation(animation);
        }
    }

    private void hideWithAnimation() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(400);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }
        });
        container.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            List<TableFieldItems> fields = fieldsOf(tableIndex);
            // A table without fields has nothing to pick, so confirm then only closes.
            if (listener != null && fieldIndex < fields.size()) {
                TableFieldItems field = fields.get(fieldIndex);
                listener.onFieldSelected(tables.get(tableIndex).getTable().getFront_name(),
                        field.getField_key(), field.getField_name(), tableIndex, fieldIndex);
            }
        }
        hideWithAnimation();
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
