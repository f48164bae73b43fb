/*
 * Drives the user profile screen: it looks up its views in the host activity, loads the stored
 * customer row on a background task and fills the header and form from it. The submit button
 * switches between display and edit modes. Leaving edit mode hands the name, phone, dates and
 * picture path to an IUserProfileController, which reports failures back through onErrorResponse.
 * Date fields open a picker whose result comes back through onDateSet. The date, picture and mode
 * fields are shared state that these callbacks read and write. onCreate must run before any other
 * method, because every view field is lateinit, and setController must run before the first save.
 */
package com.fenviza.inrestoc.userprofile.view

import android.app.ProgressDialog
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.net.Uri
import android.os.AsyncTask
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.database.DatabaseWrapper
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.userprofile.controller.IUserProfileController
import com.fenviza.inrestoc.util.IntentTools
import com.fenviza.inrestoc.util.Utils
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.ImageScaleType
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import java.io.IOException
import java.util.Calendar

class UserProfileBaseUI(private val mBaseView: View, private val mActivity: FragmentActivity) : IUserProfileUI, View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * False means display mode. onClick flips it on each submit press, and sendDataToServer and
     * onErrorResponse set it back so a failed save leaves the form editable.
     */
    private var mEditMode: Boolean = false
    /**
     * Last path passed to setProfilePic; it is sent unchanged on save.
     */
    private var mPicPath = ""
    /**
     * Epoch milliseconds of the chosen birthday; 0 means none is set, and that 0 is also what gets
     * sent when no date was picked.
     */
    private var mBdayTime: Long? = 0L
    private var mAdayTime: Long? = 0L

    /**
     * Shows a placeholder while loading or for an empty URI, and the large corner radius rounds
     * the picture into a circle.
     */
    val options: DisplayImageOptions = DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.person_image_empty)
            .showImageForEmptyUri(R.drawable.person_image_empty)
            .displayer(RoundedBitmapDisplayer(1000))
            .imageScaleType(ImageScaleType.EXACTLY)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build()

    private lateinit var mProfilePic: ImageView
    private lateinit var mDisplayName: TextView
    private lateinit var mDisplayEmail: TextView
    private lateinit var mNameEdittext: EditText
    private lateinit var mEmailEdittext: EditText
    private lateinit var mPhoneEdittext: EditText
    private lateinit var mBdayEdittext: EditText
    private lateinit var mAnivEdittext: EditText
    private lateinit var mSaveProfile: Button
    private lateinit var mProgressDialog: ProgressDialog
    private lateinit var mDatePickerDialog: DatePickerDialog

    private lateinit var mIUserProfileController: IUserProfileController

    /**
     * Views are found through the activity, not mBaseView. The button starts with the edit label
     * and the picture disabled, then the database load starts.
     */
    private fun initUI() {
        mProfilePic = mActivity.findViewById(R.id.user_profile_display_image) as ImageView
        mDisplayName = mActivity.findViewById(R.id.user_profile_display_name) as TextView
        mDisplayEmail = mActivity.findViewById(R.id.user_profile_display_email) as TextView
        mNameEdittext = mActivity.findViewById(R.id.user_profile_edittext_name) as EditText
        mEmailEdittext = mActivity.findViewById(R.id.user_profile_edittext_email) as EditText
        mPhoneEdittext = mActivity.findViewById(R.id.user_profile_edittext_phone) as EditText
        mBdayEdittext = mActivity.findViewById(R.id.user_profile_edittext_bday) as EditText
        mAnivEdittext = mActivity.findViewById(R.id.user_profile_edittext_aniv) as EditText
        mSaveProfile = mActivity.findViewById(R.id.submit) as Button

        mProgressDialog= ProgressDialog(mBaseView.context)
        mProgressDialog.setMessage(mBaseView.context.resources.getString(R.string.updating_user_profile))

        mSaveProfile.setText(mBaseView.context.resources.getString(R.string.edit_profile))
        mProfilePic.setEnabled(false)
        setValuesFromDB()
    }

    /**
     * Opens the picker on the stored date, or on today when none is stored. The latest allowed
     * date is today, except with a stored birthday, where it moves ten years back. For example, on
     * a 2024 date with a birthday set, nothing after the same day in 2014 can be picked.
     */
    private fun initializeDpdDialog(isBday: Boolean) {
        val cal = Calendar.getInstance()
        var day = cal.get(Calendar.DAY_OF_MONTH)
        var month = cal.get(Calendar.MONTH)
        var year = cal.get(Calendar.YEAR)
        val maxCal = Calendar.getInstance()
        val tag: String

        if (isBday) {
            tag = mBaseView.context.resources.getString(R.string.user_bday)

            if (mBdayTime!! > 0L) {
                maxCal.add(Calendar.YEAR, -10)
                cal.setTimeInMillis(mBdayTime!!)
                day = cal.get(Calendar.DAY_OF_MONTH)
                month = cal.get(Calendar.MONTH)
                year = cal.get(Calendar.YEAR)
            }
        } else {
            tag = mBaseView.context.resources.getString(R.string.user_aniv)

            if (mAdayTime!! > 0L) {
                cal.setTimeInMillis(mAdayTime!!)
                day = cal.get(Calendar.DAY_OF_MONTH)
                month = cal.get(Calendar.MONTH)
                year = cal.get(Calendar.YEAR)
            }
        }
        // The tag passed to show() is what onDateSet uses to tell the two fields apart.
        mDatePickerDialog = DatePickerDialog.newInstance(this, year, month, day)
        mDatePickerDialog.maxDate = maxCal
        mDatePickerDialog.setThemeDark(false)
        mDatePickerDialog.vibrate(false)
        mDatePickerDialog.show(mActivity.fragmentManager, tag)
    }

    /**
     * The click on the root view only hides the keyboard, in onClick.
     */
    private fun initializeListeners() {
        mBdayEdittext.setOnClickListener(this)
        mAnivEdittext.setOnClickListener(this)
        mProfilePic.setOnClickListener(this)
        mSaveProfile.setOnClickListener(this)
        mBaseView.setOnClickListener(this)
    }

    /**
     * Formats as "day - month - year", adding 1 because Calendar months count from 0. 5 March 2020
     * shows as "5 - 3 - 2020". A null time throws at the !!.
     */
    private fun setDateText(time: Long?, isBday: Boolean) {
        val cal = Calendar.getInstance()
        cal.setTimeInMillis(time!!)

        val builder = StringBuilder()
        builder.append(cal.get(Calendar.DAY_OF_MONTH)).append(" - ")
                .append(cal.get(Calendar.MONTH) + 1).append(" - ")
                .append(cal.get(Calendar.YEAR))

        if (isBday)
            mBdayEdittext.setText(builder)
        else
            mAnivEdittext.setText(builder)
    }

    private fun setValuesFromDB() {

        // The query runs in doInBackground, off the main thread; onPostExecute runs on the main
        // thread and fills the views.
        val task = object : AsyncTask<Void, Void, CustomerDetails>() {

            override fun doInBackground(vararg params: Void): CustomerDetails {
                return getCustomerDetails(mActivity)
            }

            override fun onPostExecute(detail: CustomerDetails) {
                mDisplayName.text = detail.name
                mDisplayEmail.text = detail.email

                mNameEdittext.setText(detail.name)
                mEmailEdittext.setText(detail.email)

                // The stored number carries a two-character prefix that is not shown
                val phone = detail.phone.drop(2)
                mPhoneEdittext.setText(phone)

                // A stored 0 leaves the date field blank and keeps the field's value at 0.
                if (detail.bdate > 0L) {
                    mBdayTime = detail.bdate
                    setDateText(detail.bdate, true)
                }
                if (detail.adate > 0L) {
                    mAdayTime = detail.adate
                    setDateText(detail.adate, false)
                }
                // Going through setProfilePic also records the path, so a later save sends it back
                // even if the picture was never changed.
                setProfilePic(detail.picPath)
            }
        }
        task.execute()
    }

    override fun dismissProgressDialog() {
        if (mProgressDialog.isShowing)
            mProgressDialog.dismiss()
    }

    /**
     * On the first submit press the form enters edit mode, the button is relabelled to save and
     * the fields become editable; the next press sends.
     */
    override fun onClick(view: View?) {
        when (view?.id) {

            R.id.user_profile_edittext_bday -> initializeDpdDialog(true)

            R.id.user_profile_edittext_aniv -> initializeDpdDialog(false)

            // The cast requires the host to be HomeScreenActivity; any other activity throws
            // ClassCastException here.
            R.id.user_profile_display_image -> (mActivity as HomeScreenActivity).onProfilePicClicked()

            R.id.submit -> {
                mEditMode = !mEditMode
                if (!mEditMode)
                    sendDataToServer()
                else {
                    mSaveProfile.setText(mBaseView.context.resources.getString(R.string.save_profile))
                    setItemsEditable()
                }
            }

            R.id.fragment_user_profile_view -> Utils.hideSoftKeyboard(view)
        }
    }

    /**
     * initUI must run first: the listeners attach to views that it assigns.
     */
    override fun onCreate() {
        initUI()
        initializeListeners()
    }

    /**
     * The Calendar starts at now and only year, month and day are replaced, so the stored millis
     * carry the current time of day. A tag matching neither string is ignored.
     */
    override fun onDateSet(datePickerDialog: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val tag = datePickerDialog.tag
        val cal = Calendar.getInstance()
        if (tag == mBaseView.context.resources.getString(R.string.user_bday)) {
            cal.set(year, monthOfYear, dayOfMonth)
            mBdayTime = cal.timeInMillis
            setDateText(mBdayTime, true)
        } else if (tag == mBaseView.context.resources.getString(R.string.user_aniv)) {
            cal.set(year, monthOfYear, dayOfMonth)
            mAdayTime = cal.timeInMillis
            setDateText(mAdayTime, false)
        }
    }

    /**
     * An invalid session sends the user to login and closes the host activity; any other error
     * hides the progress dialog and keeps the form in edit mode so the next press saves again.
     */
    override fun onErrorResponse(error: String) {
        if (error == mBaseView.context.resources.getString(R.string.session_invalid_error)) {
            IntentTools.startLoginScreen(mBaseView.context)
            mActivity.finish()
        } else {
            mEditMode = true
            dismissProgressDialog()
        }
    }

    /**
     * Validates the name, updates the header at once, without waiting for the server, and shows
     * the progress dialog until the controller reports back.
     */
    override fun sendDataToServer() {
        if (TextUtils.isEmpty(mNameEdittext.text.toString())) {
            Toast.makeText(mBaseView.context, R.string.user_name_invalid_error, Toast.LENGTH_SHORT).show()
            // onClick has just set edit mode to false; flipping it back to true keeps the form
            // editable, so the next press tries to save again.
            mEditMode = !mEditMode
            return
        }

        Utils.hideSoftKeyboard(mSaveProfile)
        mDisplayName.text = mNameEdittext.text.toString()

        mProgressDialog.show()

        val name = mNameEdittext.text.toString()
        // Throws UninitializedPropertyAccessException if setController was never called.
        mIUserProfileController.sendDataToServer(name, mPhoneEdittext.text.toString(), mBdayTime, mAdayTime, mPicPath)
    }

    override fun setController(mIUserProfileController: IUserProfileController) {
        this.mIUserProfileController = mIUserProfileController
    }

    /**
     * Each of the four views flips its own current enabled state. Email and phone are not touched.
     */
    override fun setItemsEditable() {
        mProfilePic.setEnabled(!mProfilePic.isEnabled)
        mNameEdittext.setEnabled(!mNameEdittext.isEnabled)
        mBdayEdittext.setEnabled(!mBdayEdittext.isEnabled)
        mAnivEdittext.setEnabled(!mAnivEdittext.isEnabled)
    }

    /**
     * The path is stored before loading, so it is kept even when the load fails. An empty path
     * shows the placeholder set in options.
     */
    override fun setProfilePic(picPath: String) {
        mPicPath = picPath
        try {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mActivity))
            val imageUri = Uri.parse(picPath)

            ImageLoader.getInstance().displayImage(imageUri.toString(), mProfilePic, options)
        } catch (e: IOException) {

        }
    }

    /**
     * Defaults of empty strings and zero dates are what the screen shows when no row is read.
     */
    class CustomerDetails {
        var name = ""
        var email = ""
        var phone = ""
        var picPath = ""
        var bdate: Long = 0
        var adate: Long = 0
    }

    companion object {
        /**
         * Reads the first customer_table row, as the profile screen shows it. An empty table or an
         * SQLException gives empty strings and zero dates. Runs a query: call it off the main
         * thread.
         */
        @JvmStatic
        fun getCustomerDetails(context: Context): CustomerDetails {
            val details = CustomerDetails()
            var cursor: Cursor? = null
            try {
                // Selects every column of every row; only the first row is read.
                cursor = DatabaseWrapper.getInstance(context).query("customer_table", null, null, null, null)
                if (cursor != null && cursor.moveToFirst()) {
                    // A null column value becomes an empty string, so callers such as the phone
                    // drop(2) never see null.
                    details.name = cursor.getString(cursor.getColumnIndex("vCustomerName")) ?: ""
                    details.email = cursor.getString(cursor.getColumnIndex("vUserName")) ?: ""
                    details.phone = cursor.getString(cursor.getColumnIndex("vPhoneNumber")) ?: ""
                    details.picPath = cursor.getString(cursor.getColumnIndex("vDisplayPicPath")) ?: ""
                    details.bdate = cursor.getLong(cursor.getColumnIndex("iBirthdate"))
                    details.adate = cursor.getLong(cursor.getColumnIndex("iAnniversary"))
                }
            } catch (e: SQLException) {
                e.printStackTrace()
            } finally {
                // Runs on success, on an empty table and on SQLException alike, so the cursor is
                // never left open.
                cursor?.close()
            }
            return details
        }
    }
}
