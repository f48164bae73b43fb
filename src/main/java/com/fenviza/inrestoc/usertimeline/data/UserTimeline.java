/*
 * Holds one timeline entry: its type, status, bill, source, order items and feedback, plus display
 * text derived from raw server values. The ten-argument constructor and the setters derive
 * different fields. setReservedTime and setSeatedTime turn GMT timestamps into local "DD MMM" date
 * and "h:mm AM/PM" time strings. The constructor and setSource turn the numeric source into a
 * label, but each uses its own table. setOrderList rebuilds the brief menu from the order items.
 */
package com.fenviza.inrestoc.usertimeline.data;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaUtility;
import com.fenviza.inrestoc.order.view.OrderItems;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UserTimeline {
    private int           delType;
    /**
     * Compared by the controller's filter with 1, 0 and 100 for its reservation, order and
     * feedback flags, and by switchSource with 0 when choosing the walk-in label.
     */
    private int           type;
    private String        id;
    private int           status;
    private String        comments;
    // dd MMM format
    private String        resDateText;
    // hh:mm am/pm format
    private String        resTimeText;
    /**
     * Stored exactly as received; unlike the reserved and seated times, it gets no derived display
     * text.
     */
    private String        registerTime;
    private double        bill;
    private String        reservedTime;
    private int           count;
    private double        overallRating;
    private String        paymentId;
    private String        tablenames;
    private int           source;
    private String        sourceText;
    private String        seatedTime;
    private String        seatDateText;
    private String        seatTimeText;
    private String        restaurantName;
    /**
     * Defaults to false and is only set through setLastItem.
     */
    private   boolean                     mLastItem   = false;
    private   ArrayList<OrderItems>       mOrderItems = new ArrayList<>();
    /**
     * Kept in step with mOrderItems only when setOrderList is used; setBriefMenu alone can make
     * the two disagree.
     */
    private ArrayList<FenviZaUtility.BriefMenu> mBriefMenu = new ArrayList<>();
    /**
     * Boxed value that starts at 0.0, but setPrepaidAmt may store null.
     */
    private Double                              prepaidAmt = 0.0;
    private String mFeedBackComments;


    /**
     * Order matters: type is assigned before switchSource, which reads it to pick the walk-in
     * label for source 0, 11 and unknown codes.
     */
    public UserTimeline(String id, int status, int type, String comments, String seatedTime,
                            String reservedTime, String registeredTime, double bill, int source, String restName) {
        this.id = id;
        this.status = status;
        this.type = type;
        this.comments = comments;
        this.seatedTime = seatedTime;
        // setSeatedTime stores the raw value again and also derives seatDateText and seatTimeText;
        // the assignment above it has no further effect.
        setSeatedTime(seatedTime);
        this.registerTime = registeredTime;
        setReservedTime(reservedTime);
        this.bill = bill;
        this.source = source;
        // The constructor uses switchSource, while setSource uses switchFbSource, so the same code
        // can get different labels. For example, 2 gives the website label here but the Android
        // app label through setSource.
        switchSource(source);
        restaurantName = restName;

    }

    public UserTimeline() {
    }

    /**
     * Source-to-label table used by setSource; codes 0, 4 and any unlisted value all get the fb
     * app label.
     */
    private void switchFbSource(int source){
        switch (source){
            case 0:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.source_fb_app));
                break;
            case 1:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.source_sms));
                break;
            case 2:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.source_android_app));
                break;
            case 3:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.source_ios));
                break;
            case 4:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.source_fb_app));
                break;
            case 5:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.source_dineout));
                break;
            case 6:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.source_foodpanda));
                break;
            default:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.source_fb_app));
                break;
        }
    }

    /**
     * Constructor table: codes 0, 11 and any unlisted code show the call label, or walk-in when
     * type is 0; code 10 is always walk-in, and codes 1 and 8 fall through to the default.
     */
    private void switchSource(int source){
        switch (source){
            case 0:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.source_call));
                if(type == 0){
                    setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.source_walk_in));
                }
                break;
            case 2:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.source_website));
                break;
            case 3:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.source_android_app));
                break;
            case 4:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.source_dineout));
                break;
            case 5:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.source_foodpanda));
                break;
            case 6:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.source_bite_quest));
                break;
            case 7:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.source_ios));
                break;
            case 9:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.source_facebook));
                break;
            case 10:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.source_walk_in));
                break;
            case 11:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.source_call));
                if(type == 0){
                    setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.source_walk_in));
                }
                break;
            default:
                setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.source_call));
                if(type == 0){
                    setSourceText(FenviZaApplication.getInstance().getResources().getString(R.string.source_walk_in));
                }
                break;

        }
    }

    public double getBill() {
        return bill;
    }

    public ArrayList<FenviZaUtility.BriefMenu> getBriefMenu() {
        return mBriefMenu;
    }

    public String getComments() {
        return comments;
    }

    public int getDelType() {
        return delType;
    }

    public String getFeedbackComments(){return mFeedBackComments;}

    public int getGroupCount() {
        return count;
    }

    public String getId() {
        return id;
    }

    public ArrayList<OrderItems> getOrderList() {
        return mOrderItems;
    }

    public double getOverAllRating() {
        return overallRating;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public Double getPrepaidAmt() {
        return prepaidAmt;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public String getResDateText() {
        return resDateText;
    }

    public String getResTimeText() {
        return resTimeText;
    }

    public String getReservedTime() {
        return reservedTime;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public String getSeatDateText() {
        return seatDateText;
    }

    public String getSeatTimeText() {
        return seatTimeText;
    }

    public String getSeatedTime() {
        return seatedTime;
    }

    public int getSource() {
        return source;
    }

    public String getSourceText() {
        return sourceText;
    }

    public int getStatus() {
        return status;
    }

    public String getTableNames() {
        return tablenames;
    }

    public int getType() {
        return type;
    }

    public boolean isLast() {
        return mLastItem;
    }

    public void setBill(double bill) {
        this.bill = bill;
    }

    public void setBriefMenu(ArrayList<FenviZaUtility.BriefMenu> list) {
        this.mBriefMenu = list;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setDelType(int type) {
        this.delType = type;
    }

    public void setFeedbackComments(String mFeedBackComments) {
        this.mFeedBackComments = mFeedBackComments;
    }

    public void setGroupCount(int count) {
        this.count = count;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Stores its argument as the last-item flag read by isLast.
     */
    public void setLastItem(boolean isItShowTop) {
        this.mLastItem = isItShowTop;
    }

    /**
     * Replaces the list reference and derives a new brief menu from it, so calling code should
     * pass the complete order list each time.
     */
    public void setOrderList(ArrayList<OrderItems> orders) {
        mOrderItems = orders;
        setBriefMenu(FenviZaUtility.constructBriefMenuItem(mOrderItems));
    }

    public void setOverAllRating(double overAllRating) {
        overallRating = overAllRating;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setPrepaidAmt(Double prepaidAmt) {
        this.prepaidAmt = prepaidAmt;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    /**
     * The raw string is kept even if parsing fails; the date and time text are then left as they
     * were, which is null for a new entry.
     */
    public void setReservedTime(String reservedTime) {
        this.reservedTime = reservedTime;

        // Expects a UTC-style timestamp with milliseconds and a literal Z suffix, read in GMT so
        // the Z time is taken as UTC.
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        parser.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            Date date = parser.parse(reservedTime);
            // The formatter is switched to the device zone, so formatting and re-parsing return
            // the same instant as a local wall-clock time.
            parser.setTimeZone(TimeZone.getDefault());
            String mFinalDateString = parser.format(date);
            Date mFinalDate = parser.parse(mFinalDateString);
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM", Locale.US);
            formatter.setTimeZone(TimeZone.getDefault());
            resDateText = formatter.format(mFinalDate);
            // Locale.US gives English month abbreviations, which are then upper-cased; for
            // example, a day-five March value becomes "05 MAR".
            resDateText = resDateText.toUpperCase();

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mFinalDate);
            // HOUR is the 12-hour field, so 0 becomes "12". Minutes are padded to two digits, but
            // the hour is not. Traced: local 00:05 gives "12:05 AM", and 13:07 gives "1:07 PM".
            resTimeText = (calendar.get(Calendar.HOUR) == 0 ? "12" : calendar.get(Calendar.HOUR)) + ":" +
            (String.valueOf(calendar.get(Calendar.MINUTE)).length() == 2 ? calendar.get(Calendar.MINUTE) :
            "0" + calendar.get(Calendar.MINUTE)) + " " +
            (calendar.get(Calendar.AM_PM) == 0 ? "AM" : "PM");


        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    /**
     * Same parsing and formatting as setReservedTime, but it fills seatDateText and seatTimeText.
     */
    public void setSeatedTime(String seatedTime) {
        this.seatedTime = seatedTime;

        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        parser.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            Date date = parser.parse(seatedTime);
            parser.setTimeZone(TimeZone.getDefault());
            String mFinalDateString = parser.format(date);
            Date mFinalDate = parser.parse(mFinalDateString);
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM", Locale.US);
            formatter.setTimeZone(TimeZone.getDefault());
            seatDateText = formatter.format(mFinalDate);
            seatDateText = seatDateText.toUpperCase();

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mFinalDate);
            seatTimeText = (calendar.get(Calendar.HOUR) == 0 ? "12" : calendar.get(Calendar.HOUR)) + ":" +
            (String.valueOf(calendar.get(Calendar.MINUTE)).length() == 2 ? calendar.get(Calendar.MINUTE) :
            "0" + calendar.get(Calendar.MINUTE)) + " " +
            (calendar.get(Calendar.AM_PM) == 0 ? "AM" : "PM");


        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Relabels with switchFbSource instead of switchSource; it does not check the type, so walk-in
     * is never chosen here.
     */
    public void setSource(int source) {
        this.source = source;
        switchFbSource(source);
    }

    public void setSourceText(String sourceText) {
        this.sourceText = sourceText;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTableNames(String tablenames) {
        this.tablenames = tablenames;
    }

    /**
     * Changing the type later does not redo the source label, which was fixed at construction or
     * by setSource.
     */
    public void setType(int type) {
        this.type = type;
    }
}
