/*
 * Holds one customer review, with setters that normalise values as they are stored. The overall
 * rating is rounded to one decimal place. The registration timestamp, an ISO UTC string, is turned
 * into a relative phrase such as "3 days ago" before it is kept; the original timestamp is not
 * stored.
 */
package com.fenviza.inrestoc.reviews.controller;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

/**
 * Implements the respective reviews details
 */
public class Reviews {
    private String m_id;
    String customerName;
    private long mPhonenumber;
    private double mOverAllRating;
    private String mRegTime;
    private String mEmail;
    String reviewComments;
    /**
     * Per-item ratings; addRating replaces the whole list rather than merging into it.
     */
    private ArrayList<Map<String, Integer>> mMap = new ArrayList<>();

    public void addRating(ArrayList<Map<String, Integer>> ratings) {
        mMap = ratings;
    }

    public String getCustomerName() {
        return customerName;
    }

    public double getOverAllRating() {
        return mOverAllRating;
    }

    public ArrayList<Map<String, Integer>> getRating() {
        return mMap;
    }

    public String getRegTime() {
        return mRegTime;
    }

    public String getReviewComments() {
        return reviewComments;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public void setId(String id) {
        this.m_id = id;
    }

    /**
     * rating must be non-null because it is unboxed. Example: 3.46 becomes 34.6, rounds to 35 and
     * is stored as 3.5.
     */
    public void setOverAllRating(Double rating) {
        int multipleFactor = (int) Math.pow(10, 1); //getting the multiple factor to round of decimal place
        double tempRating = rating * multipleFactor;
        tempRating = Math.round(tempRating);
        rating = tempRating / multipleFactor;
        mOverAllRating = rating;
    }

    public void setPhonenumber(long phonenumber) {
        this.mPhonenumber = phonenumber;

    }

    /**
     * converts time from utc to days,months or years
     */
    public void setRegTime(String regTime) {
        Date actualDate = null;
        final String INPUT_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

        DateFormat formatter = new SimpleDateFormat(INPUT_FORMAT);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // A string not in the expected format leaves mRegTime at its previous value, which is
            // null if it was never set.
            actualDate = formatter.parse(regTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(actualDate);
        long finalValue = Calendar.getInstance().getTimeInMillis() - cal.getTimeInMillis();
        // Whole days elapsed, truncated, so anything under 24 hours gives 0 and reads "today".
        long days = (finalValue / (1000 * 60 * 60 * 24));

        if (days == 0) {
            mRegTime = "today";
        } else if (days == 1) {
            mRegTime = days + " day ago";
        } else if (days > 30) {
            // Months count as 30 days and years as 365. For example, 45 days gives "a month ago"
            // and 370 days gives 12, so "12 months ago". 400 days gives 13 months, which becomes 1
            // year, so "a year ago".
            long months = days / 30;
            if (months == 1) {
                mRegTime = "a month ago";
            } else if (months > 12) {
                long years = days / 365;
                if (years == 1) {
                    mRegTime = "a year ago";
                } else {
                    mRegTime = years + " years ago";
                }

            } else {
                mRegTime = months + " months ago";
            }
        } else {
            mRegTime = days + " days ago";
        }
    }

    public void setReviewComments(String comments) {
        this.reviewComments = comments;
    }
}
