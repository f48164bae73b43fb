/*
 * Holds one future reservation as parsed from the server: id, status, payment id, guest count,
 * prepaid amount and ordered items. setOrderList also rebuilds the brief menu from the items
 * through FenviZaUtility. setRsrvTime derives display date and time strings in the device's time
 * zone. Getters return the stored references directly.
 */
package com.fenviza.inrestoc.futurereservation.data;

import com.fenviza.inrestoc.common.FenviZaUtility;
import com.fenviza.inrestoc.order.view.OrderItems;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FutureReservationItem
{
    /**
     * The controller's cancel request reads 0 as pending, 1 as confirmed and 2 as waitlisted.
     */
    private int status;
    private String id, paymentId, rsrvTime, dateText, timeText;
    private int pax;
    /**
     * Defaults to 0.0 until set. Being a boxed Double, it can also hold null if the setter is
     * given null.
     */
    private Double prepaidAmt = 0.0;

    /**
     * Both lists start empty, so their getters return non-null lists unless a setter is given
     * null.
     */
    private ArrayList<OrderItems> mOrderItems = new ArrayList<OrderItems>();
    private ArrayList<FenviZaUtility.BriefMenu> mBriefMenu = new ArrayList<FenviZaUtility.BriefMenu>();

    public ArrayList<FenviZaUtility.BriefMenu> getBriefMenu() { return mBriefMenu; }

    public String getDateText() {
        return dateText;
    }

    public String getId() {
        return id;
    }

    public ArrayList<OrderItems> getOrderList() {
        return mOrderItems;
    }

    public int getPax() {
        return pax;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public Double getPrepaidAmt() {
        return prepaidAmt;
    }

    public String getReservedTime() {
        return rsrvTime;
    }

    public int getStatus() {
        return status;
    }

    public String getTimeText()
    {
        return timeText;
    }

    public void setBriefMenu(ArrayList<FenviZaUtility.BriefMenu> briefMenu)
    {
        mBriefMenu = briefMenu;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrderList(ArrayList<OrderItems> orderItems)
    {
        mOrderItems = orderItems;
        // The brief menu is recomputed from the new items each time. A later setBriefMenu call can
        // still replace it on its own.
        setBriefMenu( FenviZaUtility.constructBriefMenuItem( mOrderItems ) );
    }

    public void setPax(int pax) {
        this.pax = pax;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setPrepaidAmt(Double prepaidAmt) {
        this.prepaidAmt = prepaidAmt;
    }

    public void setRsrvTime(String rsrvTime)
    {
        this.rsrvTime = rsrvTime;
        // The literal 'Z' in the pattern, combined with the GMT zone set below, makes the input
        // parse as a UTC instant.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Date date = null;
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

        try
        {
            date = formatter.parse(rsrvTime);
            // Formatting and re-parsing in the default zone gives back the same instant. The local
            // display text comes from the day format and the Calendar below, both in the default
            // zone.
            formatter.setTimeZone( TimeZone.getDefault() );
            date = formatter.parse( formatter.format(date));
            SimpleDateFormat day = new SimpleDateFormat("dd MMM", Locale.US);
            day.setTimeZone( TimeZone.getDefault() );
            // Gives the two-digit day and the US-English month abbreviation, uppercased on the
            // next line.
            dateText = day.format(date);
            dateText = dateText.toUpperCase();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // For example, local 00:07 gives HOUR 0, shown as "12", and MINUTE 7, padded to "07",
            // which yields "12:07 AM".
            int hour = calendar.get(Calendar.HOUR);
            String hour12 = (hour == 0)? "12" : hour + "";
            timeText = hour12 + ":" + ((String.valueOf(calendar.get(Calendar.MINUTE)).length() == 2)? calendar.get(Calendar.MINUTE) : "0" + calendar.get(Calendar.MINUTE)) + " " + ((calendar.get(Calendar.AM_PM) == 0) ? "AM" : "PM");
        }
        catch (ParseException e)
        {
            // On a parse failure rsrvTime is still stored, but dateText and timeText keep their
            // earlier values, or stay null if never set.
            e.printStackTrace();
        }
    }

    public void setStatus(int status)
    {
        this.status = status;
    }
}
