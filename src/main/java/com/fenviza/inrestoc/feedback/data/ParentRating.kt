package com.fenviza.inrestoc.feedback.data

import java.util.ArrayList

class ParentRating {
    lateinit var mParentRatingKey: String
    lateinit var mParentRatingName: String
    var mChildRatingList: ArrayList<ChildRating> = ArrayList()
    /**
     * Stays -1 until the property or the setter writes it. The child list starts
     * empty.
     */
    var mParentRating = -1

    fun setParentRating(rating: Int) {
        mParentRating = rating
    }
}
