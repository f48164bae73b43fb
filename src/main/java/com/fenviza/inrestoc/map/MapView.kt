/*
 * Shows a map with the chosen outlet's marker, name and city, and draws a driving route to it from
 * the device's location. The hosting fragment drives it. onAttach stores the activity,
 * onViewCreated binds views and wires listeners, and the other lifecycle calls are passed on to
 * the embedded map view. The outlet is read on each call from the shared
 * FenviZaApplication.placeSpinner index and b2cCategoryResult, not cached. getMapAsync hands the
 * GoogleMap to onMapReady, which places the outlet marker, and onLocationRequestReceived later
 * redraws the map with the route.
 */
package com.fenviza.inrestoc.map

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.akexorcist.googledirection.DirectionCallback
import com.akexorcist.googledirection.GoogleDirection
import com.akexorcist.googledirection.model.Direction
import com.akexorcist.googledirection.util.DirectionConverter
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.baseriblet.BaseView
import com.fenviza.inrestoc.common.FenviZaJSONParser
import com.fenviza.inrestoc.common.FenviZaUtility
import com.fenviza.inrestoc.directions.CustomMapView
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.util.Utils

/**
 * Drives the map screen for the outlet at index FenviZaApplication.placeSpinner. That index must
 * be valid for restNames, cities, location and tabs alike. A value of -1 means no outlet is chosen
 * and sends the user to the home screen.
 */
class MapView : BaseView, OnMapReadyCallback {

    /**
     * Every navigation request goes through this interactor; the class never switches fragments
     * itself.
     */
    val mInteractor: MapInteractor
    /**
     * Stays null until onMapReady runs, and the safe-call chains make drawing calls made before
     * then do nothing.
     */
    private var mGoogleMap: GoogleMap? = null
    private lateinit var mView: View
    private lateinit var mActivity: FragmentActivity

    private lateinit var mSelectedRestaurantName: TextView
    private lateinit var mMapsView: CustomMapView
    private lateinit var mNavigationIndicatorArrow: ImageView
    private lateinit var mSelectRestaurantLayout: LinearLayout

    constructor(mInteractor: MapInteractor) {
        this.mInteractor = mInteractor
    }

    /**
     * Locks the outlet picker and hides its arrow when FenviZaUtility.checkIfSingleOutlet returns
     * true for this config and the value 16. Otherwise it re-enables both, because the same views
     * are reused when the outlet changes.
     */
    private fun checkForSingleOutlet(b2CconfigResults: FenviZaJSONParser.B2CconfigResults) {
        if(FenviZaUtility.checkIfSingleOutlet(b2CconfigResults, 16)) {
            mSelectRestaurantLayout.isEnabled = false
            mSelectRestaurantLayout.isFocusable = false
            mNavigationIndicatorArrow.visibility = View.GONE
        } else {
            mSelectRestaurantLayout.isEnabled = true
            mSelectRestaurantLayout.isFocusable = true
            mNavigationIndicatorArrow.visibility = View.VISIBLE
        }

    }

    /**
     * Shows the selected outlet's name and city, or goes back to the home screen if no outlet is selected
     */
    private fun getSelectedRestaurant() {
        if (FenviZaApplication.placeSpinner != -1) {
            val b2CconfigResults = FenviZaApplication.getInstance()!!.b2cCategoryResult
            // Both the config and its name list must be loaded. If either is missing, the header
            // keeps its old text and no redirect happens.
            if (b2CconfigResults != null && b2CconfigResults.restNames != null) {
                mSelectedRestaurantName!!.setText(mActivity.resources.getString(
                        R.string.outlet_placeholder, b2CconfigResults.restNames[FenviZaApplication.placeSpinner],
                        b2CconfigResults.cities[FenviZaApplication.placeSpinner]
                ))
                checkForSingleOutlet(b2CconfigResults)
            }
        } else {
            mInteractor.gotoHomeScreenFragment()
        }
    }

