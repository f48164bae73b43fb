package com.fenviza.inrestoc.ordertypeselector.view;

import java.util.Date;

/**
 * Answer of the order-for-later sheet: the user orders now, or confirms a later date and time.
 */
public interface IOrderForLater {

    void onOrderNowSelected();

    void onConfirmClicked(Date orderForLater);
}
