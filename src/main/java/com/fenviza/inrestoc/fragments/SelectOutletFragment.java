/*
 * Lets the user pick a city and then an outlet in it from the restaurant config held by
 * FenviZaApplication, and then opens the screen named by the NEXT_FRAGMENT argument. onCreateView
 * reads mTabs, a bit mask that each listed outlet's tabs value must fully contain, along with the
 * next-fragment tag. onActivityCreated then builds the adapters, fills them through setData and
 * filterOutletsByCity, and attaches the click listeners. Choosing an outlet writes the static
 * selection (placeSpinner, RestaurantID), syncs the activity's spinners and replaces the content
 * frame. When exactly one city with one outlet qualifies, the choice is made automatically after a
 * delay.
 */
package com.fenviza.inrestoc.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.AnimatedExpandableListView;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.ordertypeselector.view.CityAdapter;
import com.fenviza.inrestoc.ordertypeselector.view.LocalityAdapter;
import com.fenviza.inrestoc.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectOutletFragment extends Fragment {

    /**
     * Distinct, sorted city names of the outlets that pass the mTabs filter, rebuilt by setData.
     * The child-click handler reads child positions as indexes into this list.
     */
    private List<String> mCitiesList = new ArrayList<>();
    /**
     * Ids of the outlets now listed, in the same order as the names given to
     * mDeliveryOutletAdapter, so a list position maps straight to a restaurant id.
     */
    ArrayList<String> filteredOutletIds = new ArrayList<>();
    private AnimatedExpandableListView mCityListView;
    private ListView mDeliveryOutletListView;
    private CityAdapter mCityAdapter;
    private LocalityAdapter mDeliveryOutletAdapter;
    private LinearLayout mProgressBarLayout;
    // Handler() binds to the looper of the thread that builds the fragment, the main thread.
    private final Handler mNavigateHandler = new Handler();

    private View mBaseView;
    /**
     * Required tab bits, 0 when the argument is absent; because x & 0 == 0, a mask of 0 lets every
     * outlet pass.
     */
    private int mTabs;
    /**
     * beginNavigation switches on this value, and a Java switch on a null String throws
     * NullPointerException, so the NEXT_FRAGMENT argument has to be supplied.
     */
    private String NEXT_FRAGMENT_TAG;

    public static SelectOutletFragment newInstance() {
        return new SelectOutletFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // initUI finds its views through the activity, which works here because the fragment's
        // view is already in the activity's hierarchy. It must run before initialiseListeners,
        // which uses the views it assigns.
        super.onActivityCreated(savedInstanceState);
        initUI();
        initialiseListeners();
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_select_outlet, container, false);
        ((HomeScreenActivity) getActivity()).getSupportActionBar()
                .setTitle(getActivity().getString(R.string.select_outlet));
        if(getArguments() != null) {
            mTabs = getArguments().getInt(FenviZaConstant.TABS_TEXT, 0);
            NEXT_FRAGMENT_TAG = getArguments().getString(FenviZaConstant.NEXT_FRAGMENT);
        }
        return mBaseView;
    }

    /**
     * Starts both adapters empty and shows only the progress bar. setData at the end refills them,
     * and filterOutletsByCity then decides whether to reveal the lists or navigate automatically.
     */
    private void initUI() {
        AppBarLayout appBarLayout = getActivity().findViewById(R.id.appbar);
        appBarLayout.setExpanded(false);
        mCityListView = (AnimatedExpandableListView) getActivity().findViewById(R.id.city_list_view);
        mDeliveryOutletListView = (ListView) getActivity()
                .findViewById(R.id.delivery_outlet_listview);
        mProgressBarLayout = (LinearLayout) getActivity().findViewById(R.id.progress_bar_layout);
        mCityAdapter = new CityAdapter(getContext());
        mCityAdapter.setData(new ArrayList<String>());
        mCityListView.setAdapter(mCityAdapter);
        mDeliveryOutletAdapter = new LocalityAdapter(getContext());
        mDeliveryOutletAdapter.setData(new ArrayList<String>());
        mDeliveryOutletListView.setAdapter(mDeliveryOutletAdapter);
        mCityAdapter.notifyDataSetChanged();
        mDeliveryOutletAdapter.notifyDataSetChanged();
        mDeliveryOutletListView.setVisibility(View.GONE);
        mCityListView.setVisibility(View.GONE);
        mProgressBarLayout.setVisibility(View.VISIBLE);
        setData();
    }

    private void initialiseListeners() {

        mCityListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                if (mCityListView.isGroupExpanded(groupPosition)) {
                    mCityListView.collapseGroupWithAnimation(groupPosition);
                } else {
                    mCityListView.expandGroupWithAnimation(groupPosition);
                }
                // Returning true marks the click as handled, so only the animated toggle above
                // runs and the default expand/collapse does not also happen.
                return true;
            }
        });

        mCityListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id) {

                // The city's index in Utils.getCities(), not childPosition, becomes
                // citySpinnerPosition, so the activity's spinner is matched by name. If no name
                // matches, nothing changes.
                ArrayList<String> cities = Utils.getCities();
                for (int i = 0; i < cities.size(); i++) {
                    if (cities.get(i).equals(mCitiesList.get(childPosition))) {
                        mCityAdapter.setSelectedItem(mCitiesList.get(childPosition));
                        FenviZaApplication.citySpinnerPosition = i;
                        ((HomeScreenActivity) mBaseView.getContext()).setCitySpinnerSelected();
                        // Refilters immediately so the outlet list shows only the newly selected
                        // city's outlets.
                        filterOutletsByCity();
                        if (mCityListView.isGroupExpanded(groupPosition)) {
                            mCityListView.collapseGroupWithAnimation(groupPosition);
                        }
                        break;
                    }
                }
                return true;
            }
        });

        mDeliveryOutletListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position gives an id from filteredOutletIds, and that id's index in
                // config.restIds becomes placeSpinner. The outlet-spinner index is instead the
                // id's position in the selected city's outlet list. For example, with restIds
                // [a,b,c], city outlets [b,c] and a click on c, placeSpinner is 2 and the spinner
                // index is 1.
                FenviZaJSONParser.B2CconfigResults config = FenviZaApplication.getInstance()
                        .getB2cCategoryResult();
                for (int i = 0; i < config.restIds.size(); i++) {
                    if (config.restIds.get(i).equals(filteredOutletIds.get(position))) {
                        FenviZaApplication.placeSpinner = i;
                        FenviZaConstant.RestaurantID = config.restIds.get(i);

                        ArrayList<String> outlets = Utils
                                .getOutletsByCity(mCityAdapter.getSelectedItem());

                        for (int j = 0; j < outlets.size(); j++) {
                            if (outlets.get(j).equals(config.restIds.get(i))) {
                                ((HomeScreenActivity) mBaseView.getContext()).setOutletSpinnerSelected(j);
                                break;
                            }
                        }
                        beginNavigation();
                        // Stops scanning after the first match once navigation has started; if no
                        // id matches, the click does nothing.
                        return;
                    }
                }
            }
        });
    }

    /**
     * Keeps config rows whose city equals the adapter's selected city and whose tabs contain every
     * bit of mTabs. For example, with mTabs 0b0101, tabs 0b0111 gives 0b0101 and is kept, while
     * 0b0110 gives 0b0100 and is dropped. The config lists are read at the same index, so cities,
     * tabs and restNames must be at least as long as restIds.
     */
    private void filterOutletsByCity(){
        ArrayList<String> outlets = new ArrayList<>();
        filteredOutletIds.clear();

        FenviZaJSONParser.B2CconfigResults config = FenviZaApplication.getInstance()
                .getB2cCategoryResult();

        for (int i = 0; i < config.restIds.size(); i++) {
            if (config.cities.get(i).equals(mCityAdapter.getSelectedItem())
                    && (config.tabs.get(i) & mTabs) == mTabs) {
                outlets.add(config.restNames.get(i));
                filteredOutletIds.add(config.restIds.get(i));
            }
        }
        mDeliveryOutletAdapter.setData(outlets);
        // The subtitle becomes the current restaurant's name only when that restaurant is among
        // the filtered outlets; otherwise the subtitle is left as it was.
        for (int i = 0; i < filteredOutletIds.size(); i++) {
            if (filteredOutletIds.get(i).equals(FenviZaConstant.RestaurantID)) {
                ((HomeScreenActivity) getActivity()).getSupportActionBar()
                        .setSubtitle(outlets.get(i));
                break;
            }
        }
        mDeliveryOutletAdapter.notifyDataSetChanged();
        // With one city and one outlet, the visibility of the lists and progress bar is left
        // unchanged and the outlet is picked automatically. In every other case, including zero
        // outlets, both lists are shown and the progress bar is hidden.
        if (mCitiesList != null && mCitiesList.size() == 1 && outlets.size() == 1) {
            delayAndNavigate();
        } else {
            mCityListView.setVisibility(View.VISIBLE);
            mDeliveryOutletListView.setVisibility(View.VISIBLE);
            mProgressBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Posting through mNavigateHandler lets onDestroyView cancel the click. performItemClick
     * reaches the listener from initialiseListeners with position 0, the single entry in
     * filteredOutletIds.
     */
    private void delayAndNavigate(){
        // The runnable fires 1000 ms later.
        mNavigateHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // As a tap on the only outlet: it becomes the selected one, then its screen opens.
                mDeliveryOutletListView.performItemClick(null, 0, 0);
            }
        }, 1000);
    }

    private void beginNavigation(){
        // Each tag opens its fragment under the same tag, except CATERING_FRAGMENT_TAG, which
        // opens ChooseDeliveryTypeFragment with isCatering set to true under CDT_FRAGMENT_TAG. An
        // unknown tag leaves the screen as it is, although the static selection has already been
        // updated.
        switch (NEXT_FRAGMENT_TAG){
            case "MENU_FRAGMENT_TAG":{
                navigateFragment(MenuFragment.newInstance(), "MENU_FRAGMENT_TAG");
                break;
            }

            case "BUZZ_FRAGMENT_TAG":{
                navigateFragment(BuzzWaiterFragment.newInstance(), "BUZZ_FRAGMENT_TAG");
                break;
            }

            case "BUZZ_GENIE_FRAGMENT_TAG":{
                navigateFragment(BuzzGenieFragment.newInstance(), "BUZZ_GENIE_FRAGMENT_TAG");
                break;
            }

            case "RESERVATION_FRAGMENT_TAG":{
                navigateFragment(AddReservationFragment.Companion.newInstance(), "RESERVATION_FRAGMENT_TAG");
                break;
            }

            case "FUTURERSV_FRAGMENT_TAG":{
                navigateFragment(FutureReservationFragment.newInstance(), "FUTURERSV_FRAGMENT_TAG");
                break;
            }

            case "REVIEWS_FRAGMENT_TAG":{
                navigateFragment(ReviewsFragment.newInstance(), "REVIEWS_FRAGMENT_TAG");
                break;
            }

            case "CATERING_FRAGMENT_TAG":{
                Fragment fragment = ChooseDeliveryTypeFragment.newInstance();
                Bundle extras = new Bundle();
                extras.putBoolean("isCatering", true);
                fragment.setArguments(extras);
                navigateFragment(fragment, "CDT_FRAGMENT_TAG");
                break;
            }

            case "FEEDBACK_FRAGMENT_TAG":{
                navigateFragment(FeedbackFragment.newInstance(), "FEEDBACK_FRAGMENT_TAG");
                break;
            }

            case "DIRECTION_FRAGMENT_TAG":{
                navigateFragment(MapFragment.Companion.newInstance(), "DIRECTION_FRAGMENT_TAG");
                break;
            }

            case "CDT_FRAGMENT_TAG":{
                navigateFragment(ChooseDeliveryTypeFragment.newInstance(), "CDT_FRAGMENT_TAG");
                break;
            }

            default:{
                break;
            }
        }
    }

    private void navigateFragment(Fragment fragment, String tag){
        // Replaces whatever is in content_frame, using fade animations. No addToBackStack call is
        // made on this transaction.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.content_frame, fragment, tag).commit();
    }

    /**
     * Both this method and updateB2CList simply rerun refreshData.
     */
    public void setSpinnerSelection() {
        refreshData();
    }

    private void refreshData() {
        // placeSpinner -1 means no outlet is chosen, so the user is sent home. Otherwise the
        // chosen outlet must still contain every mTabs bit for this screen to be refilled, and
        // placeSpinner has to be a valid index into the current config.tabs.
        if (FenviZaApplication.placeSpinner != -1) {
            FenviZaJSONParser.B2CconfigResults config = FenviZaApplication.getInstance()
                    .getB2cCategoryResult();
            if ((config.tabs.get(FenviZaApplication.placeSpinner) & mTabs) == mTabs) {
                setData();
            } else {
                gotoHomeScreenFragment();
            }
        } else {
            gotoHomeScreenFragment();
        }
    }

    /**
     * Swaps in HomeScreenFragment through the activity and resets both the activity title and the
     * action-bar title to app_name, with an empty subtitle.
     */
    private void gotoHomeScreenFragment() {
        // Go to home screen page
        ((HomeScreenActivity) mBaseView.getContext()).setTitle(R.string.app_name);
        ((HomeScreenActivity) mBaseView.getContext())
                .replaceContentFragment(HomeScreenFragment.newInstance(),
                        "HOME_FRAGMENT_TAG");
        ((HomeScreenActivity) mBaseView.getContext()).getSupportActionBar()
                .setTitle(mBaseView.getContext().getResources().getString(R.string.app_name));
        ((HomeScreenActivity) mBaseView.getContext()).getSupportActionBar().setSubtitle("");
    }

    public void updateB2CList() {
        refreshData();
    }

    /**
     * Collects the city of each row that passes the tab filter, then removes duplicates with a
     * HashSet and sorts the result, because HashSet order is arbitrary. For example, [Pune, Goa,
     * Pune] becomes [Goa, Pune].
     */
    private void setData(){
        FenviZaJSONParser.B2CconfigResults config = FenviZaApplication.getInstance()
                .getB2cCategoryResult();
        mCitiesList.clear();
        for (int i = 0; i < config.restIds.size(); i++) {
            if ((config.tabs.get(i) & mTabs) == mTabs) {
                mCitiesList.add(config.cities.get(i));
            }
            // The selected city comes from the row whose id equals RestaurantID, even if that row
            // fails the tab filter. If no row matches, the adapter's earlier selection stays and
            // filterOutletsByCity filters by it.
            if (config.restIds.get(i).equals(FenviZaConstant.RestaurantID)) {
                mCityAdapter.setSelectedItem(config.cities.get(i));
            }
        }
        Set<String> set = new HashSet<String>();
        set.addAll(mCitiesList);
        mCitiesList.clear();
        mCitiesList.addAll(set);
        Collections.sort(mCitiesList);
        mCityAdapter.setData(mCitiesList);
        mCityAdapter.notifyDataSetChanged();
        filterOutletsByCity();
    }

    @Override
    public void onDestroyView(){
        // Cancels any pending automatic click so it cannot fire against a list whose view has been
        // destroyed.
        mNavigateHandler.removeCallbacksAndMessages(null);
        if(mCitiesList != null){
            mCitiesList.clear();
        }
        if(filteredOutletIds != null){
            filteredOutletIds.clear();
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
