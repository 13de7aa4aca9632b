/*
 * Repeats a vehicle fetch on an Android Handler. Each run asks the listener to load the user's
 * vehicles and then reposts itself after the refresh rate from Settings. stopGettingCalls cancels
 * the pending run.
 */
package com.belderel.poltrack.businesslogic;

import android.content.Context;
import android.os.Handler;

import com.belderel.poltrack.intefaces.HandlerManagerListener;

public class HandlerManager {
	private Handler mHandler; 
	private Runnable mRunnable;
	private HandlerManagerListener mContext;

	public HandlerManager(Context context){
		// The context must implement HandlerManagerListener, or this cast throws
		// ClassCastException.
		mContext = (HandlerManagerListener) context;
		mHandler = new Handler();
	}

	/**
	 * Starts periodically getting vehicles for user
	 * 
	 * @param user current User instance
	 */
	public void startPeriodicallyGettingVehicles(final User user){
		// Removes any earlier loop first, so that calling start twice does not run two refresh
		// chains side by side.
		mHandler.removeCallbacks(mRunnable);
		mRunnable = new Runnable() {
			@Override 
			public void run() {
				mContext.getVehiclesFromRepository(user);
				mHandler.postDelayed(mRunnable, Settings.getVehiclesRefreshRateMilliSec()); 
			}
		};
		mHandler.post(mRunnable);
	}

	/**
	 * Stops getting vehicles
	 * 
	 */
	public void stopGettingCalls(){
		mHandler.removeCallbacks(mRunnable);
	}

}
