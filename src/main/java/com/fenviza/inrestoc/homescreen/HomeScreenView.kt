/*
 * Drives a home screen made of a banner slider, reserve-table and place-order cards, a map of
 * restaurant locations and a social-network floating button or menu. The host must call onAttach
 * before onViewCreated, because initViews reads views through the stored activity; onViewCreated
 * then binds views and listeners and requests the map, and onMapReady later adds markers.
 * setAppConfig, called directly or through onSpinnerSelected, fills the slider and the floating
 * buttons for the place index FenviZaApplication.placeSpinner. Every social click ends in
 * checkForFabLabel, which picks that place's id and passes it to the interactor. The remaining
 * lifecycle methods forward to the map view.
 */
package com.fenviza.inrestoc.homescreen

import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.view.View
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.baseriblet.BaseView
import com.fenviza.inrestoc.common.FenviZaJSONParser
import com.fenviza.inrestoc.directions.CustomMapView
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.homescreen.slider.BaseSliderView
import com.fenviza.inrestoc.homescreen.slider.BaseTransformer
import com.fenviza.inrestoc.homescreen.slider.DefaultSliderView
import com.fenviza.inrestoc.homescreen.slider.DescriptionAnimation
import com.fenviza.inrestoc.homescreen.slider.PagerIndicator
import com.fenviza.inrestoc.homescreen.slider.SliderLayout
import com.fenviza.inrestoc.util.Utils
import com.wangjie.androidbucket.utils.ABTextUtil
import com.wangjie.androidbucket.utils.imageprocess.ABShape
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList
import java.util.ArrayList

/**
 * Presents the home screen for HomeScreenInteractor, sending card and social clicks to it, and
 * receives both the map callback and the label-list menu callbacks itself.
 */
