package com.calrovia.nangepaov;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallReceiver extends BroadcastReceiver {

	static CallStateListener registeredListener;

	@Override
	public void onReceive(Context context, Intent intent) {

		intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL);
		// Each broadcast registers a new listener with the telephony service, and it keeps getting
		// call-state changes after onReceive returns, until the next broadcast drops it.
		CallStateListener listener = new CallStateListener(context);
		TelephonyManager tm =
			    (TelephonyManager)
			        context.getSystemService(Context.TELEPHONY_SERVICE);
		if(registeredListener!=null){
			tm.listen(registeredListener, PhoneStateListener.LISTEN_NONE);
		}
		registeredListener=listener;
		tm.listen(listener,
			    PhoneStateListener.LISTEN_CALL_STATE);
	}
}
