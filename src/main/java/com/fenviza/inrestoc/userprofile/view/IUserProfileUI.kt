package com.fenviza.inrestoc.userprofile.view

import com.fenviza.inrestoc.userprofile.controller.IUserProfileController

/**
 * View side of the profile screen, paired with IUserProfileController through setController.
 */
interface IUserProfileUI {

    fun dismissProgressDialog()

    fun onCreate()

    fun onErrorResponse(error: String)

    fun sendDataToServer()

    fun setController(mIUserProfileController: IUserProfileController)

    fun setItemsEditable()

    fun setProfilePic(picPath: String)
}
