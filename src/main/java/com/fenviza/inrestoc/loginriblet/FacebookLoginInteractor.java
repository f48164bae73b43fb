/*
 * Exchanges a Facebook access token for a server login. onFacebookLogin builds a GET URL carrying
 * the token and the restaurant's unique id, then sends it through the shared request manager. A
 * response with status 1 goes to fbLoginSuccess. Any other status logs out of Facebook if a
 * session exists, clears the "connect.sid" preference and reports onFacebookLoginFailed. A request
 * error does the same cleanup but reports a network or other error.
 */
package com.fenviza.inrestoc.loginriblet;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;

import org.json.JSONObject;

public class FacebookLoginInteractor {
    private Callback mCallback;
    private String GET_FACEBOOK_LOGIN_INFO = "/client/login/facebook?";

    public FacebookLoginInteractor(Callback callback) {
        this.mCallback = callback;
    }

    public void onFacebookLogin(String accessToken) {
        String reqUrl = FenviZaConstant.serverURL + GET_FACEBOOK_LOGIN_INFO + "access_token=" + accessToken + "&restUniqueId=" + FenviZaConstant.RestaurantUniqueID;

        // Only spaces are percent-encoded; every other character in the token or id goes through
        // unchanged.
        reqUrl = reqUrl.replaceAll(" ","%20");
        FenviZaJsonObjectRequest jsonObjReq = new FenviZaJsonObjectRequest(
                Request.Method.GET,
                reqUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        FenviZaJSONParser.FacebookData facebookData = FenviZaJSONParser.parseFacebookData(response.toString());
                        // Only status 1 counts as success; any other value is treated as a failed
                        // login.
                        if(facebookData.status == 1) {
                            mCallback.fbLoginSuccess(facebookData);
                        } else {
                            if(AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut();
                            }
                            FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);
                            mCallback.onFacebookLoginFailed();
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The Facebook logout happens before the context check, so it runs even
                        // when the error is otherwise dropped.
                        if (AccessToken.getCurrentAccessToken() != null)
                            LoginManager.getInstance().logOut();
                        if(mCallback.getContext()==null)
                            return;
                        if (error.getCause() != null && error.getCause().getMessage()
                            != null && error.getCause().getMessage().contains("failed to connect")) {
                                mCallback.networkError();
                        } else {
                                mCallback.otherError();
                        }
                        // Reached only when the context is still present, so an error after the
                        // context is gone leaves "connect.sid" in place.
                        FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);
                    }
                }
            );
        FenviZaNetworkReqManager.getInstance(mCallback.getContext()).sendRequest(jsonObjReq);
    }

    interface Callback extends BaseCallback{
        void fbLoginSuccess(FenviZaJSONParser.FacebookData facebookData);
        void onFacebookLoginFailed();
    }
}
