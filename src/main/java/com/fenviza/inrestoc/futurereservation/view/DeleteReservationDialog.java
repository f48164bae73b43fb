/*
 * Shows a centred, untitled dialog in which the user picks why a future reservation is being
 * cancelled, then confirms. A single-choice list of reasons loaded from a string array drives the
 * selection. Choosing the last entry reveals a free-text box, and the text typed there becomes the
 * reason instead. The caller must pass the reservation through setData before show. On
 * confirmation the item and reason go to the controller's handleDeleteItem and the dialog closes.
 */
package com.fenviza.inrestoc.futurereservation.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.futurereservation.controller.IFutureReservationController;
import com.fenviza.inrestoc.futurereservation.data.FutureReservationItem;
import com.fenviza.inrestoc.util.Utils;

public class DeleteReservationDialog extends Dialog implements android.view.View.OnClickListener,
        AdapterView.OnItemClickListener,DialogInterface.OnDismissListener
{
    private Context mContext;
    private TextView mDate;
    private TextView mTime;
    private ImageView mClose;
    private FutureReservationItem mItem;
    private EditText mComments;
    private ListView mListView;
    private TextView mCancel;
    private View mView;

    private String[] mDeleteReasons;
    private ArrayAdapter<String> mListAdapter;
    /**
     * Index of the checked reason in mDeleteReasons; initViews moves it from -1 to 0 so the first
     * reason is preselected before any tap.
     */
    private int mSelectedPosition = -1;
    private IFutureReservationController mIFutureReservationController;

    public DeleteReservationDialog(Context context,IFutureReservationController fController) {
        super(context);
        mContext = context;
        // Inflated with no parent because the dialog window becomes its container through
        // setContentView.
        mView = LayoutInflater.from(mContext).inflate(R.layout.delete_reservation_dialog, null);
        mIFutureReservationController = fController;
        // Must come before setContentView, since Android refuses window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(mView);
        initViews();
    }

    private int getSelectedPosition() {
        return mSelectedPosition;
    }

    private void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
    }

    private void initViews() {

        // Removes the default dialog background so only what the inflated layout draws is visible.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mDate = (TextView) mView.findViewById(R.id.delete_rsrv_dialog_date_text);
        mTime = (TextView) mView.findViewById(R.id.delete_rsrv_dialog_time_text);
        mClose = (ImageView)mView.findViewById(R.id.delete_rsrv_dialog_close);
        mComments = (EditText)mView.findViewById(R.id.other_reason_comments);
        mListView = (ListView)mView.findViewById(R.id.delete_reasons_list);
        mCancel = (TextView) mView.findViewById(R.id.delete_rsrv_dialog_confirmation);

        setSelectedPosition(0);

        mDeleteReasons= mClose.getResources().getStringArray(R.array.delete_reason);
        mListAdapter = new ArrayAdapter<>(mContext, R.layout.arrayadapter_rightcheck,mDeleteReasons);
        mListView.setAdapter(mListAdapter);
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // Checks the first row to match mSelectedPosition, so confirming without any tap sends the
        // first reason.
        mListView.setItemChecked(getSelectedPosition(),true);

        // Taps on the root view reach onClick, where the delete_reservation_dialog case only hides
        // the keyboard.
        mView.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mClose.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        setOnDismissListener(this);
    }

    @Override
    public void onClick(View fView) {
        switch (fView.getId())
        {
            case R.id.delete_rsrv_dialog_close:
                DeleteReservationDialog.this.dismiss();
                break;

            case R.id.delete_rsrv_dialog_confirmation:
                // The last reason acts as the free-text choice: with five reasons, position 4
                // sends the typed comment, which may be empty, while positions 0 to 3 send the
                // reason string itself.
                String reason = getSelectedPosition() == mDeleteReasons.length-1 ?
                        mComments.getText().toString() : mDeleteReasons[getSelectedPosition()];
                // Must run before dismiss, whose listener clears mItem.
                mIFutureReservationController.handleDeleteItem(mItem,reason);
                DeleteReservationDialog.this.dismiss();
                break;

            case R.id.delete_reservation_dialog:
                Utils.hideSoftKeyboard(mComments);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Drops the reservation and reason references when the dialog closes; the adapter builds a
        // fresh dialog for each cancel tap.
        if(mItem != null ) mItem = null;
        if(mDeleteReasons != null) mDeleteReasons = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        setSelectedPosition(position);
        // Showing the keyboard and the comment box happen only for the last reason; any other
        // choice hides both, though text already typed is kept.
        if(getSelectedPosition() == mDeleteReasons.length -1)
        {
            Utils.showKeyboard(mComments);
            mComments.setVisibility(View.VISIBLE);
        }else
        {
            Utils.hideSoftKeyboard(mComments);
            mComments.setVisibility(View.GONE);
        }
    }

    public void setData(FutureReservationItem fItem)
    {
        // fItem is dereferenced at once, so it must not be null; call this before show so the date
        // and time are filled.
        mItem = fItem;
        mDate.setText(mItem.getDateText());
        mTime.setText(mItem.getTimeText());
    }

    @Override
    public void show()
    {
        // Runs after super.show so the wrap-content size and centring override the attributes the
        // window received when shown.
        super.show();
        WindowManager.LayoutParams defaultParams = new WindowManager.LayoutParams();
        defaultParams.copyFrom(getWindow().getAttributes());
        defaultParams.width=WindowManager.LayoutParams.WRAP_CONTENT;
        defaultParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
        defaultParams.gravity=Gravity.CENTER;
        getWindow().setAttributes(defaultParams);
    }
}
