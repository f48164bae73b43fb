/*
 * Collects card details for a CrediMax payment of the `totalCost` passed in the launching intent,
 * then returns the resulting transaction id to the caller. Pressing pay runs `isValidInput` and a
 * confirmation dialog, then `createSession`. That posts the order to the backend, passes the card
 * details to the Mastercard `Gateway` SDK in `updateSession`, and on SDK success posts the final
 * charge in `completePayment`. Each step starts the next only from its success callback, and every
 * failure path ends in `showFailureToast`, which hides the progress overlay. The expiry check
 * compares against a server time that `getServerTime` refreshes at startup. One shared
 * `TextWatcher` formats the card number and moves focus between fields as they fill.
 */
package com.fenviza.inrestoc.credimax

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.Response
import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.common.AlertDialogHelper
import com.fenviza.inrestoc.common.FenviZaConstant
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager
import com.fenviza.inrestoc.util.Utils
import com.mastercard.gateway.android.sdk.Gateway
import com.mastercard.gateway.android.sdk.GatewayCallback
import com.mastercard.gateway.android.sdk.GatewayMap

import java.math.BigDecimal
import java.util.Calendar
import java.util.UUID

import org.json.JSONException
import org.json.JSONObject

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class CredimaxPayActivity : AppCompatActivity(), View.OnTouchListener {

    /**
     * Read lazily on first access, which is `initViews` in `onCreate`; a missing or non-String
     * extra throws `IllegalArgumentException` there, so the caller must always supply it.
     */
    private val totalCost: String by extraNotNull<String>("totalCost")
    private val API_GET_SERVER_TIME = "/client/getCurrentTime"
    private val API_CREATE_SESSION = "/client/crediMaxSessionApp"
    private val API_PROCESS_PAYMENT = "/client/crediMaxSessionSuccess"
    /**
     * These getters call `findViewById` on every access rather than caching the view, so they are
     * only valid after `setContentView` in `onCreate`.
     */
    private val card_name: android.widget.EditText get() = findViewById(R.id.card_name)
    private val card_number: android.widget.EditText get() = findViewById(R.id.card_number)
    private val expiry_month: android.widget.EditText get() = findViewById(R.id.expiry_month)
    private val expiry_year: android.widget.EditText get() = findViewById(R.id.expiry_year)
    private val cvv: android.widget.EditText get() = findViewById(R.id.cvv)
    private val pay_and_proceed: View get() = findViewById(R.id.pay_and_proceed)
    private val activity_credimax: View get() = findViewById(R.id.activity_credimax)
    private val amount_to_pay: android.widget.TextView get() = findViewById(R.id.amount_to_pay)
    private val progress_layout: View get() = findViewById(R.id.progress_layout)

    /**
     * Replaced by a configured instance in `initGateway`; this initial value only keeps the
     * property non-null before that.
     */
    private var gateway: Gateway = Gateway()

    /**
     * Shared by all five input fields; `afterTextChanged` works out which field changed by
     * matching the edited text's hash against each field's current text.
     */
    private val mTextWatcher = object: TextWatcher {

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(cs: Editable) {

            val hashcode = cs.hashCode()
            when (hashcode) {
                card_name.text.hashCode() -> {
                    if (cs.isNotEmpty()) {
                        card_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.clear, 0)
                        // A 30-character name moves focus to the card number, with the cursor
                        // placed at its end.
                        if (cs.length == 30) {
                            card_number.setSelection(card_number.text.length)
                            card_number.requestFocus()
                        }
                    } else {
                        card_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    }
                }
                card_number.text.hashCode() -> {
                    if (cs.isNotEmpty()) {
                        card_number.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.clear, 0)
                        // 23 symbols is a full formatted number, 19 digits plus 4 dashes, so
                        // typing the last digit moves focus to the expiry month.
                        if (cs.length == TOTAL_SYMBOLS) {
                            expiry_month.setSelection(expiry_month.text.length)
                            expiry_month.requestFocus()
                        }

                        if (!isInputCorrect(cs, TOTAL_SYMBOLS, DIVIDER_MODULO, DIVIDER)) {
                            // Rewriting `cs` fires this watcher again, but the rebuilt string
                            // always passes `isInputCorrect`, so it is rewritten only once. For
                            // example, typing "12345" becomes "1234-5".
                            cs.replace(0, cs.length, buildCorrectString(getDigitArray(cs, TOTAL_DIGITS), DIVIDER_POSITION, DIVIDER))
                        }
                    } else {
                        card_number.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    }
                }
                expiry_month.text.hashCode() -> {
                    if (cs.length == 2) {
                        expiry_year.setSelection(expiry_year.text.length)
                        expiry_year.requestFocus()
                    }
                }
                expiry_year.text.hashCode() -> {
                    if (cs.length == 2) {
                        cvv.setSelection(cvv.text.length)
                        cvv.requestFocus()
                    }
                }
                cvv.text.hashCode() -> {
                    // The code can be 3 or 4 digits; the keyboard is hidden only at 4, while
                    // `isValidInput` accepts 3.
                    if (cs.length == 4) {
                        Utils.hideSoftKeyboard(cvv)
                    }
                }
            }
        }

        private val TOTAL_SYMBOLS = 23
        private val TOTAL_DIGITS = 19
        private val DIVIDER_MODULO = 5
        private val DIVIDER_POSITION = DIVIDER_MODULO - 1
        private val DIVIDER = '-'

        // With modulo 5, indexes 4, 9, 14 and 19 must hold the divider and every other index a
        // digit. The text must also be at most `totalSymbols` long. Both "1234-5678" and "" pass,
        // while "12345" fails.
        private fun isInputCorrect(s: Editable, totalSymbols: Int, dividerModulo: Int, divider: Char): Boolean {
            var isCorrect = s.length <= totalSymbols

            for (i in 0 until s.length) {
                isCorrect = isCorrect and if (i > 0 && (i + 1) % dividerModulo == 0) {
                    divider == s[i]
                } else {
                    s[i].isDigit()
                }
            }

            return isCorrect
        }

        // Skips unset slots, which hold char 0, and adds a divider after the digits at indexes 3,
        // 7, 11 and 15 when a digit follows. Sixteen digits give "1234-5678-9012-3456" (19
        // symbols), and 19 digits give 23 symbols.
        private fun buildCorrectString(digits: CharArray, dividerPosition: Int, divider: Char): String {
            val formatted = StringBuilder()
            for (i in 0 until digits.size) {
                if (digits[i].toInt() != 0) {
                    formatted.append(digits[i])
                    if (i > 0 && i < digits.size - 1 && (i + 1) % dividerPosition == 0) {
                        formatted.append(divider)
                    }
                }
            }

            return formatted.toString()
        }

        // Copies up to `size` digits in order, dropping dashes and any other characters; unfilled
        // slots stay char 0, which `buildCorrectString` treats as absent.
        private fun getDigitArray(s: Editable, size: Int): CharArray {
            val digits = CharArray(size)
            var index = 0
            var i = 0
            while (i < s.length && index < size) {
                val current = s[i]
                if (current.isDigit()) {
                    digits[index] = current
                    index++
                }
                i++
            }
            return digits
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_credimax_pay)
        // Runs first, so the application holds at least the device time before validation ever
        // reads `serverTime`.
        getServerTime()
        initViews()
        initListeners()
        initGateway()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                Utils.hideSoftKeyboard(activity_credimax)
                cancelTransaction()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Does not call super, so Back never closes the screen directly; the activity finishes only
     * through the cancel dialog's positive button.
     */
    override fun onBackPressed() {
        cancelTransaction()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    /**
     * Returns a `Lazy` that reads the extra on first access. It yields the extra if it is a `T`,
     * otherwise `default`, and throws with the key as message when both are absent.
     */
    inline fun <reified T : Any> Activity.extraNotNull(key: String, default: T? = null) = lazy {
        val value = intent?.extras?.get(key)
        if (value is T) value else default ?: throw IllegalArgumentException(key)
    }

    private fun getServerTime() {
        // Device time is stored immediately and replaced by the server's "time" value if the
        // request succeeds. On error or when offline, device time is kept.
        FenviZaApplication.getInstance().saveServerTime(Calendar.getInstance().timeInMillis)
        if (Utils.isInternetAvailable(FenviZaApplication.getInstance())) {
            val url = FenviZaConstant.serverURL + API_GET_SERVER_TIME
            val timeRequest = FenviZaJsonObjectRequest(Request.Method.GET, url, null, Response.Listener<JSONObject> { response ->
                FenviZaApplication.getInstance().saveServerTime(response.getLong("time"))
            }, Response.ErrorListener { error ->
                FenviZaApplication.getInstance().saveServerTime(Calendar.getInstance().timeInMillis)
                error.printStackTrace()
            })
            FenviZaNetworkReqManager.getInstance(this).sendRequest(timeRequest)
        }
    }

    private fun initViews() {
        setToolbar()
        // The amount is shown with two decimals plus the currency suffix, as rounded by `roundUp`.
        amount_to_pay.text = roundUp(totalCost).toString() + BD_CURRENCY
    }

    private fun initGateway() {
        gateway = Gateway()
        // The merchant id comes from a shared-preference entry that other code must have stored
        // before this screen opens.
        gateway.setMerchantId(FenviZaApplication.getInstance().getSharedPreferenceItem(KEY_MERCHANT_ID))
        try {
            // If `valueOf` or `setRegion` throws, the exception is swallowed and the gateway keeps
            // whatever region it had.
            val region = Gateway.Region.valueOf(MATS_REGION_ASIA_PACIFIC)
            gateway.setRegion(region)
        } catch (ex: Exception) {

        }
    }

    private fun initListeners() {
        card_name.addTextChangedListener(mTextWatcher)
        card_number.addTextChangedListener(mTextWatcher)
        expiry_month.addTextChangedListener(mTextWatcher)
        expiry_year.addTextChangedListener(mTextWatcher)
        cvv.addTextChangedListener(mTextWatcher)

        card_name.setOnTouchListener(this)
        card_number.setOnTouchListener(this)

        // Nothing is sent until input passes validation and the user confirms; only the positive
        // button starts `createSession`.
        pay_and_proceed.setOnClickListener {
            if (isValidInput()) {
                Utils.hideSoftKeyboard(pay_and_proceed)
                val listener = object : AlertDialogHelper.AlertDialogListener {
                    override fun onPositiveButtonClicked() {
                        createSession()
                    }

                    override fun onNegativeButtonClicked() {
                    }

                }

                val proceedRequest = AlertDialogHelper(this@CredimaxPayActivity, getString(R.string.process_transaction_confirmation),
                        getString(R.string.yes), getString(R.string.no), listener)
                proceedRequest.build()
                proceedRequest.show()
            }
        }

        // Any touch-down on the root layout hides the keyboard. Returning false lets the touch
        // continue to the touched view.
        activity_credimax.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                Utils.hideSoftKeyboard(activity_credimax)
            }
            return@setOnTouchListener false
        }
    }

    private fun isValidInput() : Boolean {
        val cal = Calendar.getInstance()
        // Month and year come from the stored server time, falling back to device time, rather
        // than directly from the device clock.
        cal.timeInMillis = FenviZaApplication.getInstance().serverTime

        val thisMonth = (cal.get(Calendar.MONTH) + 1)
        // With a server month of 5 and a two-digit year of 30, expiry 04/30 fails the combined
        // check below, while 05/30 and 01/31 pass.
        val thisYear = (cal.get(Calendar.YEAR) % 100) // Because it is yyyy and we need yy

        if (TextUtils.isEmpty(card_name.text)) {
            Toast.makeText(this@CredimaxPayActivity, getString(R.string.card_name_error), Toast.LENGTH_SHORT).show()
            return false
        }

        when {
            (TextUtils.isEmpty(card_number.text) || card_number.text.length < 19) -> {
                Toast.makeText(this@CredimaxPayActivity, getString(R.string.card_number_error), Toast.LENGTH_SHORT).show()
                return false
            }

            TextUtils.isEmpty(expiry_month.text) || (expiry_month.text.toString().toInt() > 12) -> {
                Toast.makeText(this@CredimaxPayActivity, getString(R.string.expiry_month_error), Toast.LENGTH_SHORT).show()
                return false
            }

            TextUtils.isEmpty(expiry_year.text) || (expiry_year.text.toString().toInt() < thisYear) -> {
                Toast.makeText(this@CredimaxPayActivity, getString(R.string.expiry_year_error), Toast.LENGTH_SHORT).show()
                return false
            }

            (expiry_month.text.toString().toInt() < thisMonth) && (expiry_year.text.toString().toInt() <= thisYear) -> {
                Toast.makeText(this@CredimaxPayActivity, getString(R.string.expiry_date_error), Toast.LENGTH_SHORT).show()
                return false
            }

            (TextUtils.isEmpty(cvv.text) || cvv.text.length < 3) -> {
                Toast.makeText(this@CredimaxPayActivity, getString(R.string.expiry_cvv_error), Toast.LENGTH_SHORT).show()
                return false
            }
        }

        return true
    }

    /**
     * The progress overlay stays visible until `completePayment` finishes the activity or
     * `showFailureToast` hides it.
     */
    private fun createSession() {
        if (!Utils.isInternetAvailable(FenviZaApplication.getInstance())) {
            Toast.makeText(this, R.string.could_not_connect, Toast.LENGTH_SHORT).show()
            return
        }
        progress_layout.visibility = View.VISIBLE
        // The same order id is threaded through `updateSession` and `UpdateSessionCallback` into
        // `completePayment`, so both backend calls refer to one order.
        val orderId = Utils.generateOrderId(ORDER_ID_MAX_SIZE)
        val url = CREDIMAX_SERVER_URL + API_CREATE_SESSION
        val createSessionReq = JSONObject()
        try {
            createSessionReq.put(KEY_REST_ID, FenviZaConstant.RestaurantID)
            createSessionReq.put(KEY_ID, orderId)
            createSessionReq.put(KEY_TOTAL_COST, totalCost)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // A reply with status 1 must contain `data.session.id`. The API version comes from the
        // top-level "version", and both are passed to `gateway.updateSession`. Any other status or
        // a network error ends the flow with the default failure toast.
        val createSessionRequest = FenviZaJsonObjectRequest(Request.Method.POST, url, createSessionReq,
            Response.Listener<JSONObject> { response ->
                if (response.optInt("status") == 1) {
                    val data = response.optJSONObject("data")
                    val session = data.optJSONObject("session")
                    val sessionId = session.optString("id")
                    val apiVersion = response.optString("version")
                    updateSession(orderId, sessionId, apiVersion)
                } else {
                    showFailureToast()
                }
            }, Response.ErrorListener { error ->
                error.printStackTrace()
                showFailureToast()
            })

        FenviZaNetworkReqManager.getInstance(this).sendRequest(createSessionRequest)
    }

    private fun updateSession(orderId: String, sessionId: String, apiVersion: String) {
        val cardHolderName = card_name.text.toString()
        // The dashes added by the text watcher are removed, so the card number is sent as digits
        // only.
        val cardNumber = card_number.text.toString().replace("-", "")
        var expiryMonth = expiry_month.text.toString()
        val expiryYear = expiry_year.text.toString()
        val cvv = cvv.text.toString()

        val request = GatewayMap()
            .set("sourceOfFunds.provided.card.nameOnCard", cardHolderName)
            .set("sourceOfFunds.provided.card.number", cardNumber)
            .set("sourceOfFunds.provided.card.securityCode", cvv)

        // A single leading zero is dropped, so "07" is sent as "7", while "12" is unchanged.
        if (expiryMonth.startsWith("0")) {
            expiryMonth = expiryMonth.substring(1, expiryMonth.length)
        }

        request.set("sourceOfFunds.provided.card.expiry.month", expiryMonth)
        request.set("sourceOfFunds.provided.card.expiry.year", expiryYear)

        // Card details go to the gateway SDK keyed to the backend session, and the callback
        // continues the flow only on success.
        gateway.updateSession(sessionId, apiVersion, request, UpdateSessionCallback(orderId, sessionId))
    }

    /**
     * An inner class, so it can call `completePayment` and `showFailureToast` on this activity;
     * SDK errors show the throwable's message as a long toast.
     */
    inner class UpdateSessionCallback(val orderId: String, val sessionId: String): GatewayCallback {
        override fun onSuccess(response: GatewayMap) {
            completePayment(orderId, sessionId)
        }

        override fun onError(throwable: Throwable) {
            showFailureToast(throwable.message, Toast.LENGTH_LONG)
        }
    }

    private fun completePayment(orderId: String, sessionId: String) {
        if (!Utils.isInternetAvailable(FenviZaApplication.getInstance())) {
            Toast.makeText(this, R.string.could_not_connect, Toast.LENGTH_SHORT).show()
            progress_layout.visibility = View.GONE
            return
        }
        val url = CREDIMAX_SERVER_URL + API_PROCESS_PAYMENT
        val completePaymentReq = JSONObject()
        // Keeps only the first group of a random UUID before its first dash, which is 8 hex
        // characters, uppercased.
        var transactionId = UUID.randomUUID().toString()
        transactionId = transactionId.substring(0, transactionId.indexOf('-')).uppercase()
        try {
            completePaymentReq.put(KEY_REST_ID, FenviZaConstant.RestaurantID)
            completePaymentReq.put(KEY_ID, orderId)
            completePaymentReq.put(KEY_TOTAL_COST, totalCost)
            completePaymentReq.put(KEY_SESSION_ID, sessionId)
            completePaymentReq.put(KEY_TRANSACTION_ID, transactionId)
            val sourceOfFunds = JSONObject()
            // `sourceOfFunds` is sent as a nested object `{"type":"CARD"}`.
            sourceOfFunds.put(KEY_TYPE, KEY_CARD)
            completePaymentReq.put(KEY_SOURCE_OF_FUNDS, sourceOfFunds)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // A status-1 reply whose `data.result` is "SUCCESS" returns RESULT_OK with the transaction
        // id generated above. Otherwise the toast shows `data.error.explanation` if present, or a
        // generic card-details message.
        val completePaymentRequest = FenviZaJsonObjectRequest(Request.Method.POST, url, completePaymentReq,
            Response.Listener<JSONObject> { response ->
                if (response.optInt("status") == 1) {
                    val data = response.optJSONObject("data")
                    if (data.optString("result") == "SUCCESS") {
                        val returnIntent = Intent()
                        returnIntent.putExtra("transactionId", transactionId)
                        setResult(RESULT_OK, returnIntent)
                        finish()
                    } else {
                        val error = data.optJSONObject("error")
                        val msg = if (error != null) {
                            error.optString("explanation", getString(R.string.card_details_error))
                        } else {
                            getString(R.string.card_details_error)
                        }

                        showFailureToast(msg, Toast.LENGTH_LONG)
                    }
                } else {
                    showFailureToast()
                }
            }, Response.ErrorListener { error ->
                error.printStackTrace()
                showFailureToast()
            })
        FenviZaNetworkReqManager.getInstance(this).sendRequest(completePaymentRequest)
    }

    /**
     * Hides the progress overlay as well as showing the toast, so each failure path calls it to
     * re-enable interaction.
     */
    private fun showFailureToast(error: String? = getString(R.string.credimax_error), time: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(this, error, time).show()
        progress_layout.visibility = View.GONE
    }

    private fun setToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        title = resources.getString(R.string.credimax_payment)
        // An empty subtitle ensures no subtitle text is shown.
        supportActionBar?.subtitle = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
    }

    /**
     * Clears the field when a touch is released over its right-side clear icon. The hit area is
     * the icon width plus `CLEAR_VIEW_ERROR_OFFSET` pixels, measured from the view's right edge.
     * Returning false keeps normal focus and cursor handling.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (v.id) {
            R.id.card_number -> {
                if (event.action == MotionEvent.ACTION_UP) {
                    // The icon is present only while the field has text, as set by the text
                    // watcher.
                    if (card_number.compoundDrawables[2] != null) {
                        if (event.rawX >= (card_number.right - (card_number.compoundDrawables[2].bounds.width() + CLEAR_VIEW_ERROR_OFFSET))) {
                            card_number.text!!.clear()
                        }
                    }
                }
            }
            R.id.card_name -> {
                if (event.action == MotionEvent.ACTION_UP) {
                    if (card_name.compoundDrawables[2] != null) {
                        if (event.rawX >= (card_name.right - (card_name.compoundDrawables[2].bounds.width() + CLEAR_VIEW_ERROR_OFFSET))) {
                            card_name.text!!.clear()
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Shared by Back and the toolbar home button. Confirming returns RESULT_CANCELED, while
     * declining leaves the form as it is.
     */
    private fun cancelTransaction() {
        val listener = object : AlertDialogHelper.AlertDialogListener {
            override fun onPositiveButtonClicked() {
                setResult(RESULT_CANCELED)
                finish()
            }

            override fun onNegativeButtonClicked() {

            }
        }

        val cancelReq = AlertDialogHelper(this, getString(R.string.cancel_transaction_confirmation),
            getString(R.string.yes), getString(R.string.no), listener)
        cancelReq.build()
        cancelReq.show()
    }

    /**
     * Scales to two decimals, flooring when the string ends in "0" and ceiling otherwise. For
     * example, "12.345" becomes 12.35, "12.340" becomes 12.34, "10" becomes 10.00, and "12.3"
     * becomes 12.30. A non-numeric string throws `NumberFormatException`.
     */
    private fun roundUp(num: String): BigDecimal {
        val temp = BigDecimal(num)
        return if (num.endsWith("0")) {
            temp.setScale(2, BigDecimal.ROUND_FLOOR)
        } else {
            temp.setScale(2, BigDecimal.ROUND_CEILING)
        }
    }

    /*------------------------------------ CONSTANTS -------------------------------------*/

    companion object {
        private const val BD_CURRENCY = " BHD"
        /**
         * Extra pixels added to the clear icon's width when hit-testing in `onTouch`.
         */
        private const val CLEAR_VIEW_ERROR_OFFSET = 100
        private const val ORDER_ID_MAX_SIZE = 8
        private const val KEY_MERCHANT_ID = "merchantID"
        private const val MATS_REGION_ASIA_PACIFIC = "ASIA_PACIFIC"
        @JvmField var CREDIMAX_SERVER_URL = "https://order.restaurant-ordering.example"

        //Keys
        private const val KEY_REST_ID = "restId"
        /**
         * Order id key, used in both the create-session and complete-payment bodies.
         */
        private const val KEY_ID = "id"
        private const val KEY_TOTAL_COST = "totalCost"
        private const val KEY_SESSION_ID = "sessionId"
        private const val KEY_TRANSACTION_ID = "transactionId"
        private const val KEY_TYPE = "type"
        private const val KEY_CARD = "CARD"
        private const val KEY_SOURCE_OF_FUNDS = "sourceOfFunds"
    }
}
