// Stand-in for com.othershe.calendarview: told the [year, month, day] shown after the month changes.
package com.othershe.calendarview.listener;

public interface OnPagerChangeListener {
    void onPagerChanged(int[] date);
}
