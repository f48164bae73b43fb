/*
 * Shows a searchable list of menu items handed over through the static sMenuItems list, and lets
 * the user adjust cart quantities from the results. onCreate builds a MenuModel and a
 * SearchResultAdapter over that list. The SearchView filters the adapter on each text change, and
 * onResume refilters with the last query and recomputes the cart. The model reports back through
 * the IAddToCartListener callbacks, which update the rows, the total bar, the cart badge and a
 * dialog listing cart entries to reduce. The result code tells the caller whether the user left
 * normally or tapped the cart bar.
 */
package com.fenviza.inrestoc.menu.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.cart.view.MenuCart;
import com.fenviza.inrestoc.cart.view.MenuCartAdapter;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.menu.model.MenuModel;
import com.fenviza.inrestoc.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, MenuModel.IAddToCartListener {

    /**
     * Set when onCreate finds no items to show; the screen is then already finishing and the
     * toolbar, bottom bar and dialog were never built, so onResume skips refreshList.
     */
    private boolean mIsInvalidCall = false;
    private int mStatus = -1;

    private SearchView mSearchView;
    private RecyclerView mRecyclerView;
    private MenuModel mModel;
    private SearchResultAdapter mAdapter;

    /**
     * Filled by the launching code before starting this activity. onDestroy empties and nulls it
     * once the screen finishes, so every launch needs a fresh assignment.
     */
    public static ArrayList<Menu> sMenuItems;
    /**
     * Returned when the bottom cart bar is tapped; back and the home button return RESULT_OK, so
     * the caller can tell the two exits apart.
     */
    public static final int RESULT_CART_CLICKED = 2;

    private RelativeLayout mBottomLayout;

    private double subcost = 0;
    /**
     * Latest query text, kept so refreshList can reapply the same filter after the screen resumes;
     * empty until the user types.
     */
    private String searchText = "";

    //For minus menu cart
    public RecyclerView minusCartListview;
    private MenuCartAdapter minusCartAdapter;
    public Dialog minusMenuCartDialog;
    public ProgressBar pgbrLoading;

    /**
     * Builds the model before the adapter because SearchResultAdapter and, later in onCreate,
     * MenuCartAdapter both read from mModel.
     */
    private void populateRecyclerView(ArrayList<Menu> menuItems) {
        mRecyclerView = findViewById(R.id.rv);
        RecyclerView.LayoutManager lManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(lManager);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setHasFixedSize(false);

        mModel = new MenuModel(SearchActivity.this);
        mModel.setMenuData(menuItems);

        // A null or empty list shows a toast and finishes; onCreate tests the same condition right
        // after this call and stops setup.
        if (menuItems != null && !menuItems.isEmpty()) {
            mAdapter = new SearchResultAdapter(mModel, SearchActivity.this);
            mRecyclerView.setAdapter(mAdapter);
        }
        else {
            Toast.makeText(SearchActivity.this, "Failed to fetch food item list", Toast.LENGTH_SHORT).show();
            SearchActivity.this.finish();
        }
    }

    /**
     * Refilters with the saved query, scrolls back to the top, then asks the model to recompute
     * the total and badge count, which come back through onCartTotal and setCartCount.
     */
    private void refreshList() {
        if (mAdapter != null && mRecyclerView != null) {
            mAdapter.onQueryTextChange(searchText);
            mRecyclerView.scrollToPosition(0);
        }

        mModel.calculateTotal(SearchActivity.this);
        mModel.setMenuCartCount(SearchActivity.this);
    }

    private void setBottomLayout() {
        mBottomLayout = findViewById(R.id.bottom_layout);

        mBottomLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the total bar hands control back to the caller with RESULT_CART_CLICKED
                // instead of opening a cart screen here.
                SearchActivity.this.setResult(RESULT_CART_CLICKED);
                SearchActivity.this.finish();
            }
        });
    }

    private void setToolbar() {
        Toolbar lToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(lToolbar);
        setTitle(getResources().getString(R.string.app_name));
        getSupportActionBar().setSubtitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void loadMinusCartDialog(ArrayList<MenuCart> menuCartList) {
        // Hides the dialog's spinner whether or not any entries came back.
        pgbrLoading.setVisibility(View.GONE);
        // An empty list closes the dialog rather than showing an empty one.
        if (menuCartList.size() != 0) {
            minusCartAdapter.setItems(menuCartList);
            minusCartAdapter.notifyDataSetChanged();
            minusMenuCartDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            minusMenuCartDialog.show();
            // Registers this activity as the query listener on the SearchView again after the
            // dialog is shown.
            mSearchView.setOnQueryTextListener(this);
        } else {
            minusMenuCartDialog.dismiss();
        }
    }

    @Override
    public void onAddComplete(ArrayList<Menu> menuItems) {
        mAdapter.setItems(menuItems);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        SearchActivity.this.setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onCartTotal(Double cartTotal) {
        // The bar is shown only when the shared MenuBaseUI.itemPresentInCart flag is set and a
        // total was supplied; otherwise it is hidden.
        if (MenuBaseUI.itemPresentInCart && cartTotal != null) {
            TextView lTextView = findViewById(R.id.total_cart_cost_frg);
            lTextView.setText("Total: "
                    + getResources().getString(R.string.Rs)
                    + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(Math.abs(cartTotal)));
            mBottomLayout.setVisibility(View.VISIBLE);
        } else {
            mBottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Intent intent = getIntent();
        mStatus = intent.getIntExtra("status", -1);

        // Must run before the dialog setup below, which passes mModel into MenuCartAdapter.
        populateRecyclerView(sMenuItems);

        if (sMenuItems == null || sMenuItems.isEmpty()) {
            mIsInvalidCall = true;
            return;
        }

        setToolbar();
        setBottomLayout();

        //Create minus menu dialog
        minusMenuCartDialog = new Dialog(this);
        // The no-title feature has to be requested before setContentView; Android rejects window
        // features requested after content is added.
        minusMenuCartDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        minusMenuCartDialog.setContentView(R.layout.minus_menu_cart);
        TextView customAlertDialogTitle = minusMenuCartDialog.findViewById(com.payu.payuui.R.id.dialog_title);
        Button customAlertDialogButtonDissmis = minusMenuCartDialog.findViewById(R.id.dismiss_button);
        pgbrLoading = minusMenuCartDialog.findViewById(R.id.loading);
        customAlertDialogTitle.setText(getApplicationContext().getResources().getString(R.string.minus_menu_cart));
        minusCartListview = minusMenuCartDialog.findViewById(R.id.minusCartListview);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this.getApplicationContext());
        minusCartListview.setLayoutManager(mLayoutManager);
        // Starts empty; loadMinusCartDialog fills it with entries from the model.
        ArrayList<MenuCart> itemList = new ArrayList<>();
        minusCartAdapter = new MenuCartAdapter(itemList, SearchActivity.this, mModel, SearchActivity.this);
        minusCartListview.setAdapter(minusCartAdapter);

        customAlertDialogButtonDissmis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                minusMenuCartDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        // The search action view is expanded and focused at once so the user can type without
        // first tapping the search icon.
        mSearchView  = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setFocusable(true);
        mSearchView.setIconified(false);
        mSearchView.requestFocusFromTouch();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // A screen recreated for a configuration change, such as a rotation, still needs the list.
        if (sMenuItems != null && isFinishing()) {
            sMenuItems.clear();
            sMenuItems = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Same RESULT_OK as back, with the soft keyboard hidden first so it does not
                // linger after the screen closes.
                SearchActivity.super.setResult(RESULT_OK);
                Utils.hideSoftKeyboard(mSearchView);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Stored so refreshList can reapply this filter on resume.
        searchText = newText;
        mAdapter.onQueryTextChange(newText);
        mRecyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    protected void onResume() {
        // Skipped for an invalid launch, whose views and dialog were never set up.
        if (!mIsInvalidCall) {
            refreshList();
        }
        super.onResume();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens on each text change.
        return false;
    }

    @Override
    public void refreshAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setCartCount(String count) {
        // The badge text is whatever string the model passes, with no formatting here.
        TextView lTextView = findViewById(R.id.cartBadge_frg);
        lTextView.setText(count);
    }
}
