/*
 * Holds the presenter's current login flow state and an object that belongs to that state.
 * Changing the state discards the object, so callers set the state first and the object after it.
 */
package com.fenviza.inrestoc.loginriblet;

public class LoginRouter{

    enum LOGIN_STATE {NORMAL_SIGNIN, SIGN_UP, FACEBOOK_SIGN_IN, LOGIN_COMPETE};

    private LOGIN_STATE mState;
    private Object stateObject; // State dependent object

    public void setLoginState(LOGIN_STATE state){
        mState = state;
        stateObject = null;
    }

    public LOGIN_STATE getCurrentState(){
        return mState;
    }

    public void setStateObject(Object object){
        stateObject = object;
    }

    public Object getStateObject(){
        return stateObject;
    }

}
