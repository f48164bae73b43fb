package com.fenviza.inrestoc.feedback.data

class ChildRating {
    lateinit var mChildRatingKey: String
    lateinit var mChildRatingName: String
    lateinit var mParentRatingKey: String
    /**
     * Stays -1 until the property or the setter writes it.
     */
    var mChildRating = -1

    public fun setChildRating(rating: Int) {
        mChildRating = rating
    }

}
