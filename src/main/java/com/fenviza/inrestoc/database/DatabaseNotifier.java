/*
 * Process-wide Handler singleton that passes messages with what code 100 to the registered
 * home-screen observer. The observer sits in a static field: registering replaces it,
 * unregistering clears it, and a message arriving with no observer is ignored.
 */
package com.fenviza.inrestoc.database;

import android.os.Handler;
import android.os.Message;

import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.IHomeScreenObserver;

public class DatabaseNotifier extends Handler{

	private static IHomeScreenObserver mHomeScreenObserver;
	private static DatabaseNotifier notifier;

	public static DatabaseNotifier getInstance(){
		if(notifier == null){
			// The no-argument Handler binds to the Looper of the thread that first calls
			// getInstance.
			notifier = new DatabaseNotifier();
		}
		return notifier;
	}


	@Override
	public void handleMessage(Message msg){
		if(msg.what == 100){
			notifyB2CObserver(msg);
		}
		super.handleMessage(msg);
	}
	
	public void notifyB2CObserver(Message msg){
		if(mHomeScreenObserver != null)
			((IHomeScreenObserver)mHomeScreenObserver).notifyGetB2CDataFromServer();
	}
	
	
	public void registerHomeScreen(HomeScreenActivity homeScreenActivity){
		mHomeScreenObserver = homeScreenActivity;
	}
	
	
	public void unRegisterHomeScreen(){
		mHomeScreenObserver = null;
	}
	
}
