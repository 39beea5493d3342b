/*
 * Asks the ConnectivityManager for the active network and turns it into an int flag; a network
 * that exists but is not yet connected counts as 0.
 */
package com.welratec.vts;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtility 
{
	//0 when no network is connected, 1 when one is
	public static int getConnectivityStatus(Context context) 
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return (activeNetwork != null && activeNetwork.isConnected()) ? 1 : 0;
	}
}
