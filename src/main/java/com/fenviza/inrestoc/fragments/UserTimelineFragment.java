/*
 * Shows the user timeline: onCreateView inflates the layout and sets the action-bar title, and
 * onActivityCreated collapses the app bar, obtains the controller through
 * UserTimelineController.getInstance and wraps the inflated view in a UserTimelineBaseUI. It then
 * starts the controller and registers the UI as its data-change observer. onDestroyView removes
 * that observer and calls the controller's onDestroy, mirroring this setup.
 */
package com.fenviza.inrestoc.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.usertimeline.controller.IUserTimelineController;
import com.fenviza.inrestoc.usertimeline.controller.UserTimelineController;
import com.fenviza.inrestoc.usertimeline.view.UserTimelineBaseUI;

public class UserTimelineFragment extends Fragment {

    private IUserTimelineController mIUserTimelineController;
    private UserTimelineBaseUI mIUserTimelineUI;
    private View rootView;

    public static UserTimelineFragment newInstance() {
        return new UserTimelineFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appbar);
        appBarLayout.setExpanded(false);
        // The cast needs the host activity to be a HomeScreenActivity, or it throws
        // ClassCastException.
        mIUserTimelineController = UserTimelineController
                .getInstance((HomeScreenActivity) getActivity());
        // rootView is assigned in onCreateView, which runs before onActivityCreated, so the UI
        // receives the inflated view rather than null.
        mIUserTimelineUI = new UserTimelineBaseUI(mIUserTimelineController, rootView);
        mIUserTimelineController.onCreate();
        // The UI is registered only after the controller's onCreate. Each registration is paired
        // with removeObserver in onDestroyView.
        mIUserTimelineController.addDataChangeObserver(mIUserTimelineUI);
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_timeline, container, false);
        ((HomeScreenActivity) getActivity()).getSupportActionBar()
                .setTitle(getActivity().getString(R.string.timeline));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters this view's UI before the controller's onDestroy is called, undoing the
        // registration made in onActivityCreated.
        mIUserTimelineController.removeObserver(mIUserTimelineUI);
        mIUserTimelineController.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
