package com.fenviza.inrestoc.feedback

import com.fenviza.inrestoc.baseriblet.Router
import com.fenviza.inrestoc.fragments.HomeScreenActivity

/**
 * The feedback screen only goes home or to the outlet picker, both inherited from [Router].
 */
class FeedbackRouter(override val mActivity: HomeScreenActivity) : Router(mActivity)
