/*
 * Lets the user pick a city from an expandable list, then a locality or delivery outlet, and opens
 * the menu screen for the chosen outlet's restaurant id. attachController is expected to run
 * before onCreate, because initUI hands the controller to CityAdapter and onCreate checks the
 * activity. setDataToListView fills the lists once city data arrives. The static status picks the
 * flow: for 3 or 5 the second list holds delivery outlets, otherwise localities, and choosing a
 * locality leads to an outlet dialog. Every outlet choice builds the MenuFragment arguments and
 * goes through showOrderOptions, which either asks for a later time or launches the menu at once.
 */
package com.fenviza.inrestoc.ordertypeselector.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.common.AnimatedExpandableListView;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.MenuFragment;
import com.fenviza.inrestoc.fragments.SelectLocationFragment;
import com.fenviza.inrestoc.menu.view.MenuBaseUI;
import com.fenviza.inrestoc.ordertypeselector.controller.ISelectLocationController;
import com.fenviza.inrestoc.preorder.OrderForLaterDialog;
import com.fenviza.inrestoc.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectLocationBaseUI implements ISelectLocationUI, IOrderForLater {

    private View mBaseView;
    private ISelectLocationController mISelectLocationController;
    private AnimatedExpandableListView cityListView;
    private CityAdapter cityAdapter;
    /**
     * Cities from the controller; the child click indexes this list by childPosition, so the city
     * rows are the expandable group's children.
     */
    public List<String> city = new ArrayList<String>();
    /**
     * Static, so every instance shares the value last passed to a constructor; 3 and 5 select the
     * outlet-only flow.
     */
    public static int status;
    private MenuFragment mMenuFragment;
    private FragmentActivity mFragmentActivity;
    private SelectLocationFragment mSelectLocationFragment;
    /**
     * Source list for the search filter; the filter never modifies it and only builds a new list
     * from it.
     */
    public List<String> localities = new ArrayList<String>();
    private ListView localityListView;
    private LocalityAdapter localityAdapter;
    /**
     * Static copies of the chosen city and subtitle, written on each selection and shared across
     * instances.
     */
    public static String cityName, subTitle;
    /**
     * Reassigned by both the outlet-only path and showDeliveryOutlet, so it holds whichever list
     * was parsed last.
     */
    public List<String> deliveryOutlets = new ArrayList<String>();
    private LocalityAdapter deliveryOutletAdapter;
    private ListView deliveryOutletListView;
    /**
     * Built once in initUI and reused; each showDeliveryOutlet gives its list a fresh adapter.
     */
    public Dialog deliveryOutletDialog;
    private EditText searchLocality;

    public SelectLocationBaseUI(int status) {
        SelectLocationBaseUI.status = status;
    }

    /**
     * Builds the outlet dialog once with no title bar and a transparent window background.
     * localityAdapter is created here but only attached to its list when data arrives.
     */
    private void initUI() {
        cityListView = (AnimatedExpandableListView) mBaseView.findViewById(com.fenviza.inrestoc.R.id.cityListView);
        searchLocality = (EditText) mBaseView.findViewById(com.fenviza.inrestoc.R.id.searchTitle);
        localityListView = (ListView) mBaseView.findViewById(com.fenviza.inrestoc.R.id.localityListView);
        cityAdapter = new CityAdapter(mBaseView.getContext(), mISelectLocationController);
        deliveryOutletDialog = new Dialog(mBaseView.getContext());
        deliveryOutletDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deliveryOutletDialog.setContentView(com.fenviza.inrestoc.R.layout.restaurant_popup);
        deliveryOutletDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        deliveryOutletListView = (ListView) deliveryOutletDialog.findViewById(R.id.dialoglist);
        localityAdapter = new LocalityAdapter(mBaseView.getContext());
        cityListView.setAdapter(cityAdapter);
    }


    /**
     * The no-argument Handler binds to the looper of the thread that creates this object, so
     * filtering runs there. Message 0 carries the search text from the TextWatcher.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String searchKey = (String) msg.obj;
                    if (searchKey.equals(null) || searchKey.equals("")) {
                        mBaseView.findViewById(R.id.close).setVisibility(View.INVISIBLE);
                    }
                    // Normalises the query, for example "  Main   Street " becomes "main street",
                    // so spacing and case do not block a match.
                    searchKey = searchKey.trim().replaceAll(" +", " ").toLowerCase();
                    List<String> searchList = new ArrayList<String>();
                    // An empty query restores the full locality list.
                    if (searchKey.equals("") || searchKey.isEmpty() || searchKey.equals(null)) {
                        searchList.addAll(localities);
                    } else {
                        int count = 0;
                        for (int i = 0; i < localities.size(); i++) {
                            if (localities.get(i).toLowerCase().contains(searchKey)) {
                                searchList.add(localities.get(i));
                                count++;
                            }
                        }
                        // With no match, a single placeholder row is shown instead of an empty
                        // list; the item click ignores that row.
                        if (count == 0) {
                            searchList.add(mBaseView.getResources().getString(com.fenviza.inrestoc.R.string.no_localities));
                        }
                    }
                    // Only localities are searched, which is why the search layout is hidden in
                    // the outlet-only flow.
                    localityAdapter.setData(searchList);
                    Log.v("NewAdapter", String.valueOf(searchList.size()));
                    localityAdapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence cs, int start,
                                      int before, int count) {
        }

        @Override
        public void onTextChanged(CharSequence cs, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable string) {
            // Shows the clear button on any edit. Clearing the text also lands here, and the
            // delayed empty search then hides the button again after 200 ms.
            mBaseView.findViewById(R.id.close).setVisibility(View.VISIBLE);
            // debounce: only the last change within 200 ms triggers a search
            messageHandler.removeMessages(0);
            Message msg = new Message();
            msg.what = 0;
            // Copies the Editable to a String so the delayed message holds a snapshot of the text.
            msg.obj = String.valueOf(string);
            messageHandler.sendMessageDelayed(msg, 200);
        }
    };


    @Override
    public void attachController(ISelectLocationController iSelectLocationController, FragmentActivity fragmentActivity) {
        mISelectLocationController = iSelectLocationController;
        this.mFragmentActivity = fragmentActivity;
    }

    private void initializeListener() {
        // Returning true consumes the click so the default expand does not run as well as the
        // animated toggle.
        cityListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (cityListView.isGroupExpanded(groupPosition)) {
                    cityListView.collapseGroupWithAnimation(groupPosition);
                } else {
                    cityListView.expandGroupWithAnimation(groupPosition);
                }
                return true;
            }

        });

        // Collapses the dropdown, records the city, and reloads the second list for the current
        // status. null is passed for the second argument of parseDeliveryOutlets, where
        // showDeliveryOutlet passes a locality.
        cityListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                cityListView.collapseGroupWithAnimation(groupPosition);
                mISelectLocationController.setCityTitle(city.get(childPosition));
                cityName = city.get(childPosition);
                if (status == 3 || status == 5) {
                    deliveryOutlets = mISelectLocationController.parseDeliveryOutlets(mISelectLocationController.getCityTitle(), null);
                    localityAdapter.setData(deliveryOutlets);
                    localityListView.setAdapter(localityAdapter);
                } else {
                    localities = mISelectLocationController.parseLocalities(city.get(childPosition));
                    localityAdapter.setData(localities);
                    localityListView.setAdapter(localityAdapter);
                }
                return true;
            }
        });

        localityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes group 0, the city dropdown, whenever a row below is picked.
                cityListView.collapseGroup(0);
                // setSelectedIndex returns the title of the row at that position.
                String POItitle = localityAdapter.setSelectedIndex(position);
                // Skips the "no localities" and "no delivery outlets" placeholder rows so they
                // never open a menu.
                if (!POItitle.equals(mBaseView.getResources().getString(com.fenviza.inrestoc.R.string.no_localities)) && !POItitle.equals(mBaseView.getResources().getString(com.fenviza.inrestoc.R.string.no_delivery_outlets))) {
                    // In the outlet-only flow the row already names an outlet, so the menu
                    // arguments are built straight away and the subtitle is the outlet name.
                    if (status == 3 || status == 5) {
                        String deliveryOutlet = POItitle;
                        mMenuFragment = MenuFragment.newInstance();
                        Bundle bundle = new Bundle();
                        bundle.putInt("status", status);
                        bundle.putString("subTitle", deliveryOutlet);
                        bundle.putString("restId", mISelectLocationController.getRestaurantId(deliveryOutlet));
                        subTitle = deliveryOutlet;
                        mMenuFragment.setArguments(bundle);
                        deliveryOutletDialog.dismiss();
                        showOrderOptions();
                    } else {  // for delivery outlets
                        // The row is a locality, so its outlets are resolved through
                        // showDeliveryOutlet before checkForMDAAndDC runs.
                        String subTitleName = POItitle;
                        showDeliveryOutlet(mISelectLocationController.getCityTitle(), subTitleName);
                        mISelectLocationController.checkForMDAAndDC(subTitleName);

                    }
                }
            }
        });


        // Reached only when showDeliveryOutlet found more than one outlet and opened the dialog.
        // Here the subtitle is the outlet name, whereas the single-outlet path uses the locality
        // name.
        deliveryOutletListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String deliveryOutlet = deliveryOutletAdapter.setSelectedIndex(position);
                mMenuFragment = MenuFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putInt("status", status);
                bundle.putString("subTitle", deliveryOutlet);
                bundle.putString("restId", mISelectLocationController.getRestaurantId(deliveryOutlet));
                subTitle = deliveryOutlet;
                mMenuFragment.setArguments(bundle);
                deliveryOutletDialog.dismiss();
                showOrderOptions();
            }
        });


        mBaseView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the TextWatcher, which restores the full locality list after the
                // delay.
                searchLocality.getText().clear();
            }
        });

        searchLocality.addTextChangedListener(textWatcher);

    }


    /**
     * initUI must precede initializeListener, because the listeners attach to views and the dialog
     * found there. The cast assumes the host activity is HomeScreenActivity.
     */
    @Override
    public void onCreate(View view, final SelectLocationFragment fragment) {
        mBaseView = view;
        mSelectLocationFragment = fragment;
        initUI();
        initializeListener();
        if (mFragmentActivity != null) {
            // Empties the cart-related tables in the background each time this screen is created
            // with an activity attached.
            clearMenuDBandNavigate();
            ((HomeScreenActivity) mFragmentActivity).getBillingDetails();
        }
    }

    /**
     * Expects at least one parsed city, because city.get(0) throws on an empty list. The first
     * city becomes the default selection, so the second list is filled without a tap.
     */
    @Override
    public void setDataToListView(List<CityList> listOfCity) {
        mBaseView.findViewById(com.fenviza.inrestoc.R.id.loading).setVisibility(View.GONE);
        mBaseView.findViewById(com.fenviza.inrestoc.R.id.cityListView).setVisibility(View.VISIBLE);
        mBaseView.findViewById(com.fenviza.inrestoc.R.id.citySearchLayout).setVisibility(View.VISIBLE);
        mBaseView.findViewById(com.fenviza.inrestoc.R.id.localityListView).setVisibility(View.VISIBLE);
        city = mISelectLocationController.parseCities(listOfCity);
        cityAdapter.setData(city);
        mISelectLocationController.setCityTitle(city.get(0));
        cityName = city.get(0);
        if (status == 3 || status == 5) {
            deliveryOutlets = mISelectLocationController.parseDeliveryOutlets(mISelectLocationController.getCityTitle(), null);
            localityAdapter.setData(deliveryOutlets);
            localityListView.setAdapter(localityAdapter);
            // Search only filters localities, so it is hidden when the list shows outlets.
            mBaseView.findViewById(com.fenviza.inrestoc.R.id.citySearchLayout).setVisibility(View.GONE);

        } else {
            localities = mISelectLocationController.parseLocalities(city.get(0));
            localityAdapter.setData(localities);
            localityListView.setAdapter(localityAdapter);
        }
    }

    @Override
    public void showEmptyMessage() {
        mBaseView.findViewById(com.fenviza.inrestoc.R.id.loading).setVisibility(View.GONE);
        Toast.makeText(mBaseView.getContext(), "No cities for the selected restaurant!", Toast.LENGTH_LONG).show();

    }


    /**
     * The dialog is shown only for several outlets, and its click listener finishes the selection.
     * With exactly one outlet the dialog is skipped: restId comes from that outlet and subTitle is
     * the locality name. An empty result also opens the dialog.
     */
    public void showDeliveryOutlet(String cityName, String POITitle) {
        Utils.hideSoftKeyboard(mBaseView);
        TextView tv = (TextView) deliveryOutletDialog.findViewById(R.id.dialog_title);
        tv.setGravity(Gravity.CENTER);
        tv.setText(mBaseView.getResources().getString(com.fenviza.inrestoc.R.string.select_delivery_outlet));
        deliveryOutletAdapter = new LocalityAdapter(mBaseView.getContext());
        deliveryOutlets = mISelectLocationController.parseDeliveryOutlets(cityName, POITitle);
        deliveryOutletAdapter.setPopup(true);
        deliveryOutletAdapter.setData(deliveryOutlets);
        deliveryOutletListView.setAdapter(deliveryOutletAdapter);
        if (deliveryOutlets.size() == 1) {
            mMenuFragment = MenuFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putInt("status", status);
            bundle.putString("subTitle", POITitle);
            bundle.putString("restId", mISelectLocationController.getRestaurantId(deliveryOutlets.get(0)));
            subTitle = POITitle;
            mMenuFragment.setArguments(bundle);
            deliveryOutletDialog.dismiss();
            showOrderOptions();
        } else {
            deliveryOutletDialog.show();
        }

    }

    public void clearMenuDBandNavigate() {
        // Deletes from five tables with null selection arguments, off the UI thread. onPostExecute
        // does nothing, so no step waits on completion.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                DatabaseWrapper.getInstance(mFragmentActivity).delete("menucart_table", null, null);
                DatabaseWrapper.getInstance(mFragmentActivity).delete("menuAddOns_table", null, null);
                DatabaseWrapper.getInstance(mFragmentActivity).delete("menuCustomizations_table", null, null);
                DatabaseWrapper.getInstance(mFragmentActivity).delete("custItems_table", null, null);
                DatabaseWrapper.getInstance(mFragmentActivity).delete("item_tax", null, null);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
            }
        }.execute();
    }

    @Override
    public void dismissProgressbar() {
        mBaseView.findViewById(com.fenviza.inrestoc.R.id.loading).setVisibility(View.GONE);
    }

    /**
     * Posting to the view defers the transaction until the current event finishes, and runs it on
     * the UI thread. mMenuFragment must already have been set by one of the selection paths, or
     * replace receives null.
     */
    private void launchMenuView() {
        mBaseView.post(new Runnable() {
            @Override
            public void run() {
                ((HomeScreenActivity) mFragmentActivity).navigateFragments(com.fenviza.inrestoc.R.id.nav_item_menu);
                mFragmentActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(com.fenviza.inrestoc.R.anim.slide_in_right,
                                com.fenviza.inrestoc.R.anim.slide_out_left,
                                com.fenviza.inrestoc.R.anim.slide_in_right,
                                com.fenviza.inrestoc.R.anim.slide_out_left)
                        .replace(com.fenviza.inrestoc.R.id.content_frame, mMenuFragment, "MENU_FRAGMENT_TAG").commit();
            }
        });
    }


    /**
     * An orderForLater preference of 1 opens a bottom-sheet style dialog with this object as its
     * IOrderForLater callback; any other value orders immediately.
     */
    private void showOrderOptions() {
        int isOrderForLater = FenviZaApplication.getInstance().getSharedPreferenceInt("orderForLater");
        if (isOrderForLater == 1) {
            Dialog dialog = new Dialog(mFragmentActivity, com.fenviza.inrestoc.R.style.DialogAnimation_Small);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.setTitle(null);
            dialog.setContentView(new OrderForLaterDialog(mFragmentActivity, this, dialog).inflate());
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } else {
            onOrderNowSelected();
        }
    }


    /**
     * Clears the static time on MenuBaseUI so the menu opens without a scheduled order.
     */
    @Override
    public void onOrderNowSelected() {
        MenuBaseUI.sOrderForLater = null;
        launchMenuView();
    }


    /**
     * Writes the date into the arguments bundle set earlier, which still works because the
     * fragment is not yet committed. The date is also stored in the static field on MenuBaseUI.
     */
    @Override
    public void onConfirmClicked(Date orderForLater) {
        mMenuFragment.getArguments().putSerializable("orderforlaterdate", orderForLater);
        MenuBaseUI.sOrderForLater = orderForLater;
        launchMenuView();
    }
}
