/*
 * inflate builds the whole sheet. It reads the stored weekly slots, expands them in buildChoices
 * into two index-aligned lists (day labels and each day's sorted times), and binds them to a day
 * spinner and a time spinner. showTimes refills the time spinner whenever the day changes. Confirm
 * maps the two selected positions back into mTimes and passes that Date to the listener after
 * dismissing the dialog. Each inflate call appends to the lists, so one instance is meant for one
 * inflate.
 */
package com.fenviza.inrestoc.preorder;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.ordertypeselector.view.IOrderForLater;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Content of the bottom sheet shown after an outlet is picked when the restaurant takes orders
 * for later: "Order now", or a day and a time inside that weekday's ordering slots, not earlier
 * than now plus the blanket time. The slots are the weekly ones of the restaurant config
 * (preference "timeSlots", read with FenviZaJSONParser.parseOrderingTimeSlots). While the
 * restaurant is offline only a later order can be placed.
 */
public class OrderForLaterDialog {

    /** Preference holding the config's weekly slot object, written by parseRestroConfig. */
    private static final String TIME_SLOTS = "timeSlots";
    /** Days offered, today included: one week covers every weekday of the slots. */
    private static final int DAYS_AHEAD = 7;
    /** Distance between two order times offered inside a slot. */
    private static final int STEP_MINUTES = 15;
    /**
     * Used to carry a range past midnight into the next day.
     */
    private static final int MINUTES_PER_DAY = 24 * 60;

    private final FragmentActivity mActivity;
    private final IOrderForLater mListener;
    /**
     * Both buttons dismiss it before telling the listener.
     */
    private final Dialog mDialog;

    /** Labels of the offered days, and for each of them its order times (same index). */
    private final List<String> mDayLabels = new ArrayList<>();
    /**
     * mTimes.get(i) holds day i's times in ascending order; i is also the day spinner position and
     * the index of mDayLabels.
     */
    private final List<List<Date>> mTimes = new ArrayList<>();

    /**
     * Set in inflate; read by showTimes and the confirm listener.
     */
    private Spinner mTimeSpinner;

    public OrderForLaterDialog(FragmentActivity activity, IOrderForLater listener, Dialog dialog) {
        mActivity = activity;
        mListener = listener;
        mDialog = dialog;
    }

