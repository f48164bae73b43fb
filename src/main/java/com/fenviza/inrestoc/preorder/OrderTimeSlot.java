package com.fenviza.inrestoc.preorder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The ordering hours of one weekday: parallel lists of range starts and ends, so range i runs
 * from getFromTimes().get(i) to getToTimes().get(i).
 */
public class OrderTimeSlot implements ITimeSlot {
    private final String mDayName;
    private int mDayOfWeek;
    private final List<Date> mFromTimes = new ArrayList<>();
    private final List<Date> mToTimes = new ArrayList<>();

    public OrderTimeSlot(String dayName) {
        mDayName = dayName;
    }

    public int getDayOfWeek() {
        return mDayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        mDayOfWeek = dayOfWeek;
    }

    public void addFromTime(Date from) {
        mFromTimes.add(from);
    }

    public void addToTime(Date to) {
        mToTimes.add(to);
    }

    public List<Date> getFromTimes() {
        return mFromTimes;
    }

    public List<Date> getToTimes() {
        return mToTimes;
    }
}
