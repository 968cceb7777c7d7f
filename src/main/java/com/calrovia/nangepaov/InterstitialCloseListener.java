package com.calrovia.nangepaov;

import com.google.android.gms.ads.a_2;

class InterstitialCloseListener extends a_2
{
	final MainActivity ma;
	
	InterstitialCloseListener(MainActivity ma){
		this.ma=ma;
	}
        @Override
        public void c() {
                ma.finish();
            	System.exit(0);  
        }
}
