/*
 * Draws a 7-column grid: the top row holds the weekday names, and up to six rows below hold the
 * days of the shown month, starting from the column of its first weekday. showPreviousMonth and
 * showNextMonth move the shown month (mSelYear, mSelMonth), clamp the selected day, and refresh
 * the optional month text. A tap within the touch slop is turned back into a day by reversing the
 * drawing geometry. A valid day becomes the selected one and the date-click listener is told.
 * Today is read once, when the view is built.
 */
package com.galvavex.assistant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

/**
 * One month as a grid of days under a row of weekday names (Sunday first). Today's number is
 * red, the selected day sits on a blue disc, and each day in the "has thing" list gets a dot.
 * Month is zero-based, as in Calendar.
 */
public class MonthDateView extends View {
    private static final int NUM_COLUMNS = 7;
    /**
     * Six day rows are enough for any month: the last cell used is at most index 6 + 31 - 1 = 36,
     * which is in row 5.
     */
    private static final int NUM_ROWS = 6;
    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};

    private static final int COLOR_DAY = Color.parseColor("#333333");
    private static final int COLOR_WEEK = Color.parseColor("#999999");
    private static final int COLOR_TODAY = Color.parseColor("#ff3b30");
    private static final int COLOR_SELECTED_BG = Color.parseColor("#13a4d3");
    private static final int COLOR_THING = Color.parseColor("#ff9500");

    /**
     * Static because CalendarFragment reads it through the class.
     */
    private static int mSelDay;

    /**
     * The shown month; mSelDay is the selected day within it.
     */
    private int mSelYear;
    private int mSelMonth;
    /**
     * Today's date, fixed when the view is constructed; it stays the same even if the view
     * outlives that day.
     */
    private int mCurrYear;
    private int mCurrMonth;
    private int mCurrDay;

    private Paint paint;
    private float downX;
    private float downY;
    private int touchSlop;

    private List<Integer> daysHasThingList;
    private TextView dateText;
    private OnDateClickListener dateClick;

    public MonthDateView(Context context) {
        this(context, null);
    }

    public MonthDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        Calendar calendar = Calendar.getInstance();
        mCurrYear = calendar.get(Calendar.YEAR);
        mCurrMonth = calendar.get(Calendar.MONTH);
        mCurrDay = calendar.get(Calendar.DAY_OF_MONTH);
        mSelYear = mCurrYear;
        mSelMonth = mCurrMonth;
        mSelDay = mCurrDay;
    }

    public interface OnDateClickListener {
        void onDateClick();
    }

    public void setDateClick(OnDateClickListener dateClick) {
        this.dateClick = dateClick;
    }

    public static int getmSelDay() {
        return mSelDay;
    }

    public int getmSelYear() {
        return mSelYear;
    }

    public int getmSelMonth() {
        return mSelMonth;
    }

    /**
     * The text view that shows the month on screen, as "2024年3月".
     */
    public void setTextView(TextView dateText) {
        this.dateText = dateText;
        updateDateText();
    }

    public void setDaysHasThingList(List<Integer> daysHasThingList) {
        this.daysHasThingList = daysHasThingList;
        invalidate();
    }

    public void showPreviousMonth() {
        // January (0) steps back to December (11) of the previous year.
        if (mSelMonth == 0) {
            mSelYear--;
            mSelMonth = 11;
        } else {
            mSelMonth--;
        }
        onMonthChanged();
    }

    public void showNextMonth() {
        if (mSelMonth == 11) {
            mSelYear++;
            mSelMonth = 0;
        } else {
            mSelMonth++;
        }
        onMonthChanged();
    }

    /**
     * Keeps the selected day inside the new month, e.g. 31 becomes 30 in April.
     */
    private void onMonthChanged() {
        mSelDay = Math.min(mSelDay, getMonthDays(mSelYear, mSelMonth));
        updateDateText();
        invalidate();
    }

    private void updateDateText() {
        if (dateText != null) {
            dateText.setText(mSelYear + "年" + (mSelMonth + 1) + "月");
        }
    }

    private static int getMonthDays(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields, so only the given year, the month and day 1 are
        // set. getActualMaximum then gives, e.g., 29 for February in a leap year.
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Column of the month's first day: 0 for Sunday.
     */
    private static int getFirstDayColumn(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so this gives 0 to 6.
        return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // The default height is 40dp per row, for the weekday row plus six day rows: 280dp in
            // all.
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    40 * (NUM_ROWS + 1), getResources().getDisplayMetrics());
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float columnWidth = getWidth() / (float) NUM_COLUMNS;
        float rowHeight = getHeight() / (float) (NUM_ROWS + 1);
        // ascent is negative, so subtracting this average moves the baseline down and centres the
        // text on a y value.
        float textOffset = (paint.descent() + paint.ascent()) / 2;

        paint.setColor(COLOR_WEEK);
        for (int i = 0; i < NUM_COLUMNS; i++) {
            canvas.drawText(WEEK_NAMES[i], columnWidth * (i + 0.5f), rowHeight / 2 - textOffset, paint);
        }

        int firstColumn = getFirstDayColumn(mSelYear, mSelMonth);
        int monthDays = getMonthDays(mSelYear, mSelMonth);
        float radius = Math.min(columnWidth, rowHeight) * 0.4f;
        for (int day = 1; day <= monthDays; day++) {
            // E.g. if the 1st falls on Wednesday (column 3), day 10 is cell 12: column 5, day row
            // 1. centerY is then 2.5 row heights, because the weekday header takes the first row.
            int index = firstColumn + day - 1;
            float centerX = columnWidth * (index % NUM_COLUMNS + 0.5f);
            float centerY = rowHeight * (index / NUM_COLUMNS + 1.5f);

            // When the selected day is also today, the selected disc is drawn instead of today's
            // red.
            if (day == mSelDay) {
                paint.setColor(COLOR_SELECTED_BG);
                canvas.drawCircle(centerX, centerY, radius, paint);
                paint.setColor(Color.WHITE);
            } else if (mSelYear == mCurrYear && mSelMonth == mCurrMonth && day == mCurrDay) {
                paint.setColor(COLOR_TODAY);
            } else {
                paint.setColor(COLOR_DAY);
            }
            canvas.drawText(String.valueOf(day), centerX, centerY - textOffset, paint);

            if (daysHasThingList != null && daysHasThingList.contains(day)) {
                paint.setColor(COLOR_THING);
                canvas.drawCircle(centerX, centerY + radius * 0.7f, radius * 0.12f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Returning true on DOWN is needed to receive the matching UP.
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // Only a touch that moved less than the slop on both axes counts as a tap, so
                // drags are ignored.
                if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                    // performClick keeps accessibility services and any click listener informed.
                    performClick();
                    onDayTouched(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    private void onDayTouched(float x, float y) {
        float columnWidth = getWidth() / (float) NUM_COLUMNS;
        float rowHeight = getHeight() / (float) (NUM_ROWS + 1);
        if (columnWidth <= 0 || rowHeight <= 0) {
            return;
        }
        // Subtracting 1 skips the weekday row, so a tap there gives a negative row and is ignored.
        // column can reach 7 only at the right edge, where x equals the width.
        int row = (int) (y / rowHeight) - 1;
        int column = (int) (x / columnWidth);
        if (row < 0 || column >= NUM_COLUMNS) {
            return;
        }
        // Reverses the cell index from onDraw. E.g. with the 1st in column 3, day row 1 column 0
        // gives 7 - 3 + 1 = 5. Day row 0 column 1 gives -1, a blank cell, which is ignored.
        int day = row * NUM_COLUMNS + column - getFirstDayColumn(mSelYear, mSelMonth) + 1;
        if (day < 1 || day > getMonthDays(mSelYear, mSelMonth)) {
            return;
        }
        mSelDay = day;
        invalidate();
        // The listener gets no arguments; it reads the choice through getmSelDay, getmSelYear and
        // getmSelMonth.
        if (dateClick != null) {
            dateClick.onDateClick();
        }
    }
}
