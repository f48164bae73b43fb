package com.fenviza.inrestoc.map

import com.fenviza.inrestoc.baseriblet.Router
import com.fenviza.inrestoc.fragments.HomeScreenActivity

/**
 * The directions screen only goes home or to the outlet picker, both inherited from [Router].
 */
class MapRouter(override val mActivity: HomeScreenActivity) : Router(mActivity)
