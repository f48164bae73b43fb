/*
 * Drives the table-booking form as a view that the controller calls back. setController asks for
 * the server time, and once it arrives initiateReservationFlow rebuilds the form state for the
 * outlet at placeSpinner. Availability comes back through onBookingSlotResponse (normal flow) or
 * setAllSlotsResponse (alternate flow). Both fill mBookedCovers and mSlotCapacity and then redraw
 * through updateSlots, so getFreeCovers, isSlotFull, the status text and TimeSlotAdapter all read
 * the same two maps. Reserve snapshots the guest count and comments, repeats the availability
 * request as a final check, and passes the answer through submitIfSeatsLeft to the duplicate check
 * and then to displayResponseScreen. On pay-and-reserve outlets payPreOrder runs before
 * addReservationItem; otherwise the booking is added directly.
 */
package com.fenviza.inrestoc.addreservation.view

import android.app.DatePickerDialog
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.addreservation.controller.IAddReservationController
import com.fenviza.inrestoc.addreservation.data.AddReservationItem
import com.fenviza.inrestoc.addreservation.data.AlternateOutlet
import com.fenviza.inrestoc.addreservation.data.BookingSlot
import com.fenviza.inrestoc.addreservation.data.ReservationResponse
import com.fenviza.inrestoc.common.AlertDialogHelper
import com.fenviza.inrestoc.common.FenviZaConstant
import com.fenviza.inrestoc.common.FenviZaJSONParser
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.menu.view.Menu
import com.fenviza.inrestoc.paytm.PaytmHelper
import com.fenviza.inrestoc.userprofile.view.UserProfileBaseUI
import com.fenviza.inrestoc.util.Utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * The table-booking screen (layout reserve_a_table_screen). It shows the selected outlet, a date
 * (never before the server's date nor on one of the outlet's holidays), the outlet's time slots
 * with their free covers, the guest count within the outlet's minimum and FenviZaConstant.maxPax,
 * comments, and, on pay-and-reserve outlets, the pre-order menu for the chosen slot with its taxes
 * and grand total. With the alternate flow on, the outlets of the same city are listed with their
 * free seats for the chosen slot.
 *
 * Reserve runs a final availability check, then the duplicate check
 * (SetAllSlotsResponseCoroutine), then the real add; a 505 answer asks whether to book anyway
 * (DisplayResponseListener). The answer ends on the thank-you (or failure) screen.
 */
class AddReservationBaseUI(private val mBaseView: View, val mActivity: HomeScreenActivity) : IAddReservation {

    /** The same activity as mActivity, under the name ReservationMenuAdapter reads. */
    val activity: HomeScreenActivity
        get() = mActivity

    /**
     * Set in setController. setSelectedRestaurant checks isInitialized because it can run before
     * that has happened.
     */
    lateinit var mIAddReservationController: IAddReservationController

    // Screens: input form, progress (also used for the no-internet message) and response.
    private val mInputLayout: View = mBaseView.findViewById(R.id.reserve_input_layout)
    /**
     * At most one of the input, progress and response layouts is visible. Each show*Screen method
     * hides the other two.
     */
    private val mProgressLayout: LinearLayout = mBaseView.findViewById(R.id.reserve_progress_layout)
    private val mProgressBar: ProgressBar = mBaseView.findViewById(R.id.reserve_progress_bar)
    private val mProgressText: TextView = mBaseView.findViewById(R.id.reserve_progress_text)
    /**
     * Visible only in the message form of the progress screen (showMessageScreen).
     */
    private val mRetryButton: Button = mBaseView.findViewById(R.id.reserve_retry_button)
    private val mResponseLayout: LinearLayout = mBaseView.findViewById(R.id.reserve_response_layout)
    private val mResponseTitle: TextView = mBaseView.findViewById(R.id.reserve_response_title)
    private val mResponseText: TextView = mBaseView.findViewById(R.id.reserve_response_text)
    private val mResponseButton: Button = mBaseView.findViewById(R.id.reserve_response_button)

    // Form.
    private val mRestaurantName: TextView = mBaseView.findViewById(R.id.reserve_restaurant_name)
    private val mDateText: TextView = mBaseView.findViewById(R.id.reserve_date_text)
    /**
     * Laid out as a three-column grid in init; tapping a cell goes to onSlotClicked.
     */
    private val mTimeSlotsList: RecyclerView = mBaseView.findViewById(R.id.reserve_time_slots)
    private val mSlotStatusText: TextView = mBaseView.findViewById(R.id.reserve_slot_status_text)
    private val mPaxSpinner: Spinner = mBaseView.findViewById(R.id.reserve_pax_spinner)
    private val mComments: EditText = mBaseView.findViewById(R.id.customer_comments)
    private val mAlternateOutletsLayout: LinearLayout = mBaseView.findViewById(R.id.alternate_outlets_layout)
    private val mAlternateOutletsList: RecyclerView = mBaseView.findViewById(R.id.alternate_outlets_list)
    private val mReserveButton: Button = mBaseView.findViewById(R.id.reserve_button)

