package com.calrovia.nangepaov;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class RateUsListener implements DialogInterface.OnClickListener {

	final MainActivity ma;

	RateUsListener(MainActivity ma){
		this.ma=ma;
	}

    @Override
    public void onClick(DialogInterface dialog, int which) 
    {
    	// Opens this app's store page; if no store app can handle the link, the tap does nothing.
    	try{
    		ma.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ma.getPackageName())));
    	}
    	catch(ActivityNotFoundException anf){
    	}
    }
}
