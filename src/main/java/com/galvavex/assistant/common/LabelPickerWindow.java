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
import com.galvavex.assistant.data.DbLabel;
import com.galvavex.assistant.data.DbLabelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen popup with two wheels: the databases on the left, their labels on the right. Each
 * database's list starts with an entry for all of its patients, whose text ends in "所有患者" and
 * whose label id is empty.
 */
public class LabelPickerWindow extends PopupWindow implements View.OnClickListener {
    private static final String ALL_PATIENTS = "下的所有患者";

    /**
     * True after confirm, false after cancel or a tap outside the sheet.
     */
    public boolean confirmed;

    private View rootView;
    private View container;
    private View confirmButton;
    private LoopView labelPicker;
    private List<DbLabel> labels;
    private OnLabelSelectListener listener;
    private int groupIndex;
    private int itemIndex;

    public LabelPickerWindow(Builder builder) {
        labels = builder.labels == null ? new ArrayList<DbLabel>() : builder.labels;
        listener = builder.listener;
        groupIndex = builder.groupPosition < labels.size() ? builder.groupPosition : 0;
        rootView = LayoutInflater.from(builder.context).inflate(R.layout.layout_double_picker, null);
        container = rootView.findViewById(R.id.container_picker);
        confirmButton = rootView.findViewById(R.id.btn_confirm);
        ((TextView) rootView.findViewById(R.id.tv_title)).setText("标签筛选");
        LoopView dbPicker = (LoopView) rootView.findViewById(R.id.picker_first);
        labelPicker = (LoopView) rootView.findViewById(R.id.picker_second);
        dbPicker.setNotLoop();
        labelPicker.setNotLoop();
        ArrayList<String> dbNames = new ArrayList<>();
        for (DbLabel label : labels) {
            dbNames.add(label.getDbName().getName());
        }
        dbPicker.setArrayList(dbNames);
        showLabels(builder.itemPosition);
        dbPicker.setInitPosition(groupIndex);
        dbPicker.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                if (item != groupIndex) {
                    groupIndex = item;
                    showLabels(0);
                }
            }
        });
        labelPicker.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                itemIndex = item;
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

    private List<DbLabelProperty> labelsOf(int index) {
        if (index >= labels.size() || labels.get(index).getDbLabelProperties() == null) {
            return new ArrayList<>();
        }
        return labels.get(index).getDbLabelProperties();
    }

    private void showLabels(int position) {
        ArrayList<String> names = new ArrayList<>();
        if (groupIndex < labels.size()) {
            names.add(labels.get(groupIndex).getDbName().getName() + ALL_PATIENTS);
        }
        for (DbLabelProperty property : labelsOf(groupIndex)) {
            names.add(property.getLabel_name());
        }
        itemIndex = position < names.size() ? position : 0;
        labelPicker.setArrayList(names);
        labelPicker.setInitPosition(itemIndex);
    }

    public void show(Activity activity) {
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
        confirmed = v == confirmButton;
        if (confirmed && listener != null && groupIndex < labels.size()) {
            DbLabel db = labels.get(groupIndex);
            String dbText = db.getDbName().getName();
            String itemText;
            String labelId;
            if (itemIndex == 0) {
                itemText = dbText + ALL_PATIENTS;
                labelId = "";
            } else {
                DbLabelProperty property = labelsOf(groupIndex).get(itemIndex - 1);
                itemText = property.getLabel_name();
                labelId = property.getLabel_id();
            }
            listener.onLabelSelected(dbText, String.valueOf(itemIndex), itemText, labelId,
                    db.getDbName().getKey(), groupIndex, itemIndex);
        }
        hideWithAnimation();
    }

    public interface OnLabelSelectListener {
        void onLabelSelected(String groupText, String tagNo, String itemText, String labelId,
                             String dbName, int groupPosition, int position);
    }

    public static class Builder {
        private Context context;
        private OnLabelSelectListener listener;
        private ArrayList<DbLabel> labels;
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
