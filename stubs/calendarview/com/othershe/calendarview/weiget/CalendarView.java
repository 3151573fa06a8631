// Stand-in for com.othershe.calendarview: a month calendar (Sunday-first grid of day cells) that pages between months inside its start/end range, marks the chosen day and the days given by updateMonthData, and reports paging and taps.
package com.othershe.calendarview.weiget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.othershe.calendarview.bean.DateBean;
import com.othershe.calendarview.bean.ShowTypeBean;
import com.othershe.calendarview.listener.OnPagerChangeListener;
import com.othershe.calendarview.listener.OnSingleChooseListener;
import com.othershe.calendarview.utils.CalendarUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Each render clears the view and rebuilds a weekday header plus six rows of seven cells, blank
 * before the first day and after the last. Paging, today, a tap on a day, and new data for the
 * shown month all call render. showMonth silently ignores any month outside the start/end range.
 */
public class CalendarView extends LinearLayout {
    private int[] mStartDate = {1900, 1, 1};
    private int[] mEndDate = {2049, 12, 31};
    private int[] mDisableStartDate;
    private int[] mDisableEndDate;
    private int[] mInitDate = CalendarUtil.getCurrentDate();
    private int[] mSingleDate;
    private int mYear;
    private int mMonth;
    private final Map<String, Map<Integer, ShowTypeBean>> mMonthData = new HashMap<>();
    private OnPagerChangeListener mPagerChangeListener;
    private OnSingleChooseListener mSingleChooseListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public CalendarView setStartEndDate(String startDate, String endDate) {
        mStartDate = CalendarUtil.strToArray(startDate);
        mEndDate = CalendarUtil.strToArray(endDate);
        return this;
    }

    /** Kept as given; every day of the shown month can be chosen. */
    public CalendarView setDisableStartEndDate(String startDate, String endDate) {
        mDisableStartDate = CalendarUtil.strToArray(startDate);
        mDisableEndDate = CalendarUtil.strToArray(endDate);
        return this;
    }

    public CalendarView setInitDate(String date) {
        mInitDate = CalendarUtil.strToArray(date);
        return this;
    }

    public CalendarView setSingleDate(String date) {
        mSingleDate = CalendarUtil.strToArray(date);
        return this;
    }

    public void init() {
        mYear = mInitDate[0];
        mMonth = mInitDate[1];
        render();
    }

    public void setOnPagerChangeListener(OnPagerChangeListener listener) {
        mPagerChangeListener = listener;
    }

    public void setOnSingleChooseListener(OnSingleChooseListener listener) {
        mSingleChooseListener = listener;
    }

    private static int monthIndex(int year, int month) {
        return year * 12 + month - 1;
    }

    private void showMonth(int year, int month) {
        int index = monthIndex(year, month);
        if (index < monthIndex(mStartDate[0], mStartDate[1]) || index > monthIndex(mEndDate[0], mEndDate[1])) return;
        mYear = year;
        mMonth = month;
        render();
        if (mPagerChangeListener != null) {
            boolean chosenHere = mSingleDate != null && mSingleDate[0] == year && mSingleDate[1] == month;
            mPagerChangeListener.onPagerChanged(new int[]{year, month, chosenHere ? mSingleDate[2] : 1});
        }
    }

    public void lastMonth() {
        int index = monthIndex(mYear, mMonth) - 1;
        showMonth(index / 12, index % 12 + 1);
    }

    public void nextMonth() {
        int index = monthIndex(mYear, mMonth) + 1;
        showMonth(index / 12, index % 12 + 1);
    }

    /** Chooses today and shows its month. */
    public void today() {
        mSingleDate = CalendarUtil.getCurrentDate();
        if (mSingleDate[0] == mYear && mSingleDate[1] == mMonth) {
            render();
        } else {
            showMonth(mSingleDate[0], mSingleDate[1]);
        }
    }

    /** Marks the given days of month [month] (e.g. "03") of [year]; shown when that month is. */
    public void updateMonthData(HashMap<Integer, ShowTypeBean> data, int year, String month) {
        int monthNumber = Integer.parseInt(month.trim());
        mMonthData.put(year + "." + monthNumber, new HashMap<>(data));
        if (year == mYear && monthNumber == mMonth) render();
    }

    private void render() {
        removeAllViews();
        Context context = getContext();
        String[] weekDays = {"日", "一", "二", "三", "四", "五", "六"};
        LinearLayout header = newRow(context);
        for (String name : weekDays) header.addView(newCell(context, name, Color.GRAY));
        addView(header);
        int first = CalendarUtil.getFirstWeekOfMonth(mYear, mMonth);
        int days = CalendarUtil.getMonthDays(mYear, mMonth);
        Map<Integer, ShowTypeBean> marks = mMonthData.get(mYear + "." + mMonth);
        LinearLayout row = null;
        for (int cell = 0; cell < 42; cell++) {
            if (cell % 7 == 0) {
                row = newRow(context);
                addView(row);
            }
            int day = cell - first + 1;
            if (day < 1 || day > days) {
                row.addView(newCell(context, "", Color.TRANSPARENT));
                continue;
            }
            final int[] solar = {mYear, mMonth, day};
            TextView dayView = newCell(context, String.valueOf(day), Color.BLACK);
            ShowTypeBean mark = marks == null ? null : marks.get(day);
            if (mark != null && mark.getResId() != 0) dayView.setBackgroundResource(mark.getResId());
            boolean chosen = mSingleDate != null && mSingleDate[0] == mYear && mSingleDate[1] == mMonth && mSingleDate[2] == day;
            if (chosen) {
                dayView.setTypeface(Typeface.DEFAULT_BOLD);
                dayView.setSelected(true);
            }
            dayView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSingleDate = solar;
                    render();
                    if (mSingleChooseListener != null) mSingleChooseListener.onSingleChoose(v, new DateBean(solar, 1));
                }
            });
            row.addView(dayView);
        }
    }

    private static LinearLayout newRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private static TextView newCell(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        view.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return view;
    }
}
