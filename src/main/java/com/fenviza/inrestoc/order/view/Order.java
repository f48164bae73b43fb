/*
 * Holds one order as a serializable value object that the order list screen reads to fill its
 * cards. The constructor sets the twelve core fields (ids, customer details, restaurant id,
 * address, order time, items, status, cost, payment type, phone), and none of these has a setter.
 * Every other field is filled afterwards through its setter and until then keeps the Java default
 * of null, 0 or false. Getters hand back the stored references themselves, so a caller that
 * changes the returned item list, tax list or a Date changes this order.
 */
package com.fenviza.inrestoc.order.view;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Order implements Serializable {
    /**
     * Set only by the constructor and separate from orderID; the card header shows orderID, not
     * this value.
     */
    private String _id;
    private String userId;
    private String username;
    private String useremail;
    private String resId;
    private String address;
    /**
     * Order time. The adapter formats it for the card, so it must be non-null for an order that
     * gets displayed.
     */
    private Date time;
    /**
     * Read by the adapter both to build the nested item rows and the comma-separated summary, so
     * it must be non-null when displayed.
     */
    private ArrayList<OrderItems> orderItems;
    /**
     * The card maps 0 to 4 to Processing, Preparing, Dispatched, Delivered and Cancelled. Any
     * other value sets no label.
     */
    private int status;
    /**
     * Shown as both the right-hand cost and the total on the card, independent of the computed
     * subtotal and the tax rows.
     */
    private double cost;
    /**
     * Codes 1 to 7 and 10 produce a paid-with label that includes paymentId. Any other value falls
     * back to a cash label chosen by type.
     */
    private int payment_type;
    private String paymentId;
    private String orderID;
    private String userphoneno;
    /**
     * The card shows "via App" only for 1; 0 and every other value show "via Web".
     */
    private int source;
    private int state;
    private double packaging_cost;
    private double delivery_cost;
    /**
     * Drives the card look: 3 and 5 are pickup, 2 and 4 are delivery, 6 is buffet, and anything
     * else gets no badge.
     */
    private int type;
    /**
     * Null or empty hides the tax section. Entries with an amount of exactly 0 are not shown.
     */
    private ArrayList<Taxes> taxes;
    private int oldStatus;
    private int vendor;
    private int etp;
    /**
     * Null means the order is not scheduled; any non-null value makes the card show the
     * scheduled-time banner.
     */
    private Date orderForLater;
    private int synced;
    private int est_delv_time;
    private String tracking_link;
    private Date delv_time;
    private Date accepted_time;
    /**
     * Written through setCnl_time but read through getCancelledTime; the two names differ.
     */
    private Date cnl_time;
    private Date dispatched_time;
    private String driver_name;
    private String driver_phno;
    private int cancel_reason;
    private int billPndg;
    private String serviceable;
    private int est_arr_time;
    private Date  modified_time;
    private String delivery_id;

    /**
     * When true, the card shows torqusSubTotal as the subtotal instead of summing the item rows.
     */
    private boolean isTorqusOrder = false;
    /**
     * Read only when isTorqusOrder is true; otherwise it is ignored and keeps 0.0 until set.
     */
    private double torqusSubTotal = 0.0;

    /**
     * Fills exactly the fields that have no setters, so these values are fixed for this object's
     * lifetime. The list and Date are stored as given, without copying.
     */
    public Order(String _id, String userId, String username, String useremail, String resId, String address,
                 Date time, ArrayList<OrderItems> orderItems, int status,
                 double cost, int payment_type,String userphoneno) {
        this._id = _id;
        this.userId = userId;
        this.username = username;
        this.useremail = useremail;
        this.resId = resId;
        this.address = address;
        this.time = time;
        this.orderItems = orderItems;
        this.status = status;
        this.cost = cost;
        this.payment_type = payment_type;
        this.userphoneno=userphoneno;

    }


    public Date getAccepted_time() {
        return accepted_time;
    }

    public String getAddress() {
        return address;
    }

    public int getBillPndg() {
        return billPndg;
    }

    public int getCancel_reason() {
        return cancel_reason;
    }

    /**
     * Returns cnl_time, the field set by setCnl_time.
     */
    public Date getCancelledTime() {
        return cnl_time;
    }

    public double getCost() {
        return cost;
    }

    public double getDelivery_cost() {
        return delivery_cost;
    }

    public String getDelivery_id() {
        return delivery_id;
    }

    public Date getDelv_time() {
        return delv_time;
    }

    public Date getDispatched_time() {
        return dispatched_time;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public String getDriver_phno() {
        return driver_phno;
    }

    public int getEst_arr_time() {
        return est_arr_time;
    }

    public int getEst_delv_time() {
        return est_delv_time;
    }

    public int getEtp() {
        return etp;
    }

    public Date getModified_time() {
        return modified_time;
    }

    public int getOldStatus() {
        return oldStatus;
    }

    public Date getOrderForLater() {
        return orderForLater;
    }

    public String getOrderID() {
        return orderID;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through it changes what the
     * adapter renders on the next bind.
     */
    public ArrayList<OrderItems> getOrderItems() {
        return orderItems;
    }

    public double getPackaging_cost() {
        return packaging_cost;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public int getPayment_type() {
        return payment_type;
    }

    public String getResId() {
        return resId;
    }

    public String getServiceable() {
        return serviceable;
    }

    public int getSource() {
        return source;
    }

    public int getState() {
        return state;
    }

    public int getStatus() {
        return status;
    }

    public int getSynced() {
        return synced;
    }

    /**
     * May be null if setTaxes was never called; the adapter checks for null before reading it.
     */
    public ArrayList<Taxes> getTaxes() {
        return taxes;
    }

    public Date getTime() {
        return time;
    }


    public double getTorqusSubTotal() {
        return torqusSubTotal;
    }

    public String getTracking_link() {
        return tracking_link;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getUseremail() {
        return useremail;
    }

    public String getUsername() {
        return username;
    }

    public String getUserphoneno() {
        return userphoneno;
    }

    public int getVendor() {
        return vendor;
    }

    public String get_id() {
        return _id;
    }

    public boolean isTorqusOrder() {
        return isTorqusOrder;
    }


    public void setAccepted_time(Date accepted_time) {
        this.accepted_time = accepted_time;
    }

    public void setBillPndg(int billPndg) {
        this.billPndg = billPndg;
    }

    public void setCancel_reason(int cancel_reason) {
        this.cancel_reason = cancel_reason;
    }

    public void setCnl_time(Date cnl_time) {
        this.cnl_time = cnl_time;
    }

    public void setDelivery_cost(double delivery_cost) {
        this.delivery_cost = delivery_cost;
    }

    public void setDelivery_id(String delivery_id) {
        this.delivery_id = delivery_id;
    }

    public void setDelv_time(Date delv_time) {
        this.delv_time = delv_time;
    }

    public void setDispatched_time(Date dispatched_time) {
        this.dispatched_time = dispatched_time;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public void setDriver_phno(String driver_phno) {
        this.driver_phno = driver_phno;
    }

    public void setEst_arr_time(int est_arr_time) {
        this.est_arr_time = est_arr_time;
    }

    public void setEst_delv_time(int est_delv_time) {
        this.est_delv_time = est_delv_time;
    }

    public void setEtp(int etp) {
        this.etp = etp;
    }

    public void setModified_time(Date modified_time) {
        this.modified_time = modified_time;
    }

    public void setOldStatus(int oldStatus) {
        this.oldStatus = oldStatus;
    }

    public void setOrderForLater(Date orderForLater) {
        this.orderForLater = orderForLater;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setPackaging_cost(double packaging_cost) {
        this.packaging_cost = packaging_cost;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setServiceable(String serviceable) {
        this.serviceable = serviceable;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSynced(int synced) {
        this.synced = synced;
    }

    public void setTaxes(ArrayList<Taxes> taxes) {
        this.taxes = taxes;
    }

    /**
     * Sets the flag read by isTorqusOrder, which switches how the displayed subtotal is obtained.
     */
    public void setTorqusOrder(boolean torqusOrder) {
        isTorqusOrder = torqusOrder;
    }

    public void setTorqusSubTotal(double torqusSubTotal) {
        this.torqusSubTotal = torqusSubTotal;
    }

    public void setTracking_link(String tracking_link) {
        this.tracking_link = tracking_link;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVendor(int vendor) {
        this.vendor = vendor;
    }
}
