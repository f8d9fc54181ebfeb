/*
 * A network callback that reacts only to a network becoming available: if the DataSender it wraps
 * has pending data, it asks that sender to schedule a send. scheduleSend still checks every other
 * condition itself.
 */
package com.crittercism.internal;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

public final class DataSenderNetworkCallback extends ConnectivityManager.NetworkCallback {

	// no real callbacks here (the only "real job" is to make scheduleSend issue a new DataSender send job)

	final DataSender sender;

	public DataSenderNetworkCallback(DataSender sender) {
		this.sender = sender;
	}

	@Override
	public final void onAvailable(Network network) {
		// Checked here to skip the synchronized scheduleSend call when there is nothing to send.
		if (sender.hasPendingData) {
			sender.scheduleSend();
		}
	}

	@Override
	public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
	}

	@Override
	public final void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
	}

	@Override
	public final void onLosing(Network network, int maxMsToLive) {
		CrittercismLog.warn("onLosing: " + network);
	}

	@Override
	public final void onLost(Network network) {
	}
}
