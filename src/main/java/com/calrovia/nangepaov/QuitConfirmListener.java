/*
 * Handler for the quit dialog's Yes button: dismisses the dialog, then runs the activity's
 * stopAndQuit shutdown.
 */
package com.calrovia.nangepaov;

import android.content.DialogInterface;

class QuitConfirmListener implements DialogInterface.OnClickListener {

	final MainActivity ma;

	QuitConfirmListener(MainActivity ma){
		this.ma=ma;
	}

    @Override
    public void onClick(DialogInterface dialog, int which) 
    {
    	dialog.dismiss();
    	ma.stopAndQuit();
    }
}
