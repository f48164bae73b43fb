/*
 * Runs the add, edit and delete form for a delivery address. It fills the form's fields from an
 * Address, checks them on save, and passes a new Address plus an Action to the interactor for the
 * server call. The host activity must be supplied through onAttach before onViewCreated, because
 * every view lookup goes through mActivity. While a request is running, a progress overlay is
 * shown and the save button is disabled. showSuccessMessage and onDeliveryAddressFailureResponse
 * report the outcome, and only the failure path restores the overlay and the button.
 */
package com.fenviza.inrestoc.deliveryaddress

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.baseriblet.BaseView
import com.fenviza.inrestoc.common.AlertDialogHelper
import com.fenviza.inrestoc.deliveryaddress.data.Address
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.util.Utils

class DeliveryAddressView(private val mInteractor: DeliveryAddressInteractor) : BaseView {

    /**
     * Set only by onAttach; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mActivity: FragmentActivity
    private  lateinit var mDialogHelper: AlertDialogHelper
    private var mView: View? = null

    override fun showToast(text: String) {
        super.showToast(text)
    }

    fun onAttach(activity: FragmentActivity) {
        this.mActivity = activity
    }

    /**
     * Fields are filled before the listeners are attached, so the initial setText calls happen
     * before any handler is attached.
     */
    fun onViewCreated(view: View, address: Address) {
        mView = view
        initializeViews(address)
        initializeListeners()
    }

    /**
     * Maps each of the three actions to its success toast; any other Action value shows nothing.
     */
    fun showSuccessMessage(action: DeliveryAddressInteractor.Action){
        when(action) {
            DeliveryAddressInteractor.Action.ACTION_ADD -> showToast(mActivity.resources.getString(R.string.add_address_success))
            DeliveryAddressInteractor.Action.ACTION_DELETE -> showToast(mActivity.resources.getString(R.string.delete_address_success))
            DeliveryAddressInteractor.Action.ACTION_UPDATE -> showToast(mActivity.resources.getString(R.string.update_address_success))
            else -> return
        }
    }


    /**
     * Undoes the busy state that the save click set up, so the user can try again.
     */
    fun onDeliveryAddressFailureResponse(){
        showToast(mActivity.resources.getString(R.string.address_error))
        mActivity.findViewById<TextView>(R.id.save_addr).isEnabled = true
        mActivity.findViewById<LinearLayout>(R.id.progressBar_deladdr).visibility = View.GONE
    }

    fun onAddressReceived(address: Address?) {}

    /**
     * A saved address shows the delete control and relabels save as update. A new address instead
     * casts the activity to HomeScreenActivity and asks its location helper to check location with
     * toUpdateView set, so any other host activity throws ClassCastException here.
     */
    private fun initializeViews(address: Address) {
        /**
         * Setting the visibility of the delete button here based on the address being new or being updated
         */
        if(mInteractor.isSavedAddress()){
            mActivity.findViewById<RelativeLayout>(R.id.delete_addr).visibility = View.VISIBLE
            mActivity.findViewById<TextView>(R.id.save_addr).text = mActivity.resources.getString(R.string.update_address)
        } else {
            (mActivity as HomeScreenActivity).mLocationEnabler.toUpdateView = true
            (mActivity as HomeScreenActivity).mLocationEnabler.checkForLocation()
        }
        // Runs in both branches, so the given address fills the form whether it is new or saved.
        bindDataToViews(address)
    }

