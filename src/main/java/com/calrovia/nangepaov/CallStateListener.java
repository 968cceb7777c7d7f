/*
 * Pauses music when the phone's call state changes. Each of the idle, off-hook and ringing states
 * runs the same check, and pauses only while the service's started flag is set and playback is not
 * already paused. pausePlayback itself acts only from the Playing state.
 */
package com.calrovia.nangepaov;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CallStateListener extends PhoneStateListener{
	Context context;

	public CallStateListener(Context context) {
		this.context=context;
		Log.i("CallRecorder","PhoneListener constructor");
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {

		switch (state){
		case TelephonyManager.CALL_STATE_IDLE:
			if(MyMusicService.isPreferenceSet(context) && MyMusicService.playbackState!=PlaybackState.Paused){
				MyMusicService.pausePlayback();
			}
			break; 
		case TelephonyManager.CALL_STATE_OFFHOOK:
			if(MyMusicService.isPreferenceSet(context) && MyMusicService.playbackState!=PlaybackState.Paused){
				MyMusicService.pausePlayback();
			}
			break; 
		case TelephonyManager.CALL_STATE_RINGING:
			if(MyMusicService.isPreferenceSet(context) && MyMusicService.playbackState!=PlaybackState.Paused){
				MyMusicService.pausePlayback();
			}
			break; 
		}  
	}
}
