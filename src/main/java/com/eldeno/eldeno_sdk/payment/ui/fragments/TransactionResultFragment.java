package com.eldeno.eldeno_sdk.payment.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.eldeno.eldeno_sdk.R;
import com.eldeno.eldeno_sdk.utils.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TransactionResultFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TransactionResultFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_DATA = "data";
    private static final String ARG_BUTTON_COLOR = "buttonColor";
    private static final String ARG_LOGO = "logo";

    private String data;
    private String logoFile;
    String resultMessage;
    String buttonColor;

    private OnFragmentInteractionListener mListener;
    String responseCode;
    String transactionId;
    String ptToken;
    String ptTokenCustomerPassword;
    String ptTokenCustomerEmail;
    JSONObject resultJson;

    public TransactionResultFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param data received data from payment screen.
     * @param buttonColor hex color for buttons.
     * @param logo store logo file.
     * @return A new instance of fragment TransactionResultFragment.
     */
    public static TransactionResultFragment newInstance(String data, String buttonColor, String logo) {
        TransactionResultFragment fragment = new TransactionResultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DATA, data);
        args.putString(ARG_BUTTON_COLOR, buttonColor);
        args.putString(ARG_LOGO, logo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other host makes attaching fail with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment is built through newInstance; otherwise data,
        // color and logo stay null.
        if (getArguments() != null) {
            data = getArguments().getString(ARG_DATA);
            buttonColor = getArguments().getString(ARG_BUTTON_COLOR);
            logoFile = getArguments().getString(ARG_LOGO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_transaction_result, container, false);
        TextView txtViewResult = view.findViewById(R.id.txtViewResult);
        final Button btnContinue = view.findViewById(R.id.btnContinue);
        try {
            // An unparsable or missing color is ignored, leaving the layout's default button
            // background.
            btnContinue.setBackgroundColor(Color.parseColor(buttonColor));
        } catch (Exception e) {
        }

        try {
            // convert data and assign it to JSON obj
            resultJson = new JSONObject(data != null ? data : "{}");
        } catch (JSONException e) {
            e.printStackTrace();
            resultJson = new JSONObject();
        }
        // get data from json
        resultMessage = JsonParser.getString(resultJson,"result");
        // Token fields are filled only when the result carries pt_token; otherwise they stay null
        // and are passed on as null on success.
        if (resultJson.has("pt_token")) {
            ptToken = JsonParser.getString(resultJson, "pt_token");
            ptTokenCustomerPassword = JsonParser.getString(resultJson, "pt_token_customer_password");
            ptTokenCustomerEmail = JsonParser.getString(resultJson, "pt_token_customer_email");
        }
        transactionId = JsonParser.getString(resultJson,"transaction_id");
        responseCode = JsonParser.getString(resultJson,"response_code");

        // convert logo file from string to bitmap and show it
        byte[] imageBytes = Base64.decode(logoFile.getBytes(), Base64.DEFAULT);
        // The logo string holds Base64-encoded image bytes; if they don't decode to an image, the
        // bitmap is null and no logo is shown.
        Bitmap decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        ImageView img_view = view.findViewById(R.id.imageViewStoreLogo);
        img_view.setImageBitmap(decodedImage);
        ImageView resultImg = view.findViewById(R.id.imageViewResult);
        TextView txtViewMark = view.findViewById(R.id.txtViewResultTitle);
        TextView txtViewTrans = view.findViewById(R.id.txtViewTrans);

        // show result of response
        if("100".equals(responseCode)){ // payment succeed
            // Only response code "100" counts as success; any other code shows the failure view
            // with the returned result message and hides the transaction id.
            resultImg.setImageResource(R.drawable.accept);
            txtViewMark.setText(getResources().getString(R.string.trans_success));
            txtViewResult.setText(getResources().getString(R.string.complete_transaction));
            txtViewTrans.setVisibility(View.VISIBLE);
            txtViewTrans.setText(getResources().getString(R.string.ur_trans_id) + " " + transactionId);
        }else{ // payment failed
            resultImg.setImageResource(R.drawable.reject);
            txtViewMark.setText(getResources().getString(R.string.trans_fail));
            txtViewResult.setText(resultMessage);
            // INVISIBLE rather than GONE keeps the line's space, so the layout doesn't shift
            // between outcomes.
            txtViewTrans.setVisibility(View.INVISIBLE);
            btnContinue.setText(getResources().getString(R.string.lbl_continue));
        }

        // get data
        final String apiKey = JsonParser.getString(resultJson, "apikey");
        final String cardHolderName = JsonParser.getString(resultJson, "cc_holder_name");
        final String result = "You have successfully paid " + JsonParser.getString(resultJson, "currency") + " " +JsonParser.getString(resultJson, "amount") + " to " + JsonParser.getString(resultJson, "store_name");

        // set on click listener on continue button
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Success forwards the code, transaction id and token details; failure sends five
                // empty strings instead of the code or id.
                if("100".equals(responseCode)){ // payment success
                    mListener.onFragmentInteraction(responseCode,transactionId,ptToken, ptTokenCustomerPassword, ptTokenCustomerEmail);
                }else{ // payment failed
                    mListener.onFragmentInteraction("","","","","");
                }
            }
        });

        return view;
    }



    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment keeps no reference to the host after leaving it.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Arguments arrive in this order; on failure all five are empty strings.
         */
        void onFragmentInteraction(String responseCode, String transactionId, String PtToken, String PtTokenPass, String PtTokenEmail);
    }
}
