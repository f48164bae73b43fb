/*
 * Connects the buzz-waiter and table-selection screens to the server. onCreate loads the
 * customer's phone number, name and email from the local customer table on a database thread.
 * sendBuzzDataToServer later puts those fields into the buzz request, so it relies on that load
 * having finished. getDataFromServer fetches the restaurant's table list, which
 * TableResponseListener hands back through notifyTableDataFromServer. Which of the two UI
 * references is set depends on the constructor used, and callbacks report only to a UI that is
 * non-null.
 */
package com.fenviza.inrestoc.buzzmanager.controller;

import android.database.Cursor;
import android.database.SQLException;
import android.widget.Toast;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.buzzmanager.view.IBuzzGenieUI;
import com.fenviza.inrestoc.buzzmanager.view.IBuzzWaiterUI;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.database.DatabaseThread;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.network.FenviZaJsonArrayRequest;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.util.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BuzzWaiterController implements IBuzzWaiterController {
	private HomeScreenActivity mActivity;
	private IBuzzWaiterUI miBuzzWaiterUI;
	private IBuzzGenieUI miBuzzGenieUI;
	/**
	 * Filled by setValuesFromDB on the database thread, and null until that query has returned a
	 * row.
	 */
	private String mPhoneNumber,username,email;
	private static String API_GET_ALL_TABLES = "/admin/alltablesforb2c";

	/**
	 * Leaves the table-list UI null, so the callbacks that check for null skip it.
	 */
	public BuzzWaiterController(HomeScreenActivity mActivity,IBuzzWaiterUI miBuzzWaiterUI){
		this.mActivity = mActivity;
		this.miBuzzWaiterUI = miBuzzWaiterUI;
	}

	public BuzzWaiterController(HomeScreenActivity mActivity,IBuzzGenieUI miBuzzGenieUI){
		this.mActivity = mActivity;
		this.miBuzzGenieUI = miBuzzGenieUI;
	}

	@Override
	public void onCreate() {
		setValuesFromDB();
	}


	private void setValuesFromDB() {
		DatabaseThread.execute(new Runnable() {
			@Override
			public void run() {
				Cursor cur = null;
				try {
					// Passing no selection reads every row, but only the first row is used.
					cur = DatabaseWrapper.getInstance(mActivity).query("customer_table", null, null,
							null,null);
					if (cur != null) {
						// If the table is empty, the three fields keep their previous values.
						if (cur.moveToFirst()) {
							mPhoneNumber = cur.getString(cur.getColumnIndex("vPhoneNumber"));
							username = cur.getString(cur.getColumnIndex("vCustomerName"));
							email = cur.getString(cur.getColumnIndex("vUserName"));

						}
					}
				}catch (SQLException e){
					e.printStackTrace();
				}finally {
					// Closing the cursor in finally releases it even when the query or a column
					// read throws.
					if(cur!=null)
					{
						cur.close();
					}
				}
			}
		});
	}

	@Override
	public void sendBuzzDataToServer(String comment, String tableName) {
		// When offline, no request is built and the user only sees a toast.
		if(Utils.isInternetAvailable(mActivity)){
        
	        String URL = FenviZaConstant.serverURL+"/admin/buzzwaiter_new";
	                                            
            JSONObject jsonObj = new JSONObject();
			try {
			    jsonObj.put("phoneno", mPhoneNumber);
			    jsonObj.put("name", username);
			    jsonObj.put("email", email);
			    jsonObj.put("src", 1);
			    jsonObj.put("restId", FenviZaConstant.RestaurantID);
			    jsonObj.put("comment", comment);
				FenviZaJSONParser.B2CconfigResults b2cConfigConfig = FenviZaApplication.getInstance().getB2cCategoryResult();
			    // "NA" marks a buzz with no table, so the manager numbers come from mngNums.
			    // Otherwise tablename is added and the numbers come from genieMngNums. Both lists
			    // are indexed by FenviZaApplication.placeSpinner. If the config or the list is
			    // missing, b2cappmgrnums is left out.
			    if(tableName.equals("NA")){
			    	if(b2cConfigConfig!=null && b2cConfigConfig.mngNums!=null) {
						jsonObj.put("b2cappmgrnums", b2cConfigConfig.mngNums.get(FenviZaApplication.placeSpinner));
					}
				}else{
				    jsonObj.put("tablename", tableName);

					if(b2cConfigConfig!=null && b2cConfigConfig.genieMngNums!=null) {
						jsonObj.put("b2cappmgrnums", b2cConfigConfig.genieMngNums.get(FenviZaApplication.placeSpinner));
					}
				}
			} catch (JSONException e) {
				// On a JSONException the request is still sent with whichever fields were put
				// before the failure.
				e.printStackTrace();
			}

			// Both listeners receive this controller, so success routes to displayThankyouMsg and
			// errors route through setNetworkErrorMessage.
			FenviZaJsonObjectRequest sendRequest = new FenviZaJsonObjectRequest(URL, jsonObj,
					new BuzzWaiterResponseListener(mActivity,this), new BuzzWaiterErrorListener(mActivity,this));
			FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(sendRequest);
		}else{
			Toast.makeText(mActivity, R.string.could_not_connect, Toast.LENGTH_SHORT).show();
			
		}
			
	}

	@Override
	public void displayThankyouMsg() {
		if(miBuzzWaiterUI!=null) {
			miBuzzWaiterUI.displayResponseScreen();
		}
		if(miBuzzGenieUI!=null)
			miBuzzGenieUI.displayNotifiedMsg();

	}

	@Override
	public void setNetworkErrorMessafe() {
		Toast.makeText(mActivity, R.string.could_not_connect, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void setNetworkErrorMessage(String message) {
		if(miBuzzWaiterUI!=null)
			miBuzzWaiterUI.setNetworkErrorMessage(message);
		if(miBuzzGenieUI!=null)
			miBuzzGenieUI.setNetworkErrorMessage(message);
	}

	@Override
	public void getDataFromServer() {
		// The flag is cleared before the request, so it reads false until TableResponseListener
		// stores true after a parsed response. It stays false when offline or when the request
		// fails.
		FenviZaApplication.getInstance().setSharedPreferenceBoolean(FenviZaConstant.IS_TABLE_LIST_FETCHED,false);
		if (Utils.isInternetAvailable(mActivity)) {
			String buzzGenieUrl = FenviZaConstant.serverURL + API_GET_ALL_TABLES + "?restoUqId="
					+ FenviZaConstant.RestaurantID;
			// The error listener is built with the genie UI, so errors go straight to that UI and
			// do not pass through this controller.
			FenviZaJsonArrayRequest tableRequest = new FenviZaJsonArrayRequest(buzzGenieUrl, null,
					new TableResponseListener(this),
					new BuzzWaiterErrorListener(mActivity,miBuzzGenieUI));
			FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(tableRequest);
		} else {
			Toast.makeText(mActivity, R.string.could_not_connect,
					Toast.LENGTH_SHORT).show();
			// When offline, the same message is shown as a toast and also passed to the genie UI.
			miBuzzGenieUI.setNetworkErrorMessage(mActivity.getResources().getString(R.string.could_not_connect));
		}
	}

	@Override
	public void notifyTableDataFromServer(ArrayList<String> mTables) {
		miBuzzGenieUI.setTablesData(mTables);
	}

}
