// Small replacement for the Android-PickerView library: a bottom sheet with year, month and day
// wheels that reports the confirmed date as "yyyy-MM-dd".
package com.bruce.pickerview.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bruce.pickerview.LoopListener;
import com.bruce.pickerview.LoopView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DatePickerPopWin extends PopupWindow {

    public interface OnDatePickedListener {
        void onDatePickCompleted(int year, int month, int day, String dateDesc);
    }

    private final OnDatePickedListener listener;
    private final int minYear;
    private final LoopView dayView;
    private int year;
    private int month;
    private int day;

    private DatePickerPopWin(Builder builder) {
        super(builder.context);
        Context context = builder.context;
        listener = builder.listener;
        minYear = builder.minYear;
        int maxYear = Math.max(builder.minYear, builder.maxYear);

        Calendar calendar = Calendar.getInstance();
        if (builder.dateChose != null) {
            try {
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(builder.dateChose));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        year = Math.max(minYear, Math.min(calendar.get(Calendar.YEAR), maxYear));
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);

        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        View.OnClickListener dismissOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(0x80000000);
        root.setOnClickListener(dismissOnClick);

        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        sheet.setClickable(true);
        root.addView(sheet, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0xFFF0F0F0);
        bar.addView(barButton(context, "取消", 0xFF999999, padding, dismissOnClick));
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(barButton(context, "确定", 0xFF2D8CF0, padding, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onDatePickCompleted(year, month, day,
                            String.format(Locale.CHINA, "%04d-%02d-%02d", year, month, day));
                }
            }
        }));
        sheet.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        sheet.addView(wheels);

        LoopView yearView = new LoopView(context);
        LoopView monthView = new LoopView(context);
        dayView = new LoopView(context);
        wheels.addView(yearView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(monthView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(dayView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        ArrayList<String> years = new ArrayList<>();
        for (int y = minYear; y <= maxYear; y++) {
            years.add(y + "年");
        }
        ArrayList<String> months = new ArrayList<>();
        for (int m = 1; m <= 12; m++) {
            months.add(m + "月");
        }
        yearView.setNotLoop();
        yearView.setArrayList(years);
        yearView.setInitPosition(year - minYear);
        monthView.setArrayList(months);
        monthView.setInitPosition(month - 1);
        updateDays();

        yearView.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                year = minYear + item;
                updateDays();
            }
        });
        monthView.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                month = item + 1;
                updateDays();
            }
        });
        dayView.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                day = item + 1;
            }
        });

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private static TextView barButton(Context context, String text, int color, int padding,
                                      View.OnClickListener onClick) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(16);
        button.setPadding(padding, padding / 2, padding, padding / 2);
        button.setOnClickListener(onClick);
        return button;
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        day = Math.min(day, count);
        ArrayList<String> days = new ArrayList<>();
        for (int d = 1; d <= count; d++) {
            days.add(d + "日");
        }
        dayView.setArrayList(days);
        dayView.setInitPosition(day - 1);
    }

    /**
     * The sheet appears at once here, and a null activity is not checked for. The library's
     * showPopWin checks for a null activity and slides the sheet up with an animation.
     */
    public void showPopWin(Activity activity) {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Only minYear, maxYear and dateChose can be set here. The library's Builder also takes
     * textConfirm, textCancel, btnTextSize, viewTextSize, colorCancel, colorConfirm and
     * showDayMonthYear. In their place this popup uses the fixed labels, colours and
     * year-month-day wheel order set in its constructor.
     */
    public static class Builder {
        private final Context context;
        private final OnDatePickedListener listener;
        private int minYear = 1900;
        private int maxYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        private String dateChose;

        public Builder(Context context, OnDatePickedListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder minYear(int minYear) {
            this.minYear = minYear;
            return this;
        }

        public Builder maxYear(int maxYear) {
            this.maxYear = maxYear;
            return this;
        }

        public Builder dateChose(String dateChose) {
            this.dateChose = dateChose;
            return this;
        }

        public DatePickerPopWin build() {
            return new DatePickerPopWin(this);
        }
    }
}
