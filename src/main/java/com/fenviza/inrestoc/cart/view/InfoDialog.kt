/*
 * Shows a borderless, centred dialog whose image and message both come from shared preferences,
 * closed by its own button. The layout is inflated once at construction, filled in by initViews
 * and wired by initListeners, and the window is sized each time show runs.
 */
package com.fenviza.inrestoc.cart.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.common.FenviZaConstant
import com.squareup.picasso.Picasso

class InfoDialog (mContext: Context): Dialog(mContext) {

    private val mView: View = LayoutInflater.from(mContext).inflate(R.layout.info_dialog, null)

    init {
        // Must come before setContentView, since Android rejects window feature requests once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.setContentView(mView)

        initViews()
        initListeners()
    }

    private fun initListeners() {
        val closeButton = mView.findViewById<Button>(R.id.close)
        closeButton.setOnClickListener{
            this.dismiss()
        }
    }

    private fun initViews() {

        val application = FenviZaApplication.getInstance()
        //Remove the dialog border
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // onlyScaleDown shrinks only images larger than 600x400 and never enlarges smaller ones.
        // The placeholder shows until the image loads. A text-only message has no image.
        val imageUrl = application.getSharedPreferenceItem(FenviZaConstant.CUSTOMIZED_IMAGE_URL)
        // A null or empty URL hides the image view completely, and GONE leaves no blank space
        // above the message.
        if (imageUrl.isNullOrEmpty()) mView.findViewById<ImageView>(R.id.info_image).visibility = View.GONE
        else Picasso.get().load(imageUrl)
            .resize(600, 400)
            .onlyScaleDown()
            .placeholder(R.drawable.menu_placeholder)
            .into(mView.findViewById<ImageView>(R.id.info_image))

        val infoMsg = mView.findViewById<TextView>(R.id.info_msg)
        // The message is read at construction, so later preference changes appear only in a new
        // dialog.
        infoMsg.text = application.getSharedPreferenceItem(FenviZaConstant.CUSTOMIZED_TEXT)
    }

    override fun show() {
        super.show()
        // Applied after super.show so the window exists; copying the current attributes keeps
        // everything except size and gravity, which become wrap-content and centred.
        val lWindowParams = WindowManager.LayoutParams()
        lWindowParams.copyFrom(window.attributes)
        lWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        lWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        lWindowParams.gravity = Gravity.CENTER

        window.attributes = lWindowParams
    }

}
