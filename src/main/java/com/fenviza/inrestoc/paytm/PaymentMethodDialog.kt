/*
 * Shows a dialog anchored to the bottom of the screen that lists the payment methods enabled by a
 * bit mask. It reports the user's choice or a dismissal through a callback. On the first show,
 * onCreate inflates the layout, sets it as content and fills the adapter from paymentBit, and show
 * then restyles the window. Taps in PaymentMethodAdapter come back through onPaymentMethodClicked
 * and go on to the callback, so setCallback must run before the user can tap or dismiss.
 */
package com.fenviza.inrestoc.paytm

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager.LayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenviza.inrestoc.R

private val View.payment_methods_list get() = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.payment_methods_list)

class PaymentMethodDialog(private val mContext: Context, val paymentBit: Int) : Dialog(mContext), DialogInterface.OnDismissListener {
    // Only setCallback assigns this. Because it is lateinit, a click or dismiss before that throws
    // UninitializedPropertyAccessException.
    private lateinit var mCallback: PaymentMethodDialogCallback
    private lateinit var mView: View
    private lateinit var mAdapter : PaymentMethodAdapter

    class Payment(val mTitle: String, val mImageId: Int)

    // Each set bit of paymentBit adds one method, listed in bit order. For example, paymentBit 6
    // (2 or 4) shows EldeNo, then PayPal. A value of 0 leaves the list empty.
    private fun onInflate(){
      /**
       * The adapter starts with an empty list so the RecyclerView can be wired up before the
       * entries are built.
       */
      mAdapter = PaymentMethodAdapter(ArrayList(), this)

        mView.payment_methods_list.setHasFixedSize(true)
        mView.payment_methods_list.layoutManager = LinearLayoutManager(mView.context,LinearLayoutManager.VERTICAL,false)
        mView.payment_methods_list.adapter = mAdapter

        val data = ArrayList<Payment>()
        /**
         * The mask is applied first and the result is then compared. For example, paymentBit 33
         * passes this test and the bit-32 test, so it lists the entries for bits 1 and 32.
         */
        if(paymentBit and 1 == 1){
            val title = mContext.resources.getString(R.string.paytm)
            data.add(Payment(title, R.drawable.paytm_image))
        }

        if(paymentBit and 2 == 2){
            val title = mContext.resources.getString(R.string.pay_tabs)
            data.add(Payment(title, R.drawable.eldeno_image))
        }

        if(paymentBit and 4 == 4){
            val title = mContext.resources.getString(R.string.paypal)
            data.add(Payment(title, R.drawable.paypal_image))
        }

        if(paymentBit and 8 == 8){
            val title = mContext.resources.getString(R.string.payu)
            data.add(Payment(title, R.drawable.payu_image))
        }

        if(paymentBit and 16 == 16){
            val title = mContext.resources.getString(R.string.credimax)
            data.add(Payment(title, R.drawable.credimax_image))
        }

        if(paymentBit and 32 == 32){
            val title = mContext.resources.getString(R.string.razorpay)
            data.add(Payment(title, R.drawable.razorpay_image))
        }

        mAdapter.setData(data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view is inflated first because setContentView and onInflate both use mView.
        mView = LayoutInflater.from(mContext).inflate(R.layout.payment_methods_layout, null)
        // Android requires window features to be requested before content is set, so this call
        // comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(true)
        // A touch outside also dismisses the dialog, and every dismissal reaches the callback
        // through onDismiss.
        setOnDismissListener(this)
        super.setContentView(mView)
        onInflate()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        mCallback.onPaymentDialogDismiss()
    }

    fun onPaymentMethodClicked(payment: Payment){
        mCallback.onPaymentMethodClicked(payment)
    }

    fun setCallback(callback: PaymentMethodDialogCallback){
        mCallback = callback
    }

    override fun show() {
        // super.show runs onCreate on the first show, so the window attributes below are applied
        // after the content exists.
        super.show()
        val params = LayoutParams()
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val window = window
        params.copyFrom(window!!.attributes)
        params.width = LayoutParams.MATCH_PARENT
        params.height = LayoutParams.WRAP_CONTENT
        // Full width, content height and bottom gravity make the dialog sit as a sheet along the
        // bottom edge of the screen.
        params.gravity = Gravity.BOTTOM
        params.dimAmount = 0.5f
        params.windowAnimations = R.style.DialogAnimation
        window.attributes = params
    }

    interface PaymentMethodDialogCallback {
        fun onPaymentDialogDismiss()
        fun onPaymentMethodClicked(payment: Payment)
    }
}
