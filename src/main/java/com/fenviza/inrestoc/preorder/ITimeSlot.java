package com.fenviza.inrestoc.preorder;

/**
 * Weekday keys of the ordering time-slot JSON. WEEK[i] is day i + 1, which is the numbering of
 * java.util.Calendar.DAY_OF_WEEK (Sunday = 1).
 */
public interface ITimeSlot {
    String[] WEEK = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
}
