/*
 * Gets the device location once through Google Play services and turns it into a city and outlet
 * selection on the home activity. The constructor builds and connects a GoogleApiClient, and
 * onConnected calls updateViews. That method reads the last known location, passes it to
 * LocationAddress for geocoding and also to any visible home or map fragment. GeocoderHandler
 * receives the geocoding reply and either forwards it to the delivery-address screen or matches it
 * against the configured cities and outlets, falling back to the city dialog. checkForLocation is
 * the entry point and asks for location settings first when no provider is enabled.
 */
package com.fenviza.inrestoc.location

import android.Manifest
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.common.FenviZaConstant
import com.fenviza.inrestoc.deliveryaddress.data.Address
import com.fenviza.inrestoc.fragments.DeliveryAddressFragment
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.fragments.HomeScreenFragment
import com.fenviza.inrestoc.fragments.MapFragment
import com.fenviza.inrestoc.util.Utils

class LocationEnabler(private val mActivity: HomeScreenActivity) : LocationListener {
    /**
     * updateViews clears this flag on its first run with a location, and while it is false later
     * connections skip geocoding and the fragment updates. Because it is public, code outside this
     * class can set it back to true to allow another pass.
     */
    var toUpdateView = true
    private var locationRequest: LocationRequest = LocationRequest.create()
    private lateinit var googleApiClient: GoogleApiClient
    private val selectCityDialog: SelectCityDialog

