// Stand-in for the ad SDK's banner view, which no registry here serves. There is no ad network: a
// loaded banner shows as a plain grey strip, and a destroyed one is blank.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Loads a banner for the request. */
	public void a(b_2 request) {
		setBackgroundColor(Color.LTGRAY);
	}

	/** Destroys the banner. */
	public void a() {
		setBackground(null);
	}

	/** Pauses the banner; with no network there is nothing to pause. */
	public void b() {
	}

	/** Resumes the banner; with no network there is nothing to resume. */
	public void c() {
	}
}