class HomeScreenView(val mInteractor: HomeScreenInteractor) : BaseView,
        RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener<Any>, OnMapReadyCallback {
    /**
     * Stays null until onMapReady runs, and every use goes through ?., so camera and marker calls
     * made earlier do nothing.
     */
    private var mGoogleMap: GoogleMap? = null
    private lateinit var mImageSlider: SliderLayout
    private lateinit var mReserveTable: CardView
    private lateinit var mPlaceOrder: CardView
    private lateinit var mMapsView: CustomMapView
    private lateinit var mActivity: FragmentActivity
    private lateinit var mView: View
    /**
     * The floating layout and button are looked up on the activity rather than on the fragment
     * view, so they stay on screen after the fragment view is gone unless they are hidden.
     */
    private lateinit var mFabLayout: RapidFloatingActionLayout
    private lateinit var mFabButton: RapidFloatingActionButton
    /**
     * Assigned only in setUpFab's branch for two or more items; collapseFab and the item callbacks
     * read it.
     */
    private lateinit var mFabHelper: RapidFloatingActionHelper
    private lateinit var mFabContent: RapidFloatingActionContentLabelList

    /**
     * Compares the label with the localized network names and, in each branch, reads that
     * network's id list at the current place index. Any unmatched label falls through to the wapp
     * list. For example, a label equal to the twitter string with placeSpinner 2 gives tw_id[2].
     * Labels arrive from the menu items or the single button's tag, both set in setUpFab from
     * these same strings, so they match.
     */
    private fun checkForFabLabel(isSingleFab: String) {
        val label = FenviZaApplication.getInstance().b2cCategoryResult
        val url: String
        when (isSingleFab) {
            mActivity.resources.getString(R.string.facebook) -> {
                url = label.fb_id.get(FenviZaApplication.placeSpinner)
            }
            mActivity.resources.getString(R.string.trip_advisor) -> {
                url = label.ta_id.get(FenviZaApplication.placeSpinner)
            }
            mActivity.resources.getString(R.string.twitter) -> {
                url = label.tw_id.get(FenviZaApplication.placeSpinner)
            }
            mActivity.resources.getString(R.string.instagram) -> {
                url = label.ins_id.get(FenviZaApplication.placeSpinner)
            }
            else -> {
                url = label.wapp.get(FenviZaApplication.placeSpinner)
            }
        }
        mInteractor.openSocialMediaPage(url, isSingleFab);

    }

    /**
     * Wires card clicks to the interactor, the menu callbacks to this view and the single button
     * to checkForFabLabel. It ends by requesting the map, which answers later through onMapReady.
     */
    private fun initListeners() {
        mReserveTable.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mInteractor.onReserveTableClick()
            }
        })
        mPlaceOrder.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mInteractor.onPlaceOrderClick()
            }
        })
        mFabContent
                .setOnRapidFloatingActionContentLabelListListener(this);
        // A failure to initialize Maps is only printed, and setup continues.
        try {
            MapsInitializer.initialize(mActivity.applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        (mActivity.findViewById<View>(R.id.single_fab) as FloatingActionButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The tag is read at click time, so it reflects the latest setUpFab run; it is a
                // String only after the single-item branch has set it.
                val butt: FloatingActionButton = mActivity.findViewById<View>(R.id.single_fab) as FloatingActionButton
                val isSingleFab = butt.tag
                this@HomeScreenView.checkForFabLabel(isSingleFab as String)
            }
        })
        mMapsView.getMapAsync(this);
    }

    /**
     * Assigns the lateinit view fields, so it has to run before initListeners and anything else
     * that reads them. The map view receives onCreate with the saved state and then onResume right
     * away, so it renders before the first host onResume.
     */
    private fun initViews(savedInstanceState: Bundle?) {
        mImageSlider = mView.findViewById(R.id.home_screen_slider) as SliderLayout
        mReserveTable = mView.findViewById(R.id.reserve_table_button) as CardView
        mPlaceOrder = mView.findViewById(R.id.place_order_button) as CardView
        mFabLayout = mActivity.findViewById(R.id.activity_main_rfal) as RapidFloatingActionLayout
        mFabButton = mActivity.findViewById(R.id.activity_main_rfab) as RapidFloatingActionButton
        mFabContent  = RapidFloatingActionContentLabelList(mActivity);
        mMapsView = mView.findViewById(R.id.home_screen_map) as CustomMapView
        mImageSlider.setCustomIndicator(mView.findViewById<View>(com.fenviza.inrestoc.R.id.custom_indicator) as PagerIndicator);
        mMapsView.onCreate(savedInstanceState);
        mMapsView.onResume()
    }

    /**
     * Builds one label item per set bit of this place's social mask, then shows nothing, the
     * single button or the expandable menu, depending on how many items result.
     */
    private fun setUpFab(b2cConfigResults: FenviZaJSONParser.B2CconfigResults) {
        // Closes an already open menu before the items are rebuilt; it relies on initViews having
        // assigned the layout.
        collapseFab()
        val items = java.util.ArrayList<RFACLabelItem<Any>>()
        // When no social data exists or no place is selected, both the menu and the single button
        // are hidden.
        if (b2cConfigResults.social.size == 0 || FenviZaApplication.placeSpinner == -1) {
            mFabLayout.visibility = View.GONE;
            val butt: FloatingActionButton = mActivity.findViewById<View>(R.id.single_fab) as FloatingActionButton
            butt.visibility = View.GONE
        } else {
            // bit flags of the social networks enabled for the selected place
            val sosial_media = b2cConfigResults.social.get(FenviZaApplication.placeSpinner)
            // For example, a mask of 5 sets bits 1 and 4, so the Facebook and Twitter items are
            // added in that order; the bit order fixes the item order.
            if ((sosial_media and 1) == 1) {
                items.add(RFACLabelItem<Any>()
                    .setLabel(mActivity.resources.getString(R.string.facebook))
                    .setResId(R.drawable.facebook_icon)
                    .setIconNormalColor(-0xc4a668)
                    .setIconPressedColor(-0xa07c31)
                    .setLabelColor(Color.WHITE)
                    .setLabelSizeSp(14)
                    .setLabelBackgroundDrawable(ABShape.generateCornerShapeDrawable(-0xc4a668,
                        ABTextUtil.dip2px(mActivity, 4f))))
            }
            if ((sosial_media and 2) == 2) {
                items.add(RFACLabelItem<Any>()
                    .setLabel(mActivity.resources.getString(R.string.trip_advisor))
                    .setResId(R.drawable.trip_advisor_icon)
                    .setIconNormalColor(-0xf85ab2)
                    .setIconPressedColor(-0xb2106a)
                    .setLabelColor(Color.WHITE)
                    .setLabelSizeSp(14)
                    .setLabelBackgroundDrawable(ABShape.generateCornerShapeDrawable(-0xf85ab2,
                        ABTextUtil.dip2px(mActivity, 4f))))
            }
            if ((sosial_media and 4) == 4) {
                items.add(RFACLabelItem<Any>()
                    .setLabel(mActivity.resources.getString(R.string.twitter))
                    .setResId(R.drawable.twitter_icon)
                    .setIconNormalColor(-0xe25e0e)
                    .setIconPressedColor(-0x6c2a03)
                    .setLabelColor(Color.WHITE)
                    .setLabelSizeSp(14)
                    .setLabelBackgroundDrawable(ABShape.generateCornerShapeDrawable(-0xe25e0e,
                        ABTextUtil.dip2px(mActivity, 4f))))
            }
            if ((sosial_media and 8) == 8) {
                items.add(RFACLabelItem<Any>()
                    .setLabel(mActivity.resources.getString(R.string.instagram))
                    .setResId(R.drawable.instagram_icon)
                    .setIconNormalColor(-0x75c547)
                    .setIconPressedColor(-0x358c03)
                    .setLabelColor(Color.WHITE)
                    .setLabelSizeSp(14)
                    .setLabelBackgroundDrawable(ABShape.generateCornerShapeDrawable(-0x75c547,
                        ABTextUtil.dip2px(mActivity, 4f))))
            }
            // Bit 16 adds WhatsApp, whose label later falls to the else branch of checkForFabLabel
            // and so reads the wapp list.
            if ((sosial_media and 16) == 16) {
                items.add(RFACLabelItem<Any>()
                    .setLabel(mActivity.resources.getString(R.string.whatsapp))
                    .setResId(R.drawable.whatsapp_icon)
                    .setIconNormalColor(0xff32ba46.toInt())
                    .setIconPressedColor(0xff79e288.toInt())
                    .setLabelColor(Color.WHITE)
                    .setLabelSizeSp(14)
                    .setLabelBackgroundDrawable(ABShape.generateCornerShapeDrawable(0xff32ba46.toInt(),
                        ABTextUtil.dip2px(mActivity, 4f))))
            }
            // Zero items hide both controls, one item uses the plain button, and two or more build
            // the menu.
            if (items.size > 0) {
                if (items.size == 1) {
                    // a single network is shown as a plain button instead of the expandable menu
                    mFabLayout.visibility = View.GONE;
                    val butt: FloatingActionButton = mActivity.findViewById<View>(R.id.single_fab) as FloatingActionButton
                    butt.visibility = View.VISIBLE

                    val sossial_butt: FloatingActionButton = mActivity.findViewById<View>(R.id.single_fab) as FloatingActionButton
                    // The single button copies the sole item's normal color, icon and label, and
                    // the label goes into the tag that the click listener later reads.
                    sossial_butt.setBackgroundTintList(ColorStateList.valueOf(items.get(0).iconNormalColor));
                    val sossial_butt2: FloatingActionButton = mActivity.findViewById<View>(R.id.single_fab) as FloatingActionButton
                    sossial_butt2.setImageDrawable(ContextCompat.getDrawable(mActivity, items.get(0).resId));
                    val sossial_butt3: FloatingActionButton = mActivity.findViewById<View>(R.id.single_fab) as FloatingActionButton
                    sossial_butt3.tag = items.get(0).label;
                } else {
                    val butt: FloatingActionButton = mActivity.findViewById<View>(R.id.single_fab) as FloatingActionButton
                    butt.visibility = View.GONE
                    mFabLayout.visibility = View.VISIBLE;
                    mFabContent
                        .setItems(items)
                        .setIconShadowRadius(ABTextUtil.dip2px(mActivity, 5f))
                        .setIconShadowColor(0xff888888.toInt())
                        .setIconShadowDy(ABTextUtil.dip2px(mActivity, 5f))
                    // A new helper is built on every menu setup and replaces the previous one held
                    // in mFabHelper.
                    mFabHelper = RapidFloatingActionHelper(
                        mActivity,
                        mFabLayout,
                        mFabButton,
                        mFabContent
                    ).build();

                }

            } else {
                mFabLayout.visibility = View.GONE;
                val butt: FloatingActionButton = mActivity.findViewById<View>(R.id.single_fab) as FloatingActionButton
                butt.visibility = View.GONE
            }

        }
    }

    /**
     * Returns true only when the menu was open and this call toggled it shut; otherwise it returns
     * false and changes nothing.
     */
    fun collapseFab(): Boolean {
        if (mFabLayout.isExpanded()) {
            mFabHelper.toggleContent()
            return true
        }
        return false
    }

    /**
     * Must come before onViewCreated, because view lookups and resources in initViews go through
     * this activity.
     */
    fun onAttach(activity: FragmentActivity) {
        mActivity = activity
    }

    /**
     * Destroys the map and hides both floating controls, since they belong to the activity and
     * would otherwise remain visible.
     */
    fun onDestroyView() {
        mMapsView.onDestroy()
        mFabLayout.visibility = View.GONE;
        val butt: FloatingActionButton = mActivity.findViewById<View>(R.id.single_fab) as FloatingActionButton
        butt.visibility = View.GONE
    }

    fun onLowMemory() {
        mMapsView.onLowMemory();
    }

    /**
     * Adds one marker per location row, using the first two entries as latitude and longitude and
     * restNames at the same index as the title, so restNames must be at least as long as location.
     * The camera centers on the first row at zoom 10. With a null result or location list no
     * markers are drawn, yet the map settings below are still applied.
     */
    override fun onMapReady(gm: GoogleMap) {
        mGoogleMap = gm;
        // store in a variable for later use..
        val instance = FenviZaApplication.getInstance()
        val result = instance.b2cCategoryResult
        if (result != null) {
            val size = result.location?.size
            if (size != null) {
                // A size of zero gives an empty range, so no marker is added and the camera stays
                // where it is.
                for (i in 0..size - 1) {
                    // A null coordinate fails at !! and stops the loop.
                    val lat = (result.location[i][0] as Number?)!!.toDouble()
                    val lng = (result.location[i][1] as Number?)!!.toDouble()
                    val latlong = LatLng(lat, lng)
                    val mapMarker = MarkerOptions().position(latlong).title(result.restNames.get(i))
                    if (i == 0) {
                        mGoogleMap?.moveCamera(CameraUpdateFactory.newLatLng(latlong));
                        mGoogleMap?.animateCamera(CameraUpdateFactory.zoomTo(10f));
                    }
                    mapMarker.icon(BitmapDescriptorFactory.fromBitmap(Utils.getMarkerBitmapFromView(mActivity, R.mipmap.ic_launcher)))
                    mGoogleMap?.addMarker(mapMarker);
                }
            }
        }
        // The my-location layer is enabled only when both fine and coarse location are granted.
        if (ContextCompat.checkSelfPermission(mActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(mActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mGoogleMap?.isMyLocationEnabled = true;
            }
        }
        mGoogleMap?.getUiSettings()?.setZoomControlsEnabled(true);
        mGoogleMap?.getUiSettings()?.setCompassEnabled(true);
        mGoogleMap?.getUiSettings()?.setRotateGesturesEnabled(true);
        mGoogleMap?.getUiSettings()?.setScrollGesturesEnabled(true);
        mGoogleMap?.getUiSettings()?.setAllGesturesEnabled(true);
    }

    fun onPause() {
        mMapsView.onPause();
    }

    /**
     * Opens the chosen network's page, then toggles the menu shut.
     */
    override fun onRFACItemIconClick(position: Int, item: RFACLabelItem<Any>) {
        val isSingleFab = item.getLabel()
        checkForFabLabel(isSingleFab)
        mFabHelper.toggleContent();
    }

    /**
     * Behaves the same as an icon click, so tapping the label or the icon has one effect.
     */
    override fun onRFACItemLabelClick(position: Int, item: RFACLabelItem<Any>) {
        val isSingleFab = item.getLabel()
        checkForFabLabel(isSingleFab)
        mFabHelper.toggleContent();
    }

    fun onResume() {
        mMapsView.onResume();
    }

    /**
     * Passes dataRefresh through, so a spinner change can also rebuild the map markers.
     */
    fun onSpinnerSelected(b2cConfig: FenviZaJSONParser.B2CconfigResults, dataRefresh: Boolean) {
        setAppConfig(b2cConfig, dataRefresh)
    }

    /**
     * Stops banner cycling and closes an open menu before stopping the map view.
     */
    fun onStop() {
        mImageSlider.stopAutoCycle();
        collapseFab();
        mMapsView.onStop();
    }

    /**
     * Stores the view first, because initViews looks everything up through it, and initListeners
     * needs the fields that initViews assigns.
     */
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mView = view
        initViews(savedInstanceState)
        initListeners()
    }

    /**
     * Shows each card only when the matching static flag on HomeScreenActivity is true.
     */
    fun refreshView() {
        val isOrder = HomeScreenActivity.isOrder
        if (isOrder) {
            mPlaceOrder.visibility = View.VISIBLE
        } else {
            mPlaceOrder.visibility = View.GONE
        }
        if (HomeScreenActivity.isReservation) {
            mReserveTable.visibility = View.VISIBLE
        } else {
            mReserveTable.visibility = View.GONE
        }
    }

    /**
     * Returns at once while no place is selected (index -1), leaving the slider, cards and
     * floating buttons as they were.
     */
    fun setAppConfig(b2cConfig: FenviZaJSONParser.B2CconfigResults, dataRefresh: Boolean = false) {
        if (FenviZaApplication.placeSpinner == -1) {
            return
        }
        val url_maps_list = ArrayList<String?>()
        // Uses the selected place's banner list when per-place banners exist, otherwise the shared
        // mUrls list.
        if (!b2cConfig.banner.isEmpty()) {
            url_maps_list.addAll(b2cConfig.banner[FenviZaApplication.placeSpinner])
        } else {
            url_maps_list.addAll(b2cConfig.mUrls)
        }
        // Two or more images cycle every 3000 ms with the accordion transformer and a visible
        // indicator; one or none hides the indicator, uses a no-op transformer and stops cycling.
        if (url_maps_list.size > 1) {
            mImageSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
            mImageSlider.setCustomAnimation(DescriptionAnimation());
            mImageSlider.setDuration(3000);
            mImageSlider.startAutoCycle();
            var mIndicator: PagerIndicator = mActivity.findViewById(R.id.custom_indicator) as PagerIndicator;
            mIndicator.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Visible)
        } else {
            var mIndicator: PagerIndicator = mActivity.findViewById(R.id.custom_indicator) as PagerIndicator;
            mIndicator.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible)
            // a single banner does not slide, so no page transformation
            mImageSlider.setPagerTransformer(false, object : BaseTransformer() {
                override fun onTransform(view: View?, position: Float) {
                }

            });
            mImageSlider.stopAutoCycle();
        }
        // Clears earlier slides so that repeated calls do not stack duplicates.
        mImageSlider.removeAllSliders()
        for (i in 0..url_maps_list.size - 1) {
            val textSliderView = DefaultSliderView(mActivity.applicationContext);
            textSliderView
                .image(url_maps_list.get(i)?.replace(" ".toRegex(), "%20"))
                .setScaleType(BaseSliderView.ScaleType.CenterCrop);
            mImageSlider.addSlider(textSliderView);
        }
        // Clears the old markers and requests the map again, so onMapReady redraws from the
        // current config result.
        if (dataRefresh) {
            mGoogleMap?.clear()
            mMapsView.getMapAsync(this);
        }
        // Runs after the slider so the cards and floating buttons match the same config.
        refreshView()
        setUpFab(b2cConfig)
    }

    /**
     * Ignores a null location; before the map is ready the camera calls do nothing.
     */
    fun setCurrentLocation(location: Location?) {
        if (location != null) {
            mGoogleMap?.moveCamera(CameraUpdateFactory.newLatLng(LatLng(location.latitude, location.longitude)));
            mGoogleMap?.animateCamera(CameraUpdateFactory.zoomTo(10f));
        }
    }
}