    public View inflate() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.order_for_later_dialog, null);
        FenviZaApplication application = FenviZaApplication.getInstance();

        Button orderNow = view.findViewById(R.id.order_now);
        // The stored long 1 means the restaurant is offline, which hides "Order now".
        boolean offline = application.getSharedPreferenceLong(FenviZaConstant.ORDER_HARD_OFF) == 1;
        orderNow.setVisibility(offline ? View.GONE : View.VISIBLE);
        orderNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                mListener.onOrderNowSelected();
            }
        });

        TextView slotText = view.findViewById(R.id.time_slot_text);
        // Optional text; when it is missing or empty its view is hidden.
        String timeSlotText = application.getSharedPreferenceItem("timeSlotText");
        if (TextUtils.isEmpty(timeSlotText)) {
            slotText.setVisibility(View.GONE);
        } else {
            slotText.setText(timeSlotText);
        }

        // Must run before the empty check below; "blankettime" is taken as minutes.
        buildChoices(readSlots(), application.getSharedPreferenceInt("blankettime"));

        final Spinner daySpinner = view.findViewById(R.id.order_later_day);
        mTimeSpinner = view.findViewById(R.id.order_later_time);
        Button confirm = view.findViewById(R.id.order_later_confirm);
        // No day kept a time: the picker gives way to the no-slots message, and confirm is never
        // wired.
        if (mDayLabels.isEmpty()) {
            view.findViewById(R.id.order_later_layout).setVisibility(View.GONE);
            view.findViewById(R.id.no_slots).setVisibility(View.VISIBLE);
            return view;
        }

        daySpinner.setAdapter(makeAdapter(mDayLabels));
        // Fills the time spinner for the first offered day at once.
        showTimes(0);
        daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                showTimes(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int day = daySpinner.getSelectedItemPosition();
                int time = mTimeSpinner.getSelectedItemPosition();
                // Guards against -1 (no selection) before indexing the lists.
                if (day < 0 || time < 0) {
                    return;
                }
                // Valid because the time spinner's labels were built by showTimes from this same
                // mTimes entry.
                Date orderForLater = mTimes.get(day).get(time);
                mDialog.dismiss();
                mListener.onConfirmClicked(orderForLater);
            }
        });
        return view;
    }

    private List<OrderTimeSlot> readSlots() {
        String slots = FenviZaApplication.getInstance().getSharedPreferenceItem(TIME_SLOTS);
        // No stored slots gives no days, hence the no-slots message.
        if (TextUtils.isEmpty(slots)) {
            return new ArrayList<>();
        }
        try {
            return FenviZaJSONParser.parseOrderingTimeSlots(new JSONObject(slots));
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Fills the offered days and times. The slot ranges carry their time of day in the device
     * zone; a range whose end is not after its start runs past midnight.
     */
    private void buildChoices(List<OrderTimeSlot> slots, int blanketMinutes) {
        // The earliest time offered, e.g. at 10:05 with 30 blanket minutes, 10:35.
        Calendar earliest = Calendar.getInstance();
        earliest.add(Calendar.MINUTE, blanketMinutes);
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE, dd MMM", Locale.getDefault());

        // Starts at today's local midnight and moves one day per loop pass.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        for (int d = 0; d < DAYS_AHEAD; d++) {
            // Matches Calendar.DAY_OF_WEEK (Sunday = 1); a weekday without a slot adds no label.
            OrderTimeSlot slot = findSlot(slots, day.get(Calendar.DAY_OF_WEEK));
            if (slot != null) {
                // The TreeSet sorts the times and drops duplicates where ranges overlap.
                TreeSet<Date> times = new TreeSet<>();
                List<Date> from = slot.getFromTimes();
                List<Date> to = slot.getToTimes();
                // Parallel lists; the extra entries of the longer one are ignored.
                for (int r = 0; r < from.size() && r < to.size(); r++) {
                    int start = minuteOfDay(from.get(r));
                    int end = minuteOfDay(to.get(r));
                    // E.g. 22:00 to 02:00 gives start 1320 and end 120, raised to 1560; equal
                    // start and end become a full 24-hour range.
                    if (end <= start) {
                        end += MINUTES_PER_DAY;
                    }
                    // Steps are counted from the start and include the end only when it lies a
                    // whole number of steps away: 10:10 to 11:00 gives 10:10, 10:25, 10:40, 10:55.
                    for (int m = start; m <= end; m += STEP_MINUTES) {
                        Calendar time = (Calendar) day.clone();
                        // Minutes past 1440 roll into the next calendar day: m = 1500 is 01:00 the
                        // next day, still listed under the day the range began.
                        time.add(Calendar.DAY_OF_MONTH, m / MINUTES_PER_DAY);
                        time.set(Calendar.HOUR_OF_DAY, (m % MINUTES_PER_DAY) / 60);
                        time.set(Calendar.MINUTE, m % 60);
                        // Times before the earliest are dropped; one equal to it is kept.
                        if (!time.before(earliest)) {
                            times.add(time.getTime());
                        }
                    }
                }
                if (!times.isEmpty()) {
                    // Position 0 is today and 1 tomorrow; later days show weekday, day and month.
                    if (d == 0) {
                        mDayLabels.add(mActivity.getString(R.string.order_later_today));
                    } else if (d == 1) {
                        mDayLabels.add(mActivity.getString(R.string.order_later_tomorrow));
                    } else {
                        mDayLabels.add(dayFormat.format(day.getTime()));
                    }
                    // Copied into a list so spinner positions can index it.
                    mTimes.add(new ArrayList<>(times));
                }
            }
            // Adding to DAY_OF_MONTH rolls over month and year ends.
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * The first slot with a matching weekday wins; later ones are ignored.
     */
    private static OrderTimeSlot findSlot(List<OrderTimeSlot> slots, int dayOfWeek) {
        for (OrderTimeSlot slot : slots) {
            if (slot.getDayOfWeek() == dayOfWeek) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Only the hour and minute of the stored Date count, read in the device zone; its date and
     * seconds are ignored.
     */
    private static int minuteOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    private void showTimes(int dayPosition) {
        // Labels are 12-hour text; confirm reads the Date from mTimes, not the label.
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        List<String> labels = new ArrayList<>();
        for (Date time : mTimes.get(dayPosition)) {
            labels.add(timeFormat.format(time));
        }
        mTimeSpinner.setAdapter(makeAdapter(labels));
    }

    private ArrayAdapter<String> makeAdapter(List<String> labels) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }
}
