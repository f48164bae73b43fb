/*
 * Runs a Paytm payment in two steps. First, generateChecksum posts a new order id, the formatted
 * amount and the default restaurant id to the server. When the reply has status 1, it is parsed
 * into a Paytm object, which onStartTransaction turns into a production PaytmOrder. The SDK
 * reports the outcome through one anonymous callback that ends in either onSuccessResponse or
 * onFailureResponse. setCallback must be called before generateChecksum, because mCallback is
 * lateinit and every path reads it.
 */
package com.fenviza.inrestoc.paytm

import android.content.Context
import android.os.Bundle

import com.android.volley.Request
import com.android.volley.Response
import com.fenviza.inrestoc.common.FenviZaConstant
import com.fenviza.inrestoc.common.FenviZaJSONParser
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager
import com.fenviza.inrestoc.util.Utils
import com.paytm.pgsdk.PaytmOrder
import com.paytm.pgsdk.PaytmPGService
import com.paytm.pgsdk.PaytmPaymentTransactionCallback

import java.text.DecimalFormat
import java.util.HashMap

import org.json.JSONObject

/**
 * reqBody is the order being paid for; on success it is handed back with payment_details added.
 */
class PaytmHelper(val context: Context,val reqBody:JSONObject) {

    interface PaytmCallback{
        fun onSuccessResponse(reqBody: JSONObject)
        fun onFailureResponse(msg:String)
    }

    /**
     * If setCallback was never called, the first outcome throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mCallback:PaytmCallback

    fun setCallback(callback:PaytmCallback){
        mCallback = callback
    }

    /**
     * Called only from the checksum response listener, so mPaytm carries the server-issued values,
     * including CHECKSUMHASH, that go into the order map.
     */
    private fun onStartTransaction(mPaytm: Paytm) {
        // Uses the production gateway environment, not a staging one.
        val Service = PaytmPGService.getProductionService()
        val paramMap = HashMap<String, String>()
        paramMap["MID"] = mPaytm.mid
        paramMap["ORDER_ID"] = mPaytm.orderId
        paramMap["CUST_ID"] = mPaytm.custId
        paramMap["INDUSTRY_TYPE_ID"] = mPaytm.industryTypeId
        paramMap["CHANNEL_ID"] = mPaytm.channelId
        paramMap["TXN_AMOUNT"] = mPaytm.txnAmount
        paramMap["WEBSITE"] = mPaytm.website
        paramMap["CALLBACK_URL"] = mPaytm.callbackUrl
        paramMap["CHECKSUMHASH"] = mPaytm.checksumHash
        val order = PaytmOrder(paramMap)
        Service.initialize(order, null)
        Service.startPaymentTransaction(context, true, true,
                object : PaytmPaymentTransactionCallback {
                    // Every error and cancel path gives the same generic message and drops the
                    // SDK's detail text. Only networkNotAvailable reports a distinct network
                    // message.
                    override fun someUIErrorOccurred(inErrorMessage: String) {
                        mCallback.onFailureResponse("Transaction Failed. Please try again")
                    }

                    override fun onTransactionResponse(inResponse: Bundle) {
                        // Both values must match: STATUS TXN_SUCCESS with RESPCODE 01. A
                        // TXN_SUCCESS with any other code is reported as a failure.
                        if(inResponse.getString("STATUS") != null && inResponse.getString("STATUS") == "TXN_SUCCESS" && inResponse.getString("RESPCODE") != null && inResponse.getString("RESPCODE") == "01") {
                            val paymentObject = JSONObject()
                            paymentObject.put("id", inResponse.getString("TXNID"))
                            paymentObject.put("status", "success")
                            paymentObject.put("mode", inResponse.getString("PAYMENTMODE"))
                            paymentObject.put("PG_TYPE", inResponse.getString("GATEWAYNAME"))
                            paymentObject.put("bank_ref_num", inResponse.getString("BANKTXNID"))
                            paymentObject.put("bankcode", inResponse.getString("BANKNAME"))
                            // Changes reqBody in place, so the object passed to the constructor
                            // also gains payment_details; a repeated put replaces the earlier
                            // value.
                            reqBody.put("payment_details", paymentObject)
                            mCallback.onSuccessResponse(reqBody)
                        }else{
                            mCallback.onFailureResponse("Transaction Failed. Please try again")
                        }
                    }

                    override fun networkNotAvailable() {
                        mCallback.onFailureResponse("Transaction Failed due to poor network connection. Please try again")
                    }

                    override fun onErrorLoadingWebPage(
                            iniErrorCode: Int,
                            inErrorMessage: String,
                            inFailingUrl: String) {
                        mCallback.onFailureResponse("Transaction Failed. Please try again")
                    }

                    override fun clientAuthenticationFailed(inErrorMessage: String) {
                        mCallback.onFailureResponse("Transaction Failed. Please try again")
                    }

                    override fun onBackPressedCancelTransaction() {
                        mCallback.onFailureResponse("Transaction Failed. Please try again")
                    }

                    override fun onTransactionCancel(inErrorMessage: String, inResponse: Bundle) {
                        mCallback.onFailureResponse("Transaction Failed. Please try again")
                    }
                }
        )
    }

    /**
     * Each call asks Utils.generateOrderId for a new id, so retries use different order ids. The
     * amount is sent as the string DecimalFormat produced, not as a number.
     */
    fun generateChecksum(totalCost:Double){
        val restaurantID = FenviZaConstant.DefaultRestaurantID
        val orderID = Utils.generateOrderId(10)
        val amount = DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost)
        val generateCheckSumObject = JSONObject()
        generateCheckSumObject.put("oId",orderID)
        generateCheckSumObject.put("amount",amount)
        generateCheckSumObject.put("resId",restaurantID)
        val url = FenviZaConstant.serverURL + "/client/generateCheckSum"
        val generateCheckSum = FenviZaJsonObjectRequest(Request.Method.POST,
                url,
                generateCheckSumObject, Response.Listener {
            // Only status 1 proceeds to the gateway. Any other status, and any Volley error below,
            // reports the same failure message.
            if(it["status"] == 1){//SUCCESS
                val paytmDetails = FenviZaJSONParser.parsePaytmCredentials(it)
                onStartTransaction(paytmDetails)
            }else{
                mCallback.onFailureResponse("Transaction Failed. Please try again")
            }
        }, Response.ErrorListener {
            it.printStackTrace()
            mCallback.onFailureResponse("Transaction Failed. Please try again")
        })
        // Volley sends the request asynchronously, so this method returns before either listener
        // runs.
        FenviZaNetworkReqManager.getInstance(context).sendRequest(generateCheckSum)
    }

}