    /**
     * Only RESOLUTION_REQUIRED is acted on: it shows the system dialog for turning on location,
     * and the activity receives the answer under request code 105. A failure to send that intent
     * is ignored, as are success and all other codes.
     */
    private val mResultCallbackFromSettings = ResultCallback<LocationSettingsResult> { result ->
        val status = result.status
        when (status.statusCode) {
            LocationSettingsStatusCodes.SUCCESS -> {
            }
            LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                status.startResolutionForResult(
                        mActivity, 105)
            } catch (e: IntentSender.SendIntentException) {
            }

            else -> {
            }
        }
    }

    init {
        // High accuracy, with updates about every 30000 ms and never faster than 5000 ms. The same
        // request is used for the settings check and for live updates.
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.interval = 30000
        locationRequest.fastestInterval = 5000
        // connect() is asynchronous, so updateViews runs later from onConnected and not during
        // construction.
        initGoogleApiClient()

        selectCityDialog = SelectCityDialog(mActivity)
    }

    private fun enableGps() {
        val builder = LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
        var pendingResult = LocationServices.SettingsApi.checkLocationSettings(
                googleApiClient, builder.build())
        pendingResult.setResultCallback(mResultCallbackFromSettings)
    }

    private fun getAddress(location: Location?) {
        if (location != null) {
            val latitude = location.latitude
            val longitude = location.longitude
            val locationAddress = LocationAddress()
            // The handler is created here, so its replies run on the thread that calls getAddress,
            // and that thread must have a Looper. This lets GeocoderHandler touch views and
            // fragments.
            locationAddress.getAddressFromLocation(latitude, longitude, mActivity,
                    GeocoderHandler())
            // Once a fix is in hand no more updates are needed. Removing them also stops
            // onLocationChanged from reconnecting the client again.
            stopLocationUpdates()
        }
    }

    private val locationObj: Location?
        get() {
            var location: Location? = null
            // Only the coarse permission is checked. Without it location stays null,
            // startLocationUpdates does nothing, and updateViews falls back to the city dialog.
            var checkLocationAccessPermission =
                    ContextCompat.checkSelfPermission(mActivity,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
            if (checkLocationAccessPermission == PackageManager.PERMISSION_GRANTED) {
                location = LocationServices.FusedLocationApi.getLastLocation(
                        googleApiClient)
            }
            // With no cached fix, live updates are started and null is returned. A later
            // onLocationChanged reconnects the client, and its onConnected calls updateViews again
            // to read the fix that is cached by then.
            if (location == null) {
                startLocationUpdates()
            }
            return location
        }

    /**
     * Initializing Google API Client
     */
    private fun initGoogleApiClient() {
        googleApiClient = GoogleApiClient.Builder(mActivity)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {

                    // Every connection, including the reconnects made by onLocationChanged, runs
                    // updateViews again.
                    override fun onConnected(bundle: Bundle?) {
                        updateViews()
                    }

                    override fun onConnectionSuspended(i: Int) {

                    }
                })
                .addOnConnectionFailedListener {

                }.build()
        googleApiClient.connect()
    }

    /**
     * This method brings up the city selection dialog
     */
    private fun showCitySelectionDialog() {
        // The dialog is skipped when a non-empty last known city is stored or when it is already
        // open. A missing preference shows it without checking isShowing.
        if (FenviZaApplication.getInstance().getSharedPreferenceItem(
                        FenviZaConstant.LAST_KNOWN_CITY) != null) {
            val city = FenviZaApplication.getInstance().getSharedPreferenceItem(
                    FenviZaConstant.LAST_KNOWN_CITY)
            if (city.isNotEmpty() || selectCityDialog.isShowing) {
                return
            }
        }
        selectCityDialog.show()
    }


    /**
     * Starting the location updates
     */
    private fun startLocationUpdates() {
        var checkLocationAccessPermission =
                ContextCompat.checkSelfPermission(mActivity,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
        if (checkLocationAccessPermission == PackageManager.PERMISSION_GRANTED) {
            // Without a connection the request is dropped with no error. onConnected will later
            // call updateViews, and through it this method, again.
            if (googleApiClient.isConnected) {
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        googleApiClient, locationRequest, this)
            }
        }

    }

    /**
     * Stopping location updates
     */
    private fun stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this)
    }

    private inner class GeocoderHandler : Handler() {

        /**
         * what 1 carries the text and the Address. what 0 shows a toast and leaves addressDetail
         * empty, so the city matching below is skipped.
         */
        override fun handleMessage(message: Message) {
            var addressDetail = ""
            val addObj: Address?
            when (message.what) {
                1 -> {
                    val bundle = message.getData()
                    addressDetail = bundle.getString("address")
                    addObj = bundle.getSerializable("addressObj") as Address
                }

                0 -> {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.unable_gps_loc), Toast.LENGTH_SHORT).show()
                    addObj = null
                }

                else -> {
                    addressDetail = ""
                    addObj = null
                }
            }

            val mapFragment = mActivity.getSupportFragmentManager().findFragmentByTag("DIRECTION_FRAGMENT_TAG")
            val deliveryAddressFragment = mActivity.getSupportFragmentManager().findFragmentByTag("DELIVERY_ADDRESS_FRAGMENT")

            // A visible delivery-address screen comes first and gets the Address, or null on
            // failure. A visible map screen gets nothing here, and city and outlet matching runs
            // only when neither screen is visible.
            if (deliveryAddressFragment is DeliveryAddressFragment && deliveryAddressFragment.isVisible) {
                deliveryAddressFragment.onAddressReceived(addObj)
            } else if (mapFragment is MapFragment && mapFragment.isVisible) {
            } else {
                val application = FenviZaApplication.getInstance()
                val selectedCategory = application.b2cCategoryResult
                val cityList = Utils.getCities()
                val address = addressDetail
                var cityFound = false
                var userCity: String
                var selectedOutletFlag = -1

                // Cities are tried in list order, and the first whose name appears anywhere in the
                // full reply text wins. With cities ["Pune", "Mumbai"] and text containing
                // "Mumbai", the spinner moves to position 1.
                if (address.isNotEmpty() && cityList != null && cityList.size > 0) {
                    for (i in cityList.indices) {
                        userCity = cityList[i]
                        if (address.contains(userCity)) {
                            FenviZaApplication.citySpinnerPosition = i
                            mActivity.setCitySpinnerSelected()
                            cityFound = true
                            break
                        } else if (i == cityList.size - 1) {
                            cityFound = false
                        }
                    }

                    // Matches the outlet of the detected locality after a short delay
                    Handler().postDelayed(Runnable {

                        // This runs 1000 ms later on the handler's thread, so it reads
                        // mCitySpinner's selection at that moment and not at the time the city was
                        // matched.
                        if (cityFound) {
                            var matchedCity = false
                            val lengthOfLocalityList = selectedCategory.locality.size
                            // The first non-empty locality that Utils.checkForLocality finds in
                            // the text ends the scan, whether or not an outlet matches. locality
                            // and restIds are read with the same index i, so they must be parallel
                            // lists.
                            for (i in 0 until lengthOfLocalityList) {
                                if (matchedCity) {
                                    break
                                }
                                if (selectedCategory.locality[i] != "") {
                                    if (Utils.checkForLocality(selectedCategory.locality[i], address)) {
                                        if (mActivity.mCitySpinner.selectedItem != null) {

                                            val cityOutletList = Utils.getOutletsByCity(
                                                    mActivity.mCitySpinner.selectedItem as String)
                                            val lengthOfCityOutletList = cityOutletList.size
                                            // The selected city's outlets are searched for that
                                            // restaurant id. j is the outlet's position in this
                                            // city's list, while placeSpinner keeps the locality
                                            // index i.
                                            for (j in 0 until lengthOfCityOutletList) {
                                                if (cityOutletList[j] == selectedCategory.restIds[i]) {
                                                    FenviZaApplication.placeSpinner = i
                                                    selectedOutletFlag = j
                                                    FenviZaConstant.RestaurantID = selectedCategory.restIds[i]
                                                    break
                                                }
                                            }
                                        }
                                        matchedCity = true
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.no_service), Toast.LENGTH_SHORT).show()
                            showCitySelectionDialog()
                        }
                        // There are three outcomes. An outlet match selects that outlet and closes
                        // the city dialog. A city with no matching outlet shows the no-service
                        // toast and the dialog here, and when no city matched that toast and
                        // dialog were already shown above.
                        if (selectedOutletFlag != -1) {
                            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.outlet_selected), Toast.LENGTH_SHORT).show()
                            if (selectCityDialog.isShowing) {
                                selectCityDialog.dismiss()
                            }
                            mActivity.setOutletSpinnerSelected(selectedOutletFlag)
                        } else if (cityFound) {
                            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.no_service), Toast.LENGTH_SHORT).show()
                            showCitySelectionDialog()
                        }
                    }, 1000)
                }
            }
        }
    }

    /**
     * Passes the user's current location to the visible screens, or asks the user to choose a city
     * when no location is available
     */
    private fun updateViews() {
        val location = locationObj
        // A location with toUpdateView still true runs the full update once. A location with the
        // flag cleared does nothing, and only a missing location opens the city dialog.
        if (location != null && toUpdateView) {
            toUpdateView = false
            Toast.makeText(mActivity, mActivity.resources.getString(R.string.getting_location), Toast.LENGTH_SHORT).show()
            getAddress(location)
            var homeScreenFragment: HomeScreenFragment? = mActivity.supportFragmentManager.findFragmentByTag("HOME_FRAGMENT_TAG") as? HomeScreenFragment
            if (homeScreenFragment != null && homeScreenFragment.isVisible) {
                homeScreenFragment.setCurrentLocation(location)
            }
            var mapFragment = mActivity.supportFragmentManager.findFragmentByTag(
                    "DIRECTION_FRAGMENT_TAG")
            if (mapFragment is MapFragment && mapFragment.isVisible) {
                mapFragment.onLocationRequestReceived(location)
            }
        } else if (location == null) {
            showCitySelectionDialog()
        }
    }

    /**
     * Sets up the location when location providers are enabled, otherwise asks to enable GPS
     */
    fun checkForLocation() {
        val application = FenviZaApplication.getInstance()
        val selectedCategory = application.b2cCategoryResult
        val cityList = selectedCategory.cities
        // Nothing happens until the category data has at least one city.
        if (cityList != null && cityList.size > 0) {
            // This setting holds a comma-separated list of enabled providers. Null or empty means
            // none is enabled, so the settings check runs instead of reading a location.
            var p = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
            if (p == null || p == "") {
                enableGps()
            } else {
                updateViews()
            }
        }
    }

    override fun onLocationChanged(location: Location?) {
        // The reported location is not read here. Reconnecting makes onConnected call updateViews,
        // which picks up the fix through getLastLocation. A client that is connected or connecting
        // is disconnected and then connected again.
        if (!googleApiClient.isConnected && !googleApiClient.isConnecting) {
            if (!googleApiClient.isConnected) {
                googleApiClient.connect()
            }
        } else {
            googleApiClient.disconnect()
            googleApiClient.connect()
        }
    }

}
