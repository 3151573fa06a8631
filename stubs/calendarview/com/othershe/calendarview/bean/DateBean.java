// Stand-in for com.othershe.calendarview: one day cell (solar date [year, month, day] and its type: 0 previous month, 1 this month, 2 next month).
package com.othershe.calendarview.bean;

public class DateBean {
    private int[] solar;
    private int type;

    public DateBean(int[] solar, int type) {
        this.solar = solar;
        this.type = type;
    }

    public int[] getSolar() {
        return solar;
    }

    public void setSolar(int[] solar) {
        this.solar = solar;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
