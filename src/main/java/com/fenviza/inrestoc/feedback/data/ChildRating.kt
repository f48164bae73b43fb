package com.fenviza.inrestoc.feedback.data

class ChildRating {
    lateinit var mChildRatingKey: String
    lateinit var mChildRatingName: String
    lateinit var mParentRatingKey: String
    /**
     * Stays -1 until either setter runs; both setters write this same field.
     */
    private var mChildRating = -1

    fun getMChildRating(): Int {
        return mChildRating
    }

    public fun setChildRating(rating: Int) {
        mChildRating = rating
    }

    fun setMChildRating(mChildRating: Int) {
        this.mChildRating = mChildRating
    }
}
