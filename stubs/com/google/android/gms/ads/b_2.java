// Stand-in for the ad SDK's ad request, which no registry here serves: it holds the test devices
// named by its builder, d_2.
package com.google.android.gms.ads;

import java.util.List;

public class b_2 {
	/** The emulator's test-device id. */
	public static final String a = "EMULATOR";

	final List<String> testDevices;

	b_2(List<String> testDevices) {
		this.testDevices = testDevices;
	}
}