    private fun bindDataToViews(address: Address) {

        mActivity.findViewById<EditText>(R.id.addr_nickname_txt).setText(address.name)
        mActivity.findViewById<EditText>(R.id.del_addr_txt).setText(address.address)
        mActivity.findViewById<EditText>(R.id.landmark_txt).setText(address.landmark)
        mActivity.findViewById<EditText>(R.id.pin_txt).setText(address.pincode)
        mActivity.findViewById<EditText>(R.id.city_txt).setText(address.city)

        // Moves each cursor to the end of its text; for example, a nickname of "Home" gets
        // selection index 4.
        mActivity.findViewById<EditText>(R.id.addr_nickname_txt).setSelection(mActivity.findViewById<EditText>(R.id.addr_nickname_txt).getText().length)
        mActivity.findViewById<EditText>(R.id.del_addr_txt).setSelection(mActivity.findViewById<EditText>(R.id.del_addr_txt).getText().length)
        mActivity.findViewById<EditText>(R.id.landmark_txt).setSelection(mActivity.findViewById<EditText>(R.id.landmark_txt).getText().length)
        mActivity.findViewById<EditText>(R.id.pin_txt).setSelection(mActivity.findViewById<EditText>(R.id.pin_txt).getText().length)
        mActivity.findViewById<EditText>(R.id.city_txt).setSelection(mActivity.findViewById<EditText>(R.id.city_txt).getText().length)
    }

    private fun initializeListeners() {


        // The overlay is shown and the button is disabled before validation, so a second tap
        // cannot submit twice. Every path that does not reach the interactor re-enables the button
        // and hides the overlay.
        mActivity.findViewById<TextView>(R.id.save_addr).setOnClickListener { v ->
            Utils.hideKeyPad(mActivity, mActivity.findViewById<TextView>(R.id.save_addr))
            mActivity.findViewById<LinearLayout>(R.id.progressBar_deladdr).visibility = View.VISIBLE
            mActivity.findViewById<TextView>(R.id.save_addr).isEnabled = false

            if(isValidInput()) {
                if(Utils.isInternetAvailable(mActivity)) {
                    // A saved address is sent as ACTION_UPDATE and a new one as ACTION_ADD, and
                    // the overlay caption is changed to match.
                    if(!mInteractor.isSavedAddress()) {
                        mActivity.findViewById<TextView>(R.id.pb_op_tct).setText(mActivity.resources.getString(R.string.saving_address))
                        mInteractor.updateDetailsInServer(buildAddressItem(), DeliveryAddressInteractor.Action.ACTION_ADD)
                    } else {
                        mActivity.findViewById<TextView>(R.id.pb_op_tct).setText(mActivity.resources.getString(R.string.updating_address))
                        mInteractor.updateDetailsInServer(buildAddressItem(), DeliveryAddressInteractor.Action.ACTION_UPDATE)
                    }
                } else {
                    showToast(mActivity.resources.getString(R.string.could_not_connect))
                    mActivity.findViewById<TextView>(R.id.save_addr).isEnabled = true
                    mActivity.findViewById<LinearLayout>(R.id.progressBar_deladdr).visibility = View.GONE
                }
            } else {
                mActivity.findViewById<TextView>(R.id.save_addr).isEnabled = true
                mActivity.findViewById<LinearLayout>(R.id.progressBar_deladdr).visibility = View.GONE
            }
        }

        // While a finger is on the multi-line address field, the parent is told not to intercept
        // touches, so an enclosing scroll container doesn't take the field's own scrolling.
        // Returning false still lets the EditText handle the event as usual.
        mActivity.findViewById<EditText>(R.id.del_addr_txt).setOnTouchListener(object : View.OnTouchListener {

            override fun onTouch(v: View, event: MotionEvent): Boolean {

                if (v.getId() == R.id.del_addr_txt) {

                    v.getParent().requestDisallowInterceptTouchEvent(true)

                    // ACTION_MASK strips the pointer-index bits, so an ACTION_UP is still matched
                    // when those bits are set; interception is given back to the parent only then.
                    when (event.action and MotionEvent.ACTION_MASK) {

                        MotionEvent.ACTION_UP -> v.getParent().requestDisallowInterceptTouchEvent(false)
                    }
                }

                return false
            }
        })

        // Deleting asks for confirmation first. Only the yes button, and only with a connection,
        // sends ACTION_DELETE. The Address sent is built from the current field text, not from the
        // address the form was opened with.
        mActivity.findViewById<RelativeLayout>(R.id.delete_addr).setOnClickListener { v ->
            Utils.hideKeyPad(mActivity, mActivity.findViewById<RelativeLayout>(R.id.delete_addr))
            mDialogHelper = AlertDialogHelper(mActivity, mActivity.resources.getString(R.string.delete_confirm), mActivity.resources.getString(R.string.yes), mActivity.resources.getString(R.string.no), object : AlertDialogHelper.AlertDialogListener {
                override fun onPositiveButtonClicked() {
                    if(Utils.isInternetAvailable(mActivity)) {
                        mActivity.findViewById<LinearLayout>(R.id.progressBar_deladdr).visibility = View.VISIBLE
                        mActivity.findViewById<TextView>(R.id.pb_op_tct).setText(mActivity.resources.getString(R.string.deleting_address))
                        mInteractor.updateDetailsInServer(buildAddressItem(), DeliveryAddressInteractor.Action.ACTION_DELETE)
                    } else {
                        showToast(mActivity.resources.getString(R.string.could_not_connect))
                    }
                }

                override fun onNegativeButtonClicked() {

                }
            })

            // The dialog is built before it is shown.
            mDialogHelper.build()
            mDialogHelper.show()
        }
    }

