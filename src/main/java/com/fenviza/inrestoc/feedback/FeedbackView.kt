/*
 * Drives a feedback screen: it binds the widgets under the inflated view, fills an expandable list
 * from the interactor's feedback data, shows the stored customer name and phone, and lets the user
 * pick an outlet, write comments and submit. The interactor owns the feedback data, the validation
 * rules and all navigation, while this class only reads and toggles widgets. Outlet state is
 * shared globally through FenviZaApplication.placeSpinner and its b2cCategoryResult. onAttach must
 * run before onViewCreated, because setup reads the activity. After a submit, the screen moves
 * from the input panel to the progress panel, and showResponseScreen then shows the result panel.
 */
package com.fenviza.inrestoc.feedback

import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.baseriblet.BaseView
import com.fenviza.inrestoc.common.AnimatedExpandableListView
import com.fenviza.inrestoc.common.FenviZaJSONParser
import com.fenviza.inrestoc.common.FenviZaUtility
import com.fenviza.inrestoc.feedback.adapter.FeedbackParentAdapter
import com.fenviza.inrestoc.userprofile.view.UserProfileBaseUI
import com.fenviza.inrestoc.util.KotlinUtils
import com.fenviza.inrestoc.util.Utils

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FeedbackView(val mInteractor: FeedbackInteractor) : BaseView {
    private lateinit var mAdapter: FeedbackParentAdapter
    private lateinit var mSelectedRestaurantName: TextView
    private lateinit var mPhoneNumber: TextView
    private lateinit var mName: TextView
    private lateinit var mResponseText: TextView
    private lateinit var mComments: EditText
    private lateinit var mClose: Button
    private lateinit var mSubmit: Button
    private lateinit var mResponseImage: ImageView
    private lateinit var mNavigationIndicatorArrow: ImageView
    private lateinit var mInputLayout: LinearLayout
    private lateinit var mResponseLayout: LinearLayout
    private lateinit var mProgressLayout: LinearLayout
    private lateinit var mSelectRestaurantLayout: LinearLayout
    private lateinit var mListView: AnimatedExpandableListView
    /**
     * Set by onAttach and mView by onViewCreated; both are lateinit, so reading either before
     * those calls throws UninitializedPropertyAccessException.
     */
    private lateinit var mActivity: FragmentActivity
    private lateinit var mView: View

    /**
     * The adapter is built only after mActivity is set. The outlet lookup runs before
     * showInputScreen, so it may already have asked the interactor to leave the screen.
     */
    private fun initViews() {
        mSelectedRestaurantName = mView.findViewById(R.id.selected_restaurant_name_text)
        mPhoneNumber = mView.findViewById(R.id.customer_phone)
        mName = mView.findViewById(R.id.customer_name)
        mResponseText = mView.findViewById(R.id.fb_response_text)
        mComments = mView.findViewById(R.id.customer_comments)
        mSubmit = mView.findViewById(R.id.submit)
        mClose = mView.findViewById(R.id.fb_close)
        mResponseImage = mView.findViewById(R.id.thanks_smiley_image)
        mNavigationIndicatorArrow = mView.findViewById(R.id.navigation_indicator)
        mInputLayout = mView.findViewById(R.id.fb_input_layout)
        mResponseLayout = mView.findViewById(R.id.fb_response_layout)
        mProgressLayout = mView.findViewById(R.id.progress_bar_layout)
        mSelectRestaurantLayout = mView.findViewById(R.id.select_restaurant_layout)
        mListView = mView.findViewById(R.id.feedback_list)
        mAdapter = FeedbackParentAdapter(mActivity, mListView, mInteractor)
        mAdapter.setData(mInteractor.feedbackList)
        mListView.setAdapter(mAdapter)
        // A TextView marquee only scrolls while the view is selected, so a long outlet name can
        // scroll if the layout asks for marquee ellipsizing.
        mSelectedRestaurantName.isSelected = true
        setValuesFromDB()
        getSelectedRestaurant()
        showInputScreen()
    }

    private fun initializeListeners() {
        mSelectRestaurantLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Utils.hideSoftKeyboard(v)
                // -1 is treated as no outlet chosen and sends the user home. With an outlet chosen
                // but no outlet names loaded, the click does nothing.
                if (FenviZaApplication.placeSpinner != -1) {
                    val result = FenviZaApplication.getInstance().b2cCategoryResult
                    if (result != null && result.restNames != null) {
                        mInteractor.gotoOutletFragment("FEEDBACK_FRAGMENT_TAG", 4)
                    }
                } else {
                    mInteractor.gotoHomeScreenFragment()
                }
            }
        })
        mComments.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                //Prevent the parent from intercepting touch events from the comment box EditText
                if (v.id == R.id.customer_comments) {
                    // Stops a scrolling parent from taking the gesture, so the multi-line comment
                    // box can scroll its own text; the lock is released on ACTION_UP.
                    v.parent.requestDisallowInterceptTouchEvent(true)
                    when (event.action and MotionEvent.ACTION_MASK) {
                        MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
                // Returning false leaves the event unconsumed, so the EditText still handles
                // cursor placement and scrolling itself.
                return false
            }
        })
        mSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val toastMessage: String
                // A non-empty string names the unrated items, and the please_rate format string
                // puts them into the toast.
                val issuesMessage: String = mInteractor.isFeedBackProvided()
                if (issuesMessage.length != 0) {
                    toastMessage = mActivity.getResources().getString(R.string.please_rate, issuesMessage)
                    showToast(toastMessage)
                    return
                }
                // Comments are required only for a low rating; trim makes text of only spaces
                // count as empty.
                if (mInteractor.isRatingLessthanStandards()) {
                    val commentText: String = mComments.getText().toString()
                    if (commentText.trim().length == 0) {
                        toastMessage = mActivity.getResources().getString(R.string.comments_mandatory)
                        showToast(toastMessage)
                        return
                    }
                }
                // The progress panel is shown before submitting, and it stays up until
                // showResponseScreen swaps it out.
                if (Utils.isInternetAvailable(mActivity)) {
                    showProgressScreen()
                    mInteractor.submitFeedback(mComments.getText().toString())
                } else {
                    toastMessage = mActivity.getResources().getString(R.string.could_not_connect)
                    showToast(toastMessage)
                }
            }
        })
        mClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mInteractor.gotoHomeScreenFragment()
            }
        })
    }

    /**
     * placeSpinner indexes restNames and cities in parallel: with placeSpinner 2, the label is
     * built from restNames[2] and cities[2].
     */
    private fun getSelectedRestaurant() {
        if (FenviZaApplication.placeSpinner != -1) {
            val result = FenviZaApplication.getInstance().b2cCategoryResult
            if (result != null && result.restNames != null) {
                mSelectedRestaurantName.setText(mActivity.getResources().getString(R.string.outlet_placeholder, result.restNames.get(FenviZaApplication.placeSpinner), result.cities.get(FenviZaApplication.placeSpinner)))
                checkForSingleOutlet(result)
            }
        } else {
            mInteractor.gotoHomeScreenFragment()
        }
    }

    /**
     * For a single outlet, the selector is disabled and its arrow is hidden, since there is
     * nothing else to pick; otherwise both are restored.
     */
    private fun checkForSingleOutlet(result: FenviZaJSONParser.B2CconfigResults) {
        if (FenviZaUtility.checkIfSingleOutlet(result, 4)) {
            mSelectRestaurantLayout.setEnabled(false)
            mSelectRestaurantLayout.setFocusable(false)
            mNavigationIndicatorArrow.setVisibility(View.GONE)
        } else {
            mSelectRestaurantLayout.setEnabled(true)
            mSelectRestaurantLayout.setFocusable(true)
            mNavigationIndicatorArrow.setVisibility(View.VISIBLE)
        }
    }

    private fun setValuesFromDB() {
        // The customer details are loaded off the main thread, and the result is awaited inside
        // the coroutine.
        GlobalScope.launch {
            val details: UserProfileBaseUI.CustomerDetails? = KotlinUtils.asyncTask { UserProfileBaseUI.getCustomerDetails(mActivity) }.await()
            // Widgets may only be changed on the UI thread, so the name and phone are set through
            // runOnUiThread.
            mActivity.runOnUiThread(Runnable {
                val customer = details as UserProfileBaseUI.CustomerDetails
                mName.setText(customer.name)
                // Shows the phone from its third character on (none when there is no phone).
                mPhoneNumber.setText(customer.phone.drop(2))
            })
        }
    }

    /**
     * Each of the three panel methods leaves exactly one of the input, response and progress
     * panels visible, and only the input state shows Submit.
     */
    private fun showInputScreen() {
        mInputLayout.visibility = View.VISIBLE
        mResponseLayout.visibility = View.GONE
        mProgressLayout.visibility = View.GONE
        mSubmit.visibility = View.VISIBLE
    }

    private fun showProgressScreen() {
        mInputLayout.visibility = View.GONE
        mResponseLayout.visibility = View.GONE
        mProgressLayout.visibility = View.VISIBLE
        mSubmit.visibility = View.GONE
    }

    fun onAttach(activity: FragmentActivity) {
        mActivity = activity
    }

    fun onViewCreated(view: View) {
        mView = view
        initViews()
        initializeListeners()
    }

    /**
     * Redraws the list from whatever data the adapter currently holds.
     */
    fun refreshAdapter() {
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Like getSelectedRestaurant, but the chosen outlet must also have the bit of value 4 set in
     * its tabs entry. When restNames is null, nothing changes.
     */
    fun setSpinnerSelection() {
        if (FenviZaApplication.placeSpinner != -1) {
            val b2cResults: FenviZaJSONParser.B2CconfigResults? = FenviZaApplication.getInstance().b2cCategoryResult
            if (b2cResults != null && b2cResults.restNames != null) {
                // For example, a tabs entry of 6 gives 6 and 4 = 4, so the outlet is shown; an
                // entry of 3 gives 0, so the user is sent home.
                if ((b2cResults.tabs.get(FenviZaApplication.placeSpinner).toInt() and 4) == 4) {
                    mSelectedRestaurantName.setText(mActivity.getResources().getString(R.string.outlet_placeholder, b2cResults.restNames.get(FenviZaApplication.placeSpinner), b2cResults.cities.get(FenviZaApplication.placeSpinner)))
                    checkForSingleOutlet(b2cResults)
                } else {
                    mInteractor.gotoHomeScreenFragment()
                }
            }
        } else {
            mInteractor.gotoHomeScreenFragment()
        }
    }

    fun showResponseScreen(isPositive: Boolean) {
        mInputLayout.visibility = View.GONE
        mProgressLayout.visibility = View.GONE
        mResponseLayout.visibility = View.VISIBLE
        mSubmit.visibility = View.GONE
        // A positive result pairs the smiley_4 image with happy_text; any other result pairs
        // smiley_2 with sad_text.
        if (isPositive) {
            mResponseImage.setImageResource(R.drawable.smiley_4_selected)
            mResponseText.setText(mActivity.getResources().getText(R.string.happy_text))
        } else {
            mResponseImage.setImageResource(R.drawable.smiley_2_selected)
            mResponseText.setText(mActivity.getResources().getText(R.string.sad_text))
        }
    }
}
