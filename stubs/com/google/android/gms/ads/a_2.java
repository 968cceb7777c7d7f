// Stand-in for the ad SDK's ad listener, which no registry here serves: only the member this app
// calls. c() is called when a shown interstitial closes.
package com.google.android.gms.ads;

public abstract class a_2 {
	public void c() {
	}
}
