// Stand-in for the ad SDK's request builder, which no registry here serves: b(String) names a test
// device, which with no ad network changes nothing, and a() builds the request.
package com.google.android.gms.ads;

public class d_2 {

	public d_2 b(String testDevice) {
		return this;
	}

	public b_2 a() {
		return new b_2();
	}
}
