/*
 * Drives an animated expandable list of feedback ratings in which each group row is a parent
 * rating and each child row is a sub-rating, and every row holds a five-cell FeedbackChildAdapter
 * grid. The ParentRating list arrives through setData. The view builders copy each stored rating
 * into its row's grid and attach a click listener. A click stores the new 1-to-5 rating on the
 * model, passes the model to the FeedbackInteractor and refreshes the list, and a parent click
 * also expands or collapses that group's children against a stored threshold.
 */
package com.fenviza.inrestoc.feedback.adapter

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.common.AnimatedExpandableListView
import com.fenviza.inrestoc.feedback.FeedbackInteractor
import com.fenviza.inrestoc.feedback.data.ChildRating
import com.fenviza.inrestoc.feedback.data.ParentRating
import com.fenviza.inrestoc.util.Utils

class FeedbackParentAdapter(private val mActivity: FragmentActivity, private val mListView: AnimatedExpandableListView, private val mInteractor: FeedbackInteractor) : AnimatedExpandableListView.AnimatedExpandableListAdapter() {
    private val mInflater: LayoutInflater
    private val mContext: Context
    /**
     * Starts as an empty list, so the group count is zero until setData is called.
     */
    private var mData: List<ParentRating>? = null

    init {
        mData = ArrayList()
        mContext = mActivity
        mInflater = LayoutInflater.from(mContext)
    }

    /**
     * The grid is updated first, then the model rating is set to the zero-based cell index plus
     * one, and only after that is the ChildRating passed to the interactor, so the interactor
     * receives the new value.
     */
    private fun updateChildAdapterView(groupPosition: Int, childPosition: Int, selectedPosition: Int, adapter: FeedbackChildAdapter?, view: View) {
        Utils.hideKeyPad(mActivity, view)
        if (adapter != null)
            adapter.setSelectedIndex(selectedPosition)
        (mData!![groupPosition].mChildRatingList.get(childPosition) as ChildRating).setChildRating(selectedPosition + 1)
        mInteractor.updateChildFeedback(mData!![groupPosition].mChildRatingList.get(childPosition) as ChildRating)
        notifyDataSetChanged()
    }

    private fun updateParentAdapterView(groupPosition: Int, selectedPosition: Int, adapter: FeedbackChildAdapter?, view: View) {
        Utils.hideKeyPad(mActivity, view)
        if (adapter != null)
            adapter.setSelectedIndex(selectedPosition)
        mData!![groupPosition].setParentRating(selectedPosition + 1)
        mInteractor.updateParentFeedback(mData!![groupPosition])

        // Ratings up to the stored "fbexp" threshold open the detailed child ratings
        if (FenviZaApplication.getInstance().getSharedPreferenceInt("fbexp") >= selectedPosition + 1) {
            // Expansion is requested only for a collapsed group, and collapse only for an expanded
            // one.
            if (!mListView.isGroupExpanded(groupPosition))
                mListView.expandGroupWithAnimation(groupPosition)
        } else if (mListView.isGroupExpanded(groupPosition)) {
            mListView.collapseGroupWithAnimation(groupPosition)
        }
        notifyDataSetChanged()
    }

