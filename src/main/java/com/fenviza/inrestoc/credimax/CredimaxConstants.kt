/*
 * Collects constants for the credimax package: one integer request code, plus string names for
 * error and result fields, order ID, cost and payment type, session and transaction fields,
 * version and data.
 */
package com.fenviza.inrestoc.credimax

object CredimaxConstants {
    const val REQUEST_CODE = 9999

    const val REST_ID = "restId"

    const val ERROR = "error"
    const val RESULT = "result"
    const val STATUS = "status"
    const val EXPLANATION = "explanation"

    const val ORDER_ID = "id"
    const val TOTAL_COST = "totalCost"
    const val PAYMENT_TYPE = "type"
    const val PAYMENT_CARD = "CARD"

    const val SESSION = "session"
    const val SESSION_ID = "sessionId"
    const val SOURCE_OF_FUNDS = "sourceOfFunds"
    const val TRANSACTION_ID = "transactionId"
    const val API_VERSION = "version"

    const val RESPONSE_DATA = "data"
}
