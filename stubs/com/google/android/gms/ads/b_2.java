// Stand-in for the ad SDK's ad request, which no registry here serves; its builder is d_2.
package com.google.android.gms.ads;

public class b_2 {
	/** The emulator's test-device id. */
	public static final String a = "EMULATOR";
}
