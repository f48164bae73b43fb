package com.eldeno.eldeno_sdk.payment.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.eldeno.eldeno_sdk.R;
import com.eldeno.eldeno_sdk.payment.process.DialogTitleListener;

/**
 * Dialog fragment showing a progress indicator with a title.
 */
public class ProgressFragment extends DialogFragment implements DialogTitleListener {
    private static final String TITLE = "title";
    private TextView tvTitle;
    private String title = null;


    public ProgressFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * Create bundle with the given parameters and set it to this fragment.
     *
     * @return A new instance of fragment ProgressFragment.
     */
    public static ProgressFragment newInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        ProgressFragment f = new ProgressFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get arguments
        Bundle args = getArguments();
        // onCreate runs before onCreateView, so the title from the arguments is in place when the
        // view applies it.
        title = args.getString(TITLE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must be requested before the dialog gets its content view. The returned view is attached
        // only after onCreateView returns, and a later request throws.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.progress_dialog, null);

        tvTitle = view.findViewById(R.id.title);
        setTitle(title);

        return view;
    }


    /**
     * Only usable once onCreateView has bound tvTitle; before that the field is null.
     */
    @Override
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public interface ProgressListener {
        boolean isShowing();
        void showProgressBar(String dialogTitle);
        void hideProgressBar();
    }
}