    private fun initListeners() {

        // Tapping the header opens the outlet picker with this screen's tag and the same value 16
        // that checkForSingleOutlet passes.
        mSelectRestaurantLayout.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                Utils.hideSoftKeyboard(v)
                if (FenviZaApplication.placeSpinner != -1) {
                    val b2CconfigResults = FenviZaApplication.getInstance()!!
                            .b2cCategoryResult
                    if (b2CconfigResults != null && b2CconfigResults.restNames != null) {
                        mInteractor.gotoOutletFragment("DIRECTION_FRAGMENT_TAG", 16)
                    }
                } else {
                    mInteractor.gotoHomeScreenFragment()
                }
            }

        })

        // Initialization runs before getMapAsync so that map factories such as
        // BitmapDescriptorFactory can be used. A failure here is only printed, and the map request
        // still goes ahead.
        try {
            MapsInitializer.initialize(mActivity!!.applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mMapsView!!.getMapAsync(this)
    }

    /**
     * Must run after onAttach, because getSelectedRestaurant reads string resources through
     * mActivity.
     */
    private fun initViews(savedInstanceState: Bundle?) {
        mSelectedRestaurantName = mView.findViewById<View>(R.id.selected_restaurant_name_text) as TextView
        mSelectRestaurantLayout = mView.findViewById<View>(R.id.select_restaurant_layout) as LinearLayout
        mNavigationIndicatorArrow = mView.findViewById<View>(R.id.navigation_indicator) as ImageView
        mMapsView = mView.findViewById<View>(R.id.mapView) as CustomMapView
        mSelectedRestaurantName!!.isSelected = true
        // The embedded map view needs its own onCreate with the saved state before it can draw,
        // and onResume starts it at once.
        mMapsView!!.onCreate(savedInstanceState)
        mMapsView!!.onResume()
        getSelectedRestaurant()
    }

    /**
     * Called first; every other method depends on mActivity being set.
     */
    fun onAttach(activity: FragmentActivity) {
        mActivity = activity
    }

    fun onDestroyView() {
        mMapsView!!.onDestroy()
    }

    /**
     * Uses the device location as the start and the outlet's coordinates as the end. With no
     * outlet selected it redirects home and, since destination stays null, sends no request. A
     * null location on its own just skips the request without a redirect.
     */
    fun onLocationRequestReceived(location: Location?) {

        var destination: LatLng? = null
        var source: LatLng? = null

        val b2CconfigResults = FenviZaApplication.getInstance()
                .b2cCategoryResult
        val location1 = b2CconfigResults?.location
        if (b2CconfigResults != null && location1 != null && FenviZaApplication.placeSpinner != -1) {
            // Each location entry is a pair: index 0 is latitude and index 1 is longitude.
            val destlat = b2CconfigResults.location[FenviZaApplication.placeSpinner][0]
            val destlong = b2CconfigResults.location[FenviZaApplication.placeSpinner][1]
            destination = LatLng(destlat, destlong)
        } else {
            mInteractor.gotoHomeScreenFragment()
        }

        if (location != null) {
            val sourcelat = location.latitude
            val sourcelong = location.longitude
            source = LatLng(sourcelat, sourcelong)
        }


        if (source != null && destination != null) {
            // The route request is asynchronous and uses the maps key string resource, so the map
            // only changes later, inside the callback.
            GoogleDirection.withServerKey(mActivity.resources.getString(R.string.google_maps_key))
                    .from(source)
                    .to(destination)
                    .transportMode("driving")
                    .execute(object : DirectionCallback {
                        override fun onDirectionSuccess(direction: Direction?, rawBody: String?) {
                            if (direction != null && direction.isOK) {

                                // Only the first route and its first leg are drawn, even when
                                // alternatives come back.
                                val route = direction.routeList[0]
                                val leg = route.legList[0]

                                val directionPositionList = leg.directionPoint
                                // Clearing removes the marker placed by onMapReady and any earlier
                                // route, so repeated location updates do not stack polylines. The
                                // marker is then added again.
                                mGoogleMap?.clear()
                                val markerOptions = MarkerOptions().position(destination)
                                        .title(b2CconfigResults.restNames[FenviZaApplication.placeSpinner])
                                markerOptions.icon(BitmapDescriptorFactory
                                        .fromBitmap(Utils.getMarkerBitmapFromView(mActivity, R.mipmap.ic_launcher)))
                                mGoogleMap?.addMarker(markerOptions)
                                // Draws the leg's points as a blue polyline with width 5.
                                mGoogleMap?.addPolyline(DirectionConverter.createPolyline(mActivity, directionPositionList, 5, Color.BLUE))
                                // The camera jumps to the destination and then animates to zoom
                                // 12, a wider view than the 15 used in onMapReady.
                                mGoogleMap?.moveCamera(CameraUpdateFactory
                                        .newLatLng(destination))
                                mGoogleMap?.animateCamera(CameraUpdateFactory.zoomTo(12f))
                            }
                        }

                        override fun onDirectionFailure(t: Throwable?) {

                        }
                    })
        }
    }

    fun onLowMemory() {
        mMapsView!!.onLowMemory()
    }

    /**
     * Called once the map requested in initListeners is ready.
     */
    override fun onMapReady(gm: GoogleMap) {
        mGoogleMap = gm

        val b2CconfigResults = FenviZaApplication.getInstance().b2cCategoryResult
        val location = b2CconfigResults?.location

        // With no outlet or config it redirects home, but the permission and gesture setup below
        // still runs on the map.
        if (b2CconfigResults != null && location != null && FenviZaApplication.placeSpinner != -1) {
            val destlat = b2CconfigResults.location[FenviZaApplication.placeSpinner][0]
            val destlong = b2CconfigResults.location[FenviZaApplication.placeSpinner][1]
            val coordinate = LatLng(destlat, destlong)
            val markerOptions = MarkerOptions().position(coordinate)
                    .title(b2CconfigResults.restNames[FenviZaApplication.placeSpinner])
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Utils
                    .getMarkerBitmapFromView(mActivity, R.mipmap.ic_launcher)))
            mGoogleMap?.addMarker(markerOptions)
            val cameraPosition = CameraPosition.Builder()
                    .target(coordinate)
                    .zoom(15f)
                    .build()
            mGoogleMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
        } else {
            mInteractor.gotoHomeScreenFragment()
        }
        // The my-location layer is turned on only when both fine and coarse location are granted.
        // If either is missing it stays off, and nothing here asks for permission.
        if (ContextCompat.checkSelfPermission(mActivity!!,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(mActivity!!,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                mGoogleMap?.isMyLocationEnabled = true
            }
        }
        val uiSettings = mGoogleMap?.uiSettings
        uiSettings?.setAllGesturesEnabled(true)

    }

    fun onPause() {
        mMapsView!!.onPause()
    }

    /**
     * The cast assumes the host is HomeScreenActivity; any other activity throws
     * ClassCastException. The flag is set before checkForLocation is called.
     */
    fun onResume() {
        mMapsView!!.onResume()
        (mActivity as HomeScreenActivity).mLocationEnabler.toUpdateView = true
        (mActivity as HomeScreenActivity).mLocationEnabler.checkForLocation()
    }

    /**
     * Checks the outlet again after the picker changes placeSpinner, and also confirms that the
     * new outlet supports this screen.
     */
    fun onSpinnerSelected() {
        if (FenviZaApplication.placeSpinner != -1) {
            val b2CconfigResults = FenviZaApplication.getInstance()!!.b2cCategoryResult
            if (b2CconfigResults != null && b2CconfigResults.restNames != null) {
                // The tabs entry is a bit mask, and this screen stays open only if bit value 16 is
                // set. For example, 20 and 16 is 16, so the header updates, while 8 and 16 is 0,
                // so the user goes home.
                if ((b2CconfigResults.tabs[FenviZaApplication.placeSpinner].toInt() and 16) == 16) {
                    mSelectedRestaurantName.setText(mActivity.resources.getString(
                            R.string.outlet_placeholder, b2CconfigResults.restNames[FenviZaApplication.placeSpinner],
                            b2CconfigResults.cities[FenviZaApplication.placeSpinner]
                    ))
                    checkForSingleOutlet(b2CconfigResults)
                } else {
                    mInteractor.gotoHomeScreenFragment()
                }
            }
        } else {
            mInteractor.gotoHomeScreenFragment()
        }
    }

    fun onStop() {
        mMapsView!!.onStop()
    }

    /**
     * The order matters: initViews binds the lateinit views that initListeners uses, and reversing
     * the calls throws UninitializedPropertyAccessException.
     */
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mView = view
        initViews(savedInstanceState)
        initListeners()
    }

    override fun showToast(text: String) {
        super.showToast(text)
    }
}