    // Pre-order menu and totals (pay-and-reserve outlets only).
    private val mMenuLayout: LinearLayout = mBaseView.findViewById(R.id.reserve_menu_layout)
    private val mMenuProgress: ProgressBar = mBaseView.findViewById(R.id.reserve_menu_progress)
    private val mMenuEmptyText: TextView = mBaseView.findViewById(R.id.reserve_menu_empty_text)
    private val mMenuList: RecyclerView = mBaseView.findViewById(R.id.reserve_menu_list)
    private val mMenuErrorText: TextView = mBaseView.findViewById(R.id.reserve_menu_error_text)
    /**
     * Cleared by resetTotals; showPayReserveDiscount appends the discount row after the tax rows.
     */
    val mTaxesLayout: ViewGroup = mBaseView.findViewById(R.id.reserve_taxes_layout)
    val mGrandTotalText: TextView = mBaseView.findViewById(R.id.reserve_grand_total_text)
    /**
     * Zeroed by resetTotals and lowered by showPayReserveDiscount; payPreOrder charges exactly
     * this amount.
     */
    var mGrandTotal: Double = 0.0

    /**
     * Both formats follow the device locale and are used for the date field and the thank-you
     * text.
     */
    private val mDisplayDateFormat = SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault())
    private val mDisplayTimeFormat = SimpleDateFormat("h:mm a", Locale.getDefault())

    /** Server clock minus device clock, taken when the flow starts, so "now" follows the server. */
    private var mServerOffset = 0L
    /** The chosen day at local midnight. */
    private var mSelectedDate: Calendar = Calendar.getInstance()
    /**
     * Empty when the config has no holiday list for the outlet, so every date from today on can be
     * picked.
     */
    private var mHolidays: List<Long> = ArrayList()
    /**
     * Grid order; each TimeSlot keeps its position in the config's timings so menu and capacity
     * lookups use the config index.
     */
    private val mSlots = ArrayList<TimeSlot>()
    /**
     * A position in mSlots, or -1. updateSlots drops it when the slot fills or passes, and
     * resetUIValues clears it.
     */
    private var mSelectedSlot = -1
    private val mTimeSlotAdapter = TimeSlotAdapter()
    /**
     * The first spinner value, so the guest count is mMinPax plus the spinner position. Example:
     * minimum 2 and position 3 give 5 guests.
     */
    private var mMinPax = 1
    /**
     * The outlet the booking goes to. It starts as the outlet at placeSpinner and is replaced when
     * an alternate outlet is tapped.
     */
    private var mRestId = ""
    /**
     * -1 while no alternate outlet has been tapped; otherwise that outlet's discount.
     */
    private var mAlternateDiscount = -1
    /** Seats already taken per slot key, and (alternate flow) each slot's capacity by key. */
    private var mBookedCovers: Map<String, Int> = HashMap()
    private var mSlotCapacity: Map<String, Int> = HashMap()
    /**
     * The alternate-flow response for all outlets. While it is empty the alternate list stays
     * hidden.
     */
    private var mAllSlots: ArrayList<BookingSlot> = ArrayList()
    /**
     * Null until a menu is loaded. buildReservationItem and calculateTotal then add no items.
     */
    private var mMenuAdapter: ReservationMenuAdapter? = null
    /**
     * Kept so onDestroy can dismiss a picker that is still open.
     */
    private var mDatePickerDialog: DatePickerDialog? = null

    // What the guest entered when Reserve was pressed. buildReservationItem runs off the main
    // thread, so it reads these instead of the views.
    private var mRequestPax = 0
    private var mRequestComments = ""

    /**
     * The screen starts on the loading view and stays there until setController's server-time
     * request completes.
     */
    init {
        mTimeSlotsList.layoutManager = GridLayoutManager(mBaseView.context, 3)
        // Nested scrolling is off for all three lists so they don't scroll on their own inside the
        // form.
        mTimeSlotsList.isNestedScrollingEnabled = false
        mTimeSlotsList.adapter = mTimeSlotAdapter
        mMenuList.layoutManager = LinearLayoutManager(mBaseView.context)
        mMenuList.isNestedScrollingEnabled = false
        mAlternateOutletsList.layoutManager = LinearLayoutManager(mBaseView.context)
        mAlternateOutletsList.isNestedScrollingEnabled = false
        // Selecting the TextView is what lets a marquee run on long names when the layout asks for
        // ellipsize marquee.
        mRestaurantName.isSelected = true

        mComments.setOnTouchListener(CustomerCommentsTouchListener)
        // A tap on empty form space closes the keyboard.
        mInputLayout.setOnClickListener { v -> Utils.hideSoftKeyboard(v) }
        mDateText.setOnClickListener { v ->
            Utils.hideSoftKeyboard(v)
            showDatePicker()
        }
        mReserveButton.setOnClickListener { v ->
            Utils.hideSoftKeyboard(v)
            onReserveClicked()
        }
        // A retry restarts from the server time, which leads back into initiateReservationFlow.
        mRetryButton.setOnClickListener {
            showProgressScreen(mActivity.resources.getString(R.string.rsrv_loading))
            mIAddReservationController.getServerTime()
        }
        // Returning to the form reloads availability, so the grid reflects seats taken by the
        // booking just made.
        mResponseButton.setOnClickListener {
            showInputScreen()
            refreshAvailability()
        }
        mPaxSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The free seats shown depend on the guest count.
                updateSlotStatusText()
                showAlternateOutlets()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
        showProgressScreen(mActivity.resources.getString(R.string.rsrv_loading))
    }

    /**
     * The name is set first so the header shows while the server time loads.
     */
    override fun setController(mIAddReservationController: IAddReservationController) {
        this.mIAddReservationController = mIAddReservationController
        setRestaurantName()
        mIAddReservationController.getServerTime()
    }

    /**
     * Called once the server time is known: builds the form for the outlet at placeSpinner.
     */
    override fun initiateReservationFlow() {
        val results = FenviZaApplication.getInstance().b2cCategoryResult
        val place = FenviZaApplication.placeSpinner
        // Without a config or a valid outlet index nothing can be built, so the message screen
        // with Retry is shown instead.
        if (results == null || place == -1 || results.restIds == null || place >= results.restIds.size) {
            showMessageScreen(mActivity.resources.getString(R.string.rsrv_no_outlet))
            return
        }
        setRestaurantName()
        // Example: server 10:00:05 and device 10:00:00 give +5000 ms, which getServerNow adds to
        // every later device reading.
        mServerOffset = FenviZaApplication.getInstance().serverTime - System.currentTimeMillis()
        mRestId = results.restIds[place]
        mAlternateDiscount = -1
        mHolidays = if (results.holidays != null && place < results.holidays.size) results.holidays[place] else ArrayList()

        // Time slots of the outlet, in the order of its timings (menuVersion and bookingcapacity
        // use the same positions).
        mSlots.clear()
        mSelectedSlot = -1
        if (results.timings != null && place < results.timings.size) {
            // The index is stored with each slot so menu versions and booking capacity can be
            // found by config position.
            for ((index, timing) in results.timings[place].withIndex()) {
                mSlots.add(TimeSlot(timing, FenviZaJSONParser.getBookingSlotKey(timing), index))
            }
        }
        // The availability of the previous outlet or date must not leak into the new one;
        // refreshAvailability fills these again.
        mBookedCovers = HashMap()
        mSlotCapacity = HashMap()
        mAllSlots = ArrayList()

        // Guests from the outlet's minimum (minrsrvpax) up to its pay-and-reserve limit
        // (payrsrvpax) on a pay-and-reserve outlet, or FenviZaConstant.maxPax otherwise.
        mMinPax = if (results.minPax != null && place < results.minPax.size && results.minPax[place] > 0) results.minPax[place] else 1
        val maxPax = if (isPayAndReserveEnabled() && results.paxLimit != null && place < results.paxLimit.size && results.paxLimit[place] > 0)
            results.paxLimit[place] else FenviZaConstant.maxPax
        val paxValues = ArrayList<String>()
        // Example: minimum 2 and maximum 6 list "2" to "6". If the maximum is below the minimum,
        // e.g. 8 and 6, only "8" is listed.
        for (pax in mMinPax..Math.max(mMinPax, maxPax)) {
            paxValues.add(pax.toString())
        }
        mPaxSpinner.adapter = ArrayAdapter(mActivity, android.R.layout.simple_spinner_dropdown_item, paxValues)

        // The first day from the server's date on that is not a holiday.
        val date = getServerToday()
        var days = 0
        // The search gives up after 366 days, so an outlet marked closed every day lands on the
        // day a year ahead instead of looping.
        while (isHoliday(date) && days < 366) {
            date.add(Calendar.DAY_OF_MONTH, 1)
            days++
        }
        mSelectedDate = date
        mDateText.text = mDisplayDateFormat.format(mSelectedDate.time)

        mComments.setText("")
        clearMenu()
        // The menu section exists only for pay-and-reserve outlets. The alternate list stays
        // hidden until a slot is chosen.
        mMenuLayout.visibility = if (isPayAndReserveEnabled()) View.VISIBLE else View.GONE
        mAlternateOutletsLayout.visibility = View.GONE
        toggleReserveButton(true)
        showInputScreen()
        refreshAvailability()
    }

    /**
     * Does nothing until the controller is set; initiateReservationFlow then runs when the new
     * server time arrives.
     */
    override fun setSelectedRestaurant() {
        // The outlet changed: start again with its data (and a fresh server time).
        if (FenviZaApplication.placeSpinner != -1 && this::mIAddReservationController.isInitialized) {
            setRestaurantName()
            showProgressScreen(mActivity.resources.getString(R.string.rsrv_loading))
            mIAddReservationController.getServerTime()
        }
    }

    override fun getSelectedCalenderDate(): Calendar {
        // A copy, so callers cannot move the chosen date.
        return mSelectedDate.clone() as Calendar
    }

    override fun getSelectedDateAndTime(): Calendar {
        // With no slot chosen the copy stays at local midnight of the chosen day.
        val calendar = mSelectedDate.clone() as Calendar
        if (mSelectedSlot != -1) {
            setSlotTime(calendar, mSlots[mSelectedSlot].key)
        }
        return calendar
    }

    override fun getRestId(): String {
        return mRestId
    }

    override fun getAlternateDiscount(): Int {
        return mAlternateDiscount
    }

    /**
     * Read on every call, so it follows the outlet that is currently selected.
     */
    override fun isPayAndReserveEnabled(): Boolean {
        return Utils.isPayAndReserveEnabledOutlet()
    }

    override fun showMenuPGLayout() {
        mMenuLayout.visibility = View.VISIBLE
        mMenuProgress.visibility = View.VISIBLE
        mMenuEmptyText.visibility = View.GONE
        mMenuList.visibility = View.GONE
    }

    /**
     * Leaves the empty-menu text alone; setMenuList sets it once the list is known.
     */
    override fun hideMenuPGLayout() {
        mMenuProgress.visibility = View.GONE
        mMenuList.visibility = View.VISIBLE
    }

    override fun showNoInternetLayout() {
        showMessageScreen(mActivity.resources.getString(R.string.could_not_connect))
    }

    override fun showNoInternetResponse() {
        // A request of the form failed (the controller shows the toast): back to the form.
        mMenuProgress.visibility = View.GONE
        // Only a request started from the progress screen (the final check or the booking) returns
        // to the form. A failed slot or menu fetch leaves the form as it is.
        if (mProgressLayout.visibility == View.VISIBLE) {
            showInputScreen()
        }
        updateSlotStatusText()
    }

    /**
     * Keeps the date and the loaded availability but drops the guest's choices, the alternate
     * outlet and the menu, and points mRestId back at the outlet at placeSpinner.
     */
    override fun resetUIValues() {
        mComments.setText("")
        if (mPaxSpinner.adapter != null && mPaxSpinner.adapter.count > 0) {
            mPaxSpinner.setSelection(0)
        }
        mSelectedSlot = -1
        mTimeSlotAdapter.notifyDataSetChanged()
        val results = FenviZaApplication.getInstance().b2cCategoryResult
        val place = FenviZaApplication.placeSpinner
        if (results != null && place != -1 && place < results.restIds.size) {
            mRestId = results.restIds[place]
        }
        mAlternateDiscount = -1
        mAlternateOutletsLayout.visibility = View.GONE
        clearMenu()
        toggleReserveButton(true)
        updateSlotStatusText()
    }

    override fun onDestroy() {
        // Dismissing here keeps the picker from outliving the activity's window.
        mDatePickerDialog?.dismiss()
        mDatePickerDialog = null
    }

    /**
     * Normal flow: the controller holds the seats taken per slot key for the selected date.
     */
    override fun onBookingSlotResponse(isFinalCheck: Boolean) {
        // The controller's map is keyed by slot key, the same keys that mSlots use.
        mBookedCovers = mIAddReservationController.getmBookingSlotMap()
        // An empty capacity map makes getCapacity fall back to the config's bookingSlotLimit.
        mSlotCapacity = HashMap()
        updateSlots()
        if (isFinalCheck) {
            // The final check passes on the selected slot's free seats (-1 when the capacity is
            // unknown) and an empty slot list.
            submitIfSeatsLeft(getFreeCovers(mSelectedSlot), ArrayList())
        }
    }

    /**
     * Alternate flow: the availability of every outlet of the city. The selected outlet's slots
     * fill the time-slot grid, and all outlets are listed for the chosen slot.
     */
    override fun setAllSlotsResponse(slots: ArrayList<BookingSlot>, isFinalCheck: Boolean) {
        mAllSlots = slots
        val results = FenviZaApplication.getInstance().b2cCategoryResult
        // The grid always shows the outlet at placeSpinner, even after an alternate outlet has
        // been tapped.
        val outletId = results.restIds[FenviZaApplication.placeSpinner]
        val booked = HashMap<String, Int>()
        val capacity = HashMap<String, Int>()
        for (bookingSlot in slots) {
            if (bookingSlot.resid == outletId) {
                for (slot in bookingSlot.slots) {
                    // slot.timing is stored under the same key form that mSlots use, so
                    // getFreeCovers finds it.
                    booked[slot.timing] = slot.covers
                    capacity[slot.timing] = slot.maxcovers
                }
            }
        }
        mBookedCovers = booked
        mSlotCapacity = capacity
        updateSlots()
        showAlternateOutlets()
        if (isFinalCheck) {
            // The booking goes to the outlet picked in the list (the selected one by default).
            var free = -1
            if (mSelectedSlot != -1) {
                for (bookingSlot in slots) {
                    if (bookingSlot.resid == mRestId) {
                        for (slot in bookingSlot.slots) {
                            if (slot.timing == mSlots[mSelectedSlot].key) {
                                // Example: maxcovers 20 and covers 14 leave 6, so a party of 8 is
                                // turned back.
                                free = slot.maxcovers - slot.covers
                            }
                        }
                    }
                }
            }
            submitIfSeatsLeft(free, ArrayList<Any>(slots))
        }
    }

    override fun setMenuList(menu_map: Map<String, ArrayList<Menu>>) {
        // A featured item is the same object in RECOMMENDED and in its own category: list it once.
        val items = LinkedHashSet<Menu>()
        for (category in menu_map.values) {
            items.addAll(category)
        }
        // A LinkedHashSet keeps the first-seen order while dropping repeats.
        val list = ArrayList<Menu>(items)
        for (menu in list) {
            // The Menu objects may be shared with other screens, so quantities left from earlier
            // choices are cleared here.
            menu.setQuantity(0)
        }
        val adapter = ReservationMenuAdapter(mActivity, list, this)
        adapter.setItems(list)
        mMenuAdapter = adapter
        mMenuList.adapter = adapter
        hideMenuPGLayout()
        mMenuEmptyText.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        // Nothing is chosen yet, so the totals start at zero.
        resetTotals()
        toggleReserveButton(true)
    }

    override fun displayResponseScreen(reservationResponse: ReservationResponse) {
        // The branches are checked in order: duplicate check passed, 505 duplicate warning,
        // failure, and then success.
        if (reservationResponse.toCheckDuplicate && !reservationResponse.isNotSuccessfulReservation) {
            // The duplicate check passed: a pre-order is paid first, then the real booking.
            showProgressScreen(mActivity.resources.getString(R.string.booking_table))
            // buildReservationItem is a suspend function that reads the customer's details, so it
            // runs in a coroutine. Without a pre-order, addReservationItem is called from that
            // coroutine's thread.
            GlobalScope.launch {
                val item = buildReservationItem()
                // With the flag off, the next request is the real booking instead of another
                // duplicate check.
                item.toCheckDuplicate = false
                // payPreOrder builds UI and the Paytm flow, so it is switched to the main thread.
                if (item.items.isEmpty()) mIAddReservationController.addReservationItem(item)
                else withContext(Dispatchers.Main) { payPreOrder(item) }
            }
        } else if (reservationResponse.status == 505) {
            // The guest already holds a reservation around that time: book anyway?
            val dialog = AlertDialogHelper(mActivity, reservationResponse.message,
                    mActivity.resources.getString(R.string.yes),
                    mActivity.resources.getString(R.string.no),
                    DisplayResponseListener(this, reservationResponse))
            dialog.setTitle(mActivity.resources.getString(R.string.rsrv_duplicate_title))
            // An empty subtitle is used when the action bar has none.
            dialog.setSubTitle(mActivity.supportActionBar?.subtitle?.toString() ?: "")
            dialog.build()
            dialog.show()
        } else if (reservationResponse.isNotSuccessfulReservation) {
            // The server's message is preferred; a blank one falls back to the generic failure
            // text.
            showResponseScreen(mActivity.resources.getString(R.string.rsrv_failed_title),
                    if (reservationResponse.message.isNotEmpty()) reservationResponse.message else mActivity.resources.getString(R.string.rsrv_failed_text))
        } else {
            // The thank-you text uses the time and guest count from the server's answer, not from
            // the form.
            val time = java.util.Date(reservationResponse.reservedDateInMillis)
            showResponseScreen(mActivity.resources.getString(R.string.rsrv_thank_you_title),
                    mActivity.resources.getString(R.string.rsrv_thank_you_text, reservationResponse.guestCount,
                            mDisplayDateFormat.format(time), mDisplayTimeFormat.format(time)))
        }
    }

    fun showInputScreen() {
        mProgressLayout.visibility = View.GONE
        mResponseLayout.visibility = View.GONE
        mInputLayout.visibility = View.VISIBLE
    }

    fun showProgressScreen(text: String) {
        mInputLayout.visibility = View.GONE
        mResponseLayout.visibility = View.GONE
        mProgressLayout.visibility = View.VISIBLE
        mProgressBar.visibility = View.VISIBLE
        mRetryButton.visibility = View.GONE
        // The same view shows loading text here and, through showMessageScreen, error text.
        mProgressText.text = text
    }

    /**
     * The booking from the entered values, the customer's details (customer_table) and, on a
     * pay-and-reserve outlet, the menu items with a quantity. Safe off the main thread.
     */
    suspend fun buildReservationItem(): AddReservationItem {
        val item = AddReservationItem()
        item.restId = getRestId()
        // The customer's details are read on the IO dispatcher.
        val customer = withContext(Dispatchers.IO) { UserProfileBaseUI.getCustomerDetails(mActivity) }
        item.name = customer.name
        item.email = customer.email
        item.phone = customer.phone
        item.bday = customer.bdate
        item.anniv = customer.adate
        // Uses the values taken when Reserve was pressed, so edits made while the check runs are
        // ignored.
        item.count = mRequestPax
        // getSelectedDateAndTime reads only fields, not views, so it can run here.
        item.resDate = getSelectedDateAndTime().timeInMillis
        item.comments = mRequestComments
        val items = ArrayList<Menu>()
        val adapter = mMenuAdapter
        if (adapter != null && isPayAndReserveEnabled()) {
            for (menu in adapter.getItems()) {
                // Only items with a quantity above zero are sent.
                if (menu.quantity > 0) items.add(menu)
            }
        }
        item.items = items
        // Empty until payPreOrder fills it with the Paytm payment id.
        item.paymentId = ""
        return item
    }

    /**
     * Pre-order amount (cost x quantity of every item); the taxes and grand total are added by
     * CalculateTotalCoroutine.
     */
    fun calculateTotal() {
        // Example: 2 × 150 plus 1 × 80 gives 380.
        var total = 0.0
        // With no menu loaded, the totals shown are left unchanged.
        val adapter = mMenuAdapter ?: return
        for (menu in adapter.getItems()) {
            total += menu.cost * menu.quantity
        }
        // The amount is handed to CalculateTotalCoroutine as a DoubleRef.
        val amount = Ref.DoubleRef()
        amount.element = total
        GlobalScope.launch {
            CalculateTotalCoroutine(this@AddReservationBaseUI, amount).run()
            // Posted after the coroutine's rows, so the discount lands on its grand total.
            mActivity.runOnUiThread { showPayReserveDiscount(total) }
        }
    }

    /**
     * The outlet's pay-and-reserve discount comes off the items, not the taxes, as in the booking's
     * discBill, so that the grand total shown is the amount paid and recorded as prepaid.
     */
    private fun showPayReserveDiscount(total: Double) {
        val results = FenviZaApplication.getInstance().b2cCategoryResult
        val place = FenviZaApplication.placeSpinner
        // Nothing is added without a selected outlet or a positive discount for it.
        if (place == -1 || place >= results.discount.size || results.discount[place] <= 0) return
        // Example: a 380 total at 10 percent gives 38, which is taken off mGrandTotal.
        val discount = total * results.discount[place] / 100
        val row = mActivity.layoutInflater.inflate(R.layout.each_tax_item, null)
        row.findViewById<TextView>(R.id.item_name).text = mActivity.resources.getString(R.string.rsrv_discount, results.discount[place])
        // The minus sign marks the row as a deduction among the tax rows.
        row.findViewById<TextView>(R.id.item_price).text = "- ${price(discount)}"
        mTaxesLayout.addView(row)
        mGrandTotal -= discount
        mGrandTotalText.text = price(mGrandTotal)
    }

    fun toggleReserveButton(enable: Boolean, message: String = "") {
        // The message shows under the menu; an empty message hides that line.
        mReserveButton.isEnabled = enable
        mMenuErrorText.text = message
        mMenuErrorText.visibility = if (message.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun price(amount: Double): String {
        // The rupee prefix plus the amount formatted with FenviZaConstant.DECIMAL_FORMAT.
        return mActivity.resources.getString(R.string.Rs) + DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(amount)
    }

    private fun setRestaurantName() {
        val results = FenviZaApplication.getInstance().b2cCategoryResult
        val place = FenviZaApplication.placeSpinner
        if (results != null && place != -1 && results.restNames != null && place < results.restNames.size) {
            // Shown as "outlet name, city" from the parallel lists at the same index.
            mRestaurantName.text = results.restNames[place] + ", " + results.cities[place]
        }
    }

    private fun showMessageScreen(message: String) {
        // Reuses the progress layout with the spinner hidden and Retry shown.
        showProgressScreen(message)
        mProgressBar.visibility = View.GONE
        mRetryButton.visibility = View.VISIBLE
    }

    private fun showResponseScreen(title: String, text: String) {
        mInputLayout.visibility = View.GONE
        mProgressLayout.visibility = View.GONE
        mResponseLayout.visibility = View.VISIBLE
        mResponseTitle.text = title
        mResponseText.text = text
    }

    private fun getServerNow(): Long {
        // Device time corrected by the offset taken in initiateReservationFlow.
        return System.currentTimeMillis() + mServerOffset
    }

    private fun getServerToday(): Calendar {
        // The server instant is set to midnight in the device's time zone, so it compares with
        // mSelectedDate and the holidays.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = getServerNow()
        setMidnight(calendar)
        return calendar
    }

    private fun setMidnight(calendar: Calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
    }

    /** Holidays are stored as local midnights, like mSelectedDate. */
    private fun isHoliday(date: Calendar): Boolean {
        return mHolidays.contains(date.timeInMillis)
    }

    /** Sets the clock of the slot key ("1930") on the calendar's day. */
    private fun setSlotTime(calendar: Calendar, key: String) {
        // A key that is not four digits, e.g. "7:30", leaves the calendar at midnight.
        if (key.matches(Regex("\\d{4}"))) {
            calendar.set(Calendar.HOUR_OF_DAY, key.substring(0, 2).toInt())
            calendar.set(Calendar.MINUTE, key.substring(2).toInt())
        }
    }

    private fun showDatePicker() {
        val dialog = DatePickerDialog(mActivity, { _, year, month, dayOfMonth -> onDateChosen(year, month, dayOfMonth) },
                mSelectedDate.get(Calendar.YEAR), mSelectedDate.get(Calendar.MONTH), mSelectedDate.get(Calendar.DAY_OF_MONTH))
        // The picker blocks days before the server's today; holidays can only be rejected after
        // picking, in onDateChosen.
        dialog.datePicker.minDate = getServerToday().timeInMillis
        mDatePickerDialog = dialog
        dialog.show()
    }

    /** A date from the server's today on that isn't a holiday; otherwise the reason is shown. */
    private fun isBookableDate(date: Calendar): Boolean {
        // The past-date check comes first, so a past holiday reports the past-date error.
        val error = when {
            date.before(getServerToday()) -> R.string.rsrv_past_date_error
            isHoliday(date) -> R.string.rsrv_holiday_error
            else -> return true
        }
        Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show()
        return false
    }

    private fun onDateChosen(year: Int, month: Int, dayOfMonth: Int) {
        // getInstance carries the current clock time, so setMidnight is needed for the holiday
        // check, which matches exact millis.
        val date = Calendar.getInstance()
        date.set(year, month, dayOfMonth)
        setMidnight(date)
        // A rejected date keeps the previous date and its availability.
        if (!isBookableDate(date)) return
        mSelectedDate = date
        mDateText.text = mDisplayDateFormat.format(date.time)
        refreshAvailability()
        // The menu version depends on the weekday.
        if (isPayAndReserveEnabled() && mSelectedSlot != -1) {
            clearMenu()
            mIAddReservationController.getMenuForTimeSlot(mSlots[mSelectedSlot].index)
        }
    }

    /** Asks the server for the seats taken on the selected date. */
    private fun refreshAvailability() {
        // The maps are cleared first, so the grid shows no seat counts while the answer is
        // pending.
        mBookedCovers = HashMap()
        mSlotCapacity = HashMap()
        updateSlots()
        // An outlet with no time slots sends no request; the status text already says there are
        // none.
        if (mSlots.isEmpty()) return
        mSlotStatusText.text = mActivity.resources.getString(R.string.rsrv_checking_slots)
        // false marks this as a plain refresh, so the answer only redraws the grid.
        mIAddReservationController.getBookingSlotAvailability(mSelectedDate.time, false)
    }

    private fun onSlotClicked(position: Int) {
        // Past and full slots can't be chosen.
        if (isSlotFull(position)) {
            Toast.makeText(mActivity, R.string.rsrv_slot_full_error, Toast.LENGTH_SHORT).show()
            return
        }
        // Tapping the selected slot again does nothing, so the menu is not reloaded.
        if (position == mSelectedSlot) return
        mSelectedSlot = position
        mTimeSlotAdapter.notifyDataSetChanged()
        updateSlotStatusText()
        showAlternateOutlets()
        if (isPayAndReserveEnabled()) {
            clearMenu()
            // The menu is requested by config index, not by grid position.
            mIAddReservationController.getMenuForTimeSlot(mSlots[position].index)
        }
    }

    private fun updateSlots() {
        // A selected slot that filled or passed since it was chosen is dropped.
        if (mSelectedSlot != -1 && isSlotFull(mSelectedSlot)) {
            mSelectedSlot = -1
        }
        mTimeSlotAdapter.notifyDataSetChanged()
        updateSlotStatusText()
    }

    /** Seats in the slot (-1 when the outlet gives no capacity for it). */
    private fun getCapacity(position: Int): Int {
        val slot = mSlots[position]
        // The alternate flow's per-slot capacity wins over the config's fixed limit for the
        // outlet.
        val capacity = mSlotCapacity[slot.key]
        if (capacity != null) return capacity
        val results = FenviZaApplication.getInstance().b2cCategoryResult
        val place = FenviZaApplication.placeSpinner
        if (results != null && place != -1 && results.bookingSlotLimit != null && place < results.bookingSlotLimit.size) {
            val limits = results.bookingSlotLimit[place]
            if (slot.index < limits.size) return limits[slot.index]
        }
        return -1
    }

    /** Free seats in the slot, or -1 when unknown. */
    private fun getFreeCovers(position: Int): Int {
        if (position == -1) return -1
        val capacity = getCapacity(position)
        if (capacity == -1) return -1
        // Booked seats are clamped at zero free; e.g. capacity 20 with 23 booked gives 0. A slot
        // with no booking entry counts as 0 booked.
        return Math.max(0, capacity - (mBookedCovers[mSlots[position].key] ?: 0))
    }

    private fun isSlotPast(position: Int): Boolean {
        val calendar = mSelectedDate.clone() as Calendar
        setSlotTime(calendar, mSlots[position].key)
        // A slot at or before the server's current time counts as past; e.g. a 19:30 slot today is
        // past at 19:30 server time.
        return calendar.timeInMillis <= getServerNow()
    }

    private fun isSlotFull(position: Int): Boolean {
        // A slot with unknown capacity (-1) counts as full only once it has passed.
        return isSlotPast(position) || getFreeCovers(position) == 0
    }

    private fun getSelectedPax(): Int {
        // selectedItemPosition is -1 while nothing is selected, which counts as the minimum.
        return mMinPax + Math.max(0, mPaxSpinner.selectedItemPosition)
    }

    /**
     * Example: 3 free seats and 4 guests show the seats-left error with 3.
     */
    private fun updateSlotStatusText() {
        val resources = mActivity.resources
        mSlotStatusText.text = when {
            mSlots.isEmpty() -> resources.getString(R.string.rsrv_no_slots)
            mSelectedSlot == -1 -> resources.getString(R.string.rsrv_select_slot)
            // With unknown capacity only the slot's time is shown.
            getFreeCovers(mSelectedSlot) == -1 -> mSlots[mSelectedSlot].timing
            getFreeCovers(mSelectedSlot) < getSelectedPax() ->
                resources.getString(R.string.rsrv_seats_left_error, getFreeCovers(mSelectedSlot))
            else -> resources.getString(R.string.rsrv_slot_seats_free_at, getFreeCovers(mSelectedSlot), mSlots[mSelectedSlot].timing)
        }
    }

    /** Alternate flow: every outlet of the city with its free seats in the chosen slot. */
    private fun showAlternateOutlets() {
        // The list needs the flag, an outlet that is not pay-and-reserve, a chosen slot and
        // alternate-flow data.
        if (!FenviZaConstant.isAlternateFlowEnabled || isPayAndReserveEnabled() || mSelectedSlot == -1 || mAllSlots.isEmpty()) {
            mAlternateOutletsLayout.visibility = View.GONE
            return
        }
        val results = FenviZaApplication.getInstance().b2cCategoryResult
        val key = mSlots[mSelectedSlot].key
        val outlets = ArrayList<AlternateOutlet>()
        var selected = -1
        for (bookingSlot in mAllSlots) {
            for (slot in bookingSlot.slots) {
                if (slot.timing == key) {
                    val outlet = AlternateOutlet()
                    outlet._id = bookingSlot.resid
                    outlet.restName = bookingSlot.resName
                    outlet.coversLeft = slot.maxcovers - slot.covers
                    // The discount is found by the outlet's position in restIds, and is 0 when the
                    // outlet is not listed.
                    val index = results.restIds.indexOf(bookingSlot.resid)
                    outlet.discount = if (index != -1 && index < results.discount.size) results.discount[index] else 0
                    // Marks the outlet the booking currently goes to, so a rebuilt list keeps the
                    // earlier pick.
                    if (outlet._id == mRestId) selected = outlets.size
                    outlets.add(outlet)
                }
            }
        }
        // A tap changes only where the booking goes and its discount; the grid keeps showing the
        // outlet at placeSpinner.
        val adapter = AlternateOutletAdapter(outlets) { outlet ->
            mAlternateDiscount = outlet.discount
            mRestId = outlet._id
        }
        adapter.mSelectedOutlet = selected
        mAlternateOutletsList.adapter = adapter
        mAlternateOutletsLayout.visibility = if (outlets.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun onReserveClicked() {
        // The local checks run before anything is sent.
        if (!Utils.isInternetAvailable(mActivity)) {
            Toast.makeText(mActivity, R.string.could_not_connect, Toast.LENGTH_SHORT).show()
            return
        }
        if (mSelectedSlot == -1) {
            Toast.makeText(mActivity, R.string.rsrv_select_slot, Toast.LENGTH_SHORT).show()
            return
        }
        // Rechecked because the server's today may have moved past the chosen date since it was
        // picked.
        if (!isBookableDate(mSelectedDate)) return
        if (isSlotFull(mSelectedSlot)) {
            Toast.makeText(mActivity, R.string.rsrv_slot_full_error, Toast.LENGTH_SHORT).show()
            return
        }
        // Snapshot read later by buildReservationItem and submitIfSeatsLeft.
        mRequestPax = getSelectedPax()
        mRequestComments = mComments.text.toString()
        // The final availability check; its answer comes back with isFinalCheck set.
        showProgressScreen(mActivity.resources.getString(R.string.rsrv_checking_slots))
        // true makes the answer continue into submitIfSeatsLeft.
        mIAddReservationController.getBookingSlotAvailability(mSelectedDate.time, true)
    }

    /**
     * The last step of the availability check: with enough free seats (or no known capacity) the
     * duplicate check is sent, otherwise the form comes back with the reason.
     */
    private fun submitIfSeatsLeft(free: Int, slots: ArrayList<Any>) {
        // A free count of -1 skips the party-size check. Example: 4 free seats for 6 guests
        // returns to the form with the seats-left message; 0 free shows the slot-full message.
        if (mSelectedSlot == -1 || isSlotFull(mSelectedSlot) || (free != -1 && free < mRequestPax)) {
            showInputScreen()
            val message = if (free > 0) mActivity.resources.getString(R.string.rsrv_seats_left_error, free)
                    else mActivity.resources.getString(R.string.rsrv_slot_full_error)
            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show()
            return
        }
        // The config is read on the main thread before the coroutine starts.
        val results = FenviZaApplication.getInstance().b2cCategoryResult
        GlobalScope.launch {
            SetAllSlotsResponseCoroutine(this@AddReservationBaseUI, results, slots, true).run()
        }
    }

    /**
     * Pays the pre-order's grand total through Paytm, the gateway that needs no cart, and books
     * with its transaction id; unpaid, the form comes back and nothing is booked.
     */
    private fun payPreOrder(item: AddReservationItem) {
        // The lowest bit of the payment options must be set; otherwise the form returns and
        // nothing is booked.
        if (Utils.getPaymentOptions() and 1 == 0) {
            showInputScreen()
            Toast.makeText(mActivity, R.string.rsrv_no_payment_option, Toast.LENGTH_SHORT).show()
            return
        }
        val paytm = PaytmHelper(mActivity, JSONObject())
        paytm.setCallback(object : PaytmHelper.PaytmCallback {
            override fun onSuccessResponse(reqBody: JSONObject) {
                // The payment id is read from payment_details.id in the Paytm answer.
                item.paymentId = reqBody.getJSONObject("payment_details").getString("id")
                // addReservationItem is called from a coroutine, as in displayResponseScreen.
                GlobalScope.launch { mIAddReservationController.addReservationItem(item) }
            }

            override fun onFailureResponse(msg: String) {
                showInputScreen()
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show()
            }
        })
        // The charge is mGrandTotal, i.e. after the taxes and the pay-and-reserve discount.
        paytm.generateChecksum(mGrandTotal)
    }

    private fun clearMenu() {
        // Dropping the adapter means buildReservationItem sends no items until a new menu arrives.
        mMenuAdapter = null
        mMenuList.adapter = null
        mMenuProgress.visibility = View.GONE
        mMenuEmptyText.visibility = View.GONE
        resetTotals()
        toggleReserveButton(true)
    }

    private fun resetTotals() {
        // The tax and discount rows are removed so the next calculation does not add to old rows.
        mTaxesLayout.removeAllViews()
        mGrandTotal = 0.0
        mGrandTotalText.text = price(0.0)
    }

    /**
     * timing is the display text, key the slot key, and index the position in the config's
     * timings.
     */
    private class TimeSlot(val timing: String, val key: String, val index: Int)

    /** The time slots: selected, free and full (or past) slots each have their own look. */
    private inner class TimeSlotAdapter : RecyclerView.Adapter<TimeSlotAdapter.ViewHolder>() {

        override fun getItemCount(): Int {
            return mSlots.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.reserve_time_slot_item, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val resources = holder.itemView.resources
            holder.time.text = mSlots[position].timing
            val free = getFreeCovers(position)
            val full = isSlotFull(position)
            holder.covers.text = when {
                // A past slot reads as unavailable even when it still has seats.
                isSlotPast(position) -> resources.getString(R.string.rsrv_slot_unavailable)
                full -> resources.getString(R.string.rsrv_slot_full)
                free != -1 -> resources.getString(R.string.rsrv_slot_seats_free, free)
                else -> ""
            }
            val textColor: Int
            // The selected look wins over the full look.
            if (position == mSelectedSlot) {
                holder.itemView.setBackgroundResource(R.drawable.slot_selected)
                textColor = resources.getColor(R.color.slot_selected_text)
            } else if (full) {
                holder.itemView.setBackgroundResource(R.drawable.slot_full)
                textColor = resources.getColor(R.color.slot_full_text)
            } else {
                holder.itemView.setBackgroundResource(R.drawable.slot_free)
                textColor = resources.getColor(R.color.slot_free_text)
            }
            holder.time.setTextColor(textColor)
            holder.covers.setTextColor(textColor)
            // The flag is cleared as well as set, because recycled views keep the previous slot's
            // strike-through.
            holder.time.paintFlags = if (full) holder.time.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    else holder.time.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            holder.itemView.setOnClickListener {
                // Uses the position at click time; NO_POSITION while the item is being removed is
                // ignored.
                if (holder.adapterPosition != RecyclerView.NO_POSITION) onSlotClicked(holder.adapterPosition)
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val time: TextView = itemView.findViewById(R.id.time_slot_text)
            val covers: TextView = itemView.findViewById(R.id.time_slot_covers_text)
        }
    }
}
