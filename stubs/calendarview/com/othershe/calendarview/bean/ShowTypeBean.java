// Stand-in for com.othershe.calendarview: a mark drawn behind one day of a month (type, background drawable, day of month).
package com.othershe.calendarview.bean;

public class ShowTypeBean {
    private int type;
    private int resId;
    private int day;

    public ShowTypeBean(int type, int resId, int day) {
        this.type = type;
        this.resId = resId;
        this.day = day;
    }

    public int getResId() {
        return resId;
    }
}
