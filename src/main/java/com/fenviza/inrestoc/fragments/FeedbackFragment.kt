/*
 * Hosts the feedback screen inside HomeScreenActivity by handing lifecycle callbacks to a
 * FeedbackInteractor that is built when the fragment attaches. The interactor is created in
 * onAttach and then used by onCreate, onViewCreated and setSpinnerSelection, so each of those
 * depends on attachment having happened first. The fragment itself only sets the action bar title,
 * inflates the layout and collapses the app bar.
 */
package com.fenviza.inrestoc.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.material.appbar.AppBarLayout
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.feedback.FeedbackBuilder
import com.fenviza.inrestoc.feedback.FeedbackInteractor

import kotlin.jvm.JvmStatic

class FeedbackFragment : Fragment() {

    private lateinit var mInteractor: FeedbackInteractor

    /**
     * Builds the interactor from the host activity and hands that activity to it. The casts assume
     * the host is a HomeScreenActivity, and this must run before any other method reads the
     * lateinit field.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val builder = FeedbackBuilder()
        val team = builder.build(activity as HomeScreenActivity)
        mInteractor = team.interactor as FeedbackInteractor
        mInteractor.onAttach(activity as HomeScreenActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mInteractor.onCreate(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val actionBar = (activity as HomeScreenActivity).supportActionBar
        actionBar?.title = activity?.getString(R.string.feedback)
        return inflater.inflate(R.layout.fragment_feedback, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState : Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mInteractor.onViewCreated(view)
        // Collapses the activity's shared app bar and asks the activity to rebuild its options
        // menu for this screen.
        val am: AppBarLayout = (activity?.findViewById(R.id.appbar)as AppBarLayout)
        am.setExpanded(false)
        activity?.supportInvalidateOptionsMenu()
    }

    fun setSpinnerSelection(){
        mInteractor.setSpinnerSelection()
    }
    fun updateB2CList(){
        mInteractor.setSpinnerSelection()
    }

    companion object {
        @JvmStatic
        fun newInstance() = FeedbackFragment()
    }


}
