package com.calrovia.nangepaov;

import android.content.DialogInterface;

class QuitConfirmListener implements DialogInterface.OnClickListener {

	final MainActivity ma;

	QuitConfirmListener(MainActivity ma){
		this.ma=ma;
	}

    @Override
    public void onClick(DialogInterface arg0, int arg1) 
    {
    	// Dismissing first removes the dialog before stopAndQuit may exit the process.
    	arg0.dismiss();
    	ma.stopAndQuit();
    }
}
