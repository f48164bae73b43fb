/*
 * Collects the JSON field names used in Razorpay checkout options and in its payment response,
 * plus a request code. RazorpayHelper nests PREFILL and THEME as objects inside the options.
 */
package com.fenviza.inrestoc.razorpay

object RazorpayConstants {
    //Checkout options
    const val NAME = "name"
    const val CONTACT = "contact"
    const val EMAIL = "email"
    const val ORDER_ID = "order_id"
    const val THEME = "theme"
    const val COLOR = "color"
    const val PREFILL = "prefill"
    const val IMAGE = "image"
    const val CURRENCY = "currency"
    const val AMOUNT = "amount"

    //Response
    const val RESPONSE_ORDER_ID = "orderId"
    const val PAYMENT_ID = "paymentId"
    const val SIGNATURE = "signature"

    const val REQUEST_CODE = 9837
}
