/*
 * Reports whether an active network is connected, through a context that setContext must store
 * first; with no context, no connectivity service or no active network it answers false.
 */
package com.normelor.dev.pro;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class NetworkUtil {
	private static volatile Context context;

	static void setContext(Context appContext) {
		context = appContext;
	}

	static boolean isNetworkAvailable() {
		Context c = context;
		if (c == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}
}
