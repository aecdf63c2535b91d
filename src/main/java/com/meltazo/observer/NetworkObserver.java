/*
 * Callback contract for network state changes, giving Wi-Fi availability and two NetworkInfo
 * snapshots.
 */
package com.meltazo.observer;

import android.net.NetworkInfo;

public abstract class NetworkObserver {

	/**
	 * network state changed
	 */
	public abstract void onNetworkStateChanged(boolean wifiAvailable,
			NetworkInfo networkInfo, NetworkInfo otherNetworkInfo);
}
