package com.fenviza.inrestoc.feedback.data

import java.util.ArrayList

class ParentRating {
    lateinit var mParentRatingKey: String
    lateinit var mParentRatingName: String
    var mChildRatingList: ArrayList<ChildRating> = ArrayList()
    /**
     * Stays -1 until either setter runs; both setters write this same field. The child list starts
     * empty.
     */
    private var mParentRating = -1

    fun getMParentRating(): Int {
        return mParentRating
    }

    fun setMParentRating(mParentRating: Int) {
        this.mParentRating = mParentRating
    }

    fun setParentRating(rating: Int) {
        mParentRating = rating
    }
}
