/*
 * Backs a fixed five-cell row of smiley rating images, shown by a GridView, for either a parent or
 * a child rating row. The theme's selected and unselected drawable lists are fetched once at
 * construction. Each getView call picks from those lists by comparing the cell position with the
 * stored selected index. The owning adapter reads and changes that index through getSelectedIndex
 * and setSelectedIndex, and changing it redraws every cell.
 */
package com.fenviza.inrestoc.feedback.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.common.ThemeUtils

class FeedbackChildAdapter(private val mContext: Context, private val mView: Int) : BaseAdapter() {
    private val mInflater: LayoutInflater
    /**
     * Zero-based index of the chosen cell; -1 means nothing is chosen, so every cell shows its
     * unselected drawable.
     */
    private var mSelectedPosition = -1
    /**
     * Both lists are indexed by cell position in getView, so each needs at least five entries to
     * match getCount.
     */
    private var mSelectedDrawables = ArrayList<Int>()
    private var mUnselectedDrawables = ArrayList<Int>()

    init {
        mInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val smileyDrawables = ThemeUtils.getSmileyDrawables()
        mSelectedDrawables = smileyDrawables.getmSelectedDrawables()
        mUnselectedDrawables = smileyDrawables.getmUnSelectedDrawables()

    }

    fun getSelectedIndex(): Int {
        return mSelectedPosition
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var _finalConvertView = convertView
        var mViewHolder: ViewHolder?

        if (_finalConvertView == null) {
            // mView 0 is the parent rating row, anything else a child rating row
            if (mView == 0)
                _finalConvertView = mInflater.inflate(R.layout.rating_grid_item_parent, null)
            else
                _finalConvertView = mInflater.inflate(R.layout.rating_grid_item_child, null)

            mViewHolder = ViewHolder()
            mViewHolder.mRatingItem = _finalConvertView!!.findViewById<View>(R.id.rating_grid_item) as ImageView
            mViewHolder.mRatingItemSelected = _finalConvertView.findViewById<View>(R.id.rating_grid_item_selected) as ImageView

            _finalConvertView.tag = mViewHolder
        } else
            mViewHolder = _finalConvertView!!.tag as ViewHolder
        // Example with the selected index at 2: cells 0 and 1 show their selected drawables in the
        // plain image, cell 2 hides the plain image and shows its selected drawable in the
        // highlighted layout, and cells 3 and 4 fall through to the unselected drawables.
        if (mSelectedPosition != -1 && position <= mSelectedPosition) {
            if (position == mSelectedPosition) {
                mViewHolder.mRatingItem.visibility = View.GONE
                // The highlighted image sits inside a RelativeLayout, and the code toggles the
                // visibility of that container rather than of the image itself.
                val parent = mViewHolder.mRatingItemSelected.parent as RelativeLayout
                parent.visibility = View.VISIBLE
                mViewHolder.mRatingItemSelected!!.setImageResource(mSelectedDrawables.get(position))
            } else {
                mViewHolder.mRatingItem.visibility = View.VISIBLE
                val parent = mViewHolder.mRatingItemSelected.parent as RelativeLayout
                parent.visibility = View.GONE
                mViewHolder.mRatingItem!!.setImageResource(mSelectedDrawables.get(position))
            }
        } else {
            mViewHolder.mRatingItem.visibility = View.VISIBLE
            val parent = mViewHolder.mRatingItemSelected.parent as RelativeLayout
            parent.visibility = View.GONE
            mViewHolder.mRatingItem!!.setImageResource(mUnselectedDrawables.get(position))
        }
        return _finalConvertView
    }

    fun setSelectedIndex(pos: Int) {
        // The redraw lets cells before, at and after the new index switch to their matching
        // drawables.
        mSelectedPosition = pos
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        // The scale always has five cells, whatever the length of the drawable lists.
        return 5
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    class ViewHolder {
        lateinit var mRatingItem: ImageView
        lateinit var mRatingItemSelected: ImageView
    }
}