    /**
     * Only these five fields are assigned from the form; the text is copied as typed, with no
     * trimming.
     */
    private fun buildAddressItem(): Address {
        val address = Address()

        address.name = mActivity.findViewById<EditText>(R.id.addr_nickname_txt).getText().toString()
        address.address = mActivity.findViewById<EditText>(R.id.del_addr_txt).getText().toString()
        address.landmark = mActivity.findViewById<EditText>(R.id.landmark_txt).getText().toString()
        address.pincode = mActivity.findViewById<EditText>(R.id.pin_txt).getText().toString()
        address.city = mActivity.findViewById<EditText>(R.id.city_txt).getText().toString()

        return address
    }

    /**
     * Checks nickname, address, pincode and city in that order, and stops at the first empty one
     * with its own toast, so only one error shows at a time. Landmark is not checked. A field
     * holding only " " has length 1 and passes.
     */
    private fun isValidInput(): Boolean {
        if(mActivity.findViewById<EditText>(R.id.addr_nickname_txt).getText() == null
                || (mActivity.findViewById<EditText>(R.id.addr_nickname_txt).getText() != null && mActivity.findViewById<EditText>(R.id.addr_nickname_txt).getText().toString().length == 0)) {
            showToast(mActivity.resources.getString(R.string.address_nickname_error))
            return false
        } else if(mActivity.findViewById<EditText>(R.id.del_addr_txt).getText() == null
                || (mActivity.findViewById<EditText>(R.id.del_addr_txt).getText() != null && mActivity.findViewById<EditText>(R.id.del_addr_txt).getText().toString().length == 0)) {
            showToast(mActivity.resources.getString(R.string.delivery_address_error))
            mActivity.findViewById<TextView>(R.id.save_addr).isEnabled = true

            return false
        } else if(mActivity.findViewById<EditText>(R.id.pin_txt).getText() == null
                || (mActivity.findViewById<EditText>(R.id.pin_txt).getText() != null && mActivity.findViewById<EditText>(R.id.pin_txt).getText().toString().length == 0)) {
            showToast(mActivity.resources.getString(R.string.pincode_error))
            mActivity.findViewById<TextView>(R.id.save_addr).isEnabled = true

            return false
        } else if(mActivity.findViewById<EditText>(R.id.city_txt).getText() == null
                || (mActivity.findViewById<EditText>(R.id.city_txt).getText() != null && mActivity.findViewById<EditText>(R.id.city_txt).getText().toString().length == 0)) {
            showToast(mActivity.resources.getString(R.string.city_error))
            mActivity.findViewById<TextView>(R.id.save_addr).isEnabled = true

            return false
        }

        return true
    }
}
