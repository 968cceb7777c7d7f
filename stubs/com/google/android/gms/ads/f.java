// Stand-in for the ad SDK's interstitial, which no registry here serves. There is no ad network:
// a load request makes it ready at once, and a shown ad closes at once, calling its listener's c().
package com.google.android.gms.ads;

import android.content.Context;

public class f {
	private a_2 listener;
	private boolean loaded;

	public f(Context context) {
	}

	/** Sets the ad unit id, which with no ad network is not used. */
	public void a(String adUnitId) {
	}

	/** Loads an ad for the request. */
	public void a(b_2 request) {
		loaded = true;
	}

	/** Sets the listener told when the shown ad closes. */
	public void a(a_2 listener) {
		this.listener = listener;
	}

	/** Whether an ad is loaded and can be shown. */
	public boolean a() {
		return loaded;
	}

	/** Shows the loaded ad, which closes at once. */
	public void b() {
		if (!loaded) {
			return;
		}
		loaded = false;
		if (listener != null) {
			listener.c();
		}
	}
}
