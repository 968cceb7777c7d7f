/*
 * Ad listener that finishes the activity and ends the whole process once the interstitial shown on
 * quit is closed.
 */
package com.calrovia.nangepaov;

import com.google.android.gms.ads.AdListener;

class InterstitialCloseListener extends AdListener
{
	final MainActivity ma;
	
	InterstitialCloseListener(MainActivity ma){
		this.ma=ma;
	}
        @Override
        public void onAdClosed() {
                ma.finish();
            	System.exit(0);  
        }
}
