/*
 * Handler for the quit dialog's No button: cancels the dialog, then calls the activity's
 * onQuitCancelled hook, which does nothing.
 */
package com.calrovia.nangepaov;

import android.content.DialogInterface;

class QuitCancelListener implements DialogInterface.OnClickListener
	{
		final MainActivity ma;

		QuitCancelListener(MainActivity ma){
			this.ma=ma;
		}

        @Override
        public void onClick(DialogInterface dialogInterface, int which)
        {
             dialogInterface.cancel();
             ma.onQuitCancelled();
        }
	}