    override fun getGroup(groupPosition: Int): ParentRating {
        return mData!![groupPosition]
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        var _finalConvertView = convertView
        val mViewHolder: ViewHolder

        if (_finalConvertView == null) {
            mViewHolder = ViewHolder()
            _finalConvertView = mInflater.inflate(R.layout.rating_parent_item, parent, false)
            mViewHolder.mRatingTitle = _finalConvertView!!.findViewById<View>(R.id.rating_title) as TextView
            mViewHolder.mRatingGridView = _finalConvertView.findViewById<View>(R.id.rating_grid) as GridView
            // Each inflated group row gets its own grid adapter, which is kept in the holder and
            // reused when the row is recycled; the 0 selects the parent cell layout.
            mViewHolder.mRatingGridAdapter = FeedbackChildAdapter(mContext, 0)
            _finalConvertView.tag = mViewHolder
        } else
            mViewHolder = convertView!!.tag as ViewHolder
        // Everything below is rebound on each call because a recycled row may have shown another
        // group.
        mViewHolder.mRatingTitle!!.text = mData!![groupPosition].mParentRatingName
        mViewHolder.mRatingGridView.setDrawingCacheEnabled(true)
        mViewHolder.mRatingGridView.setScrollingCacheEnabled(false)
        mViewHolder.mRatingGridView.setAnimationCacheEnabled(false)
        if (Build.VERSION.SDK_INT >= 21)
            mViewHolder.mRatingGridView.isNestedScrollingEnabled = false
        mViewHolder.mRatingGridView.numColumns = 5
        mViewHolder.mRatingGridView.setAdapter(mViewHolder.mRatingGridAdapter)
        if (mData!![groupPosition].mParentRating != -1 || mData!![groupPosition].mParentRating != 0)
            // The stored 1-to-5 rating maps to cell index rating minus one, so a rating of 3
            // selects cell 2; a stored 0 gives -1, which the grid shows as no selection.
            mViewHolder.mRatingGridAdapter!!.setSelectedIndex(mData!![groupPosition].mParentRating - 1)
        // The listener is replaced on each bind so that it captures the current groupPosition
        // rather than the position from the row's earlier use.
        mViewHolder.mRatingGridView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Tapping the cell that is already selected does nothing, so the interactor is not
                // called again for an unchanged rating.
                if (mViewHolder.mRatingGridAdapter!!.getSelectedIndex() != position)
                    updateParentAdapterView(groupPosition, position, mViewHolder.mRatingGridAdapter, mViewHolder.mRatingGridView)
            }
        })
        notifyGroupExpanded(groupPosition)
        return _finalConvertView
    }

    override fun getGroupCount(): Int {
        return mData!!.size
    }

    /**
     * Group and child ids are their positions, as getGroupId and getChildId return them.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getChild(groupPosition: Int, childPosition: Int): ChildRating {
        // This accessor and the other child paths cast each element of mChildRatingList to
        // ChildRating, so the list must hold only ChildRating objects.
        return mData!![groupPosition].mChildRatingList.get(childPosition) as ChildRating
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getRealChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        var _finalConvertView = convertView
        val mViewHolder: ViewHolder
        if (_finalConvertView == null) {
            mViewHolder = ViewHolder()
            _finalConvertView = mInflater.inflate(R.layout.rating_child_item, parent, false)
            mViewHolder.mRatingTitle = _finalConvertView!!.findViewById<View>(R.id.rating_title) as TextView
            mViewHolder.mRatingGridView = _finalConvertView.findViewById<View>(R.id.rating_grid) as GridView
            // The 1 selects the child cell layout in FeedbackChildAdapter.
            mViewHolder.mRatingGridAdapter = FeedbackChildAdapter(mContext, 1)
            _finalConvertView.tag = mViewHolder
        } else
            mViewHolder = convertView!!.tag as ViewHolder
        mViewHolder.mRatingTitle!!.text = (mData!![groupPosition].mChildRatingList.get(childPosition) as ChildRating).mChildRatingName
        mViewHolder.mRatingGridView.setDrawingCacheEnabled(true)
        mViewHolder.mRatingGridView.setScrollingCacheEnabled(false)
        mViewHolder.mRatingGridView.setAnimationCacheEnabled(false)
        if (Build.VERSION.SDK_INT >= 21)
            mViewHolder.mRatingGridView.isNestedScrollingEnabled = false
        mViewHolder.mRatingGridView.numColumns = 5
        mViewHolder.mRatingGridView.setAdapter(mViewHolder.mRatingGridAdapter)
        if ((mData!![groupPosition].mChildRatingList.get(childPosition) as ChildRating).mChildRating != -1 || (mData!![groupPosition].mChildRatingList.get(childPosition) as ChildRating).mChildRating != 0)
            mViewHolder.mRatingGridAdapter!!.setSelectedIndex((mData!![groupPosition].mChildRatingList.get(childPosition) as ChildRating).mChildRating - 1)
        mViewHolder.mRatingGridView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // As with groups, only a change of cell updates the rating, and the listener
                // captures this row's group and child positions.
                if (mViewHolder.mRatingGridAdapter!!.getSelectedIndex() != position)
                    updateChildAdapterView(groupPosition, childPosition, position, mViewHolder.mRatingGridAdapter, mViewHolder.mRatingGridView)
            }
        })
        notifyGroupExpanded(groupPosition)
        return _finalConvertView
    }

    override fun getRealChildrenCount(groupPosition: Int): Int {
        return mData!![groupPosition].mChildRatingList.size
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        // Child rows cannot be selected as list items; ratings change only through the cell clicks
        // that each row's grid handles.
        return false
    }

    fun setData(data: List<ParentRating>) {
        // Replaces the list reference outright and redraws all rows from it.
        mData = data
        notifyDataSetChanged()
    }

    private class ViewHolder {
        lateinit var mRatingGridAdapter: FeedbackChildAdapter
        lateinit var mRatingGridView: GridView
        lateinit var mRatingTitle: TextView
    }
}
