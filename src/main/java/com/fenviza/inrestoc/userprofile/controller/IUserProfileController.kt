package com.fenviza.inrestoc.userprofile.controller

import com.fenviza.inrestoc.userprofile.view.IUserProfileUI

/**
 * Controller side of the profile screen: sends the edited profile to the server and, after a
 * success, writes it to the local customer_table row.
 */
interface IUserProfileController {

    fun sendDataToServer(updatedName: String, phno: String, bdate: Long?, adate: Long?, picPath: String)

    fun setErrorResponse(errorString: String)

    fun setUI(mIUserProfileUI: IUserProfileUI)

    fun updateLocalDB(uname: String, phno: String, bdate: Long, adate: Long, picPath: String)
}
