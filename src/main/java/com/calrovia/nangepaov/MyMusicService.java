/*
 * Foreground service that plays one bundled audio asset through a single MediaPlayer. A PLAY start
 * command builds the player and prepares it asynchronously, and onPrepared then starts sound. The
 * static playbackState gates whether startPlayback and pausePlayback act. The player, state and
 * instance are static so the activity, call listener and progress loop reach them directly. A
 * shared-preference flag records that the service was started until onDestroy or a confirmed quit
 * clears it.
 */
package com.calrovia.nangepaov;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.io.IOException;

public class MyMusicService extends Service implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener{

	NotificationManager notificationManager;
	final int foregroundId=1;
	
	/**
	 * Set in onCreate; getInstance returns null until the system has created the service.
	 */
	private static MyMusicService instance = null;
	public static MediaPlayer mediaPlayer = null;
	private int seekPosition;
	
	public static boolean isComplete;
	public static PlaybackState playbackState = PlaybackState.Retrieving;
	Notification notification=null;	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Also reached after an unhandled error, since onError returns false.
	 */
	public void onCompletion(MediaPlayer mp) {
		playbackState=PlaybackState.Complete;
		MyMusicService.isComplete=true;		
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	/**
	 * Playing is set first because startPlayback refuses to start while the state is Preparing.
	 */
	public void onPrepared(MediaPlayer mp) {
		System.out.println("Prepared  ");
		playbackState=PlaybackState.Playing;
		startPlayback();
	}

	/**
	 * Scales the buffered percentage to milliseconds: a 200,000 ms track at 50 percent gives
	 * 100,000.
	 */
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		int newPosition = (getDuration() * percent) / 100;
		setSeekPosition(newPosition);
	}

	@Override
	public void onCreate() {
		instance = this;
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		showForegroundNotification(getString(R.string.app_name));
	}

	public static boolean isPreferenceSet(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean(prefKey, false);
	}

	public static String prefKey="";

	//  MEDIA CONTROLS

	public static MyMusicService getInstance() { return instance; }

	/**
	 * Acts only in the Playing state, so repeated calls or calls before preparation do nothing; it
	 * also resets the activity's static play button.
	 */
	public static void pausePlayback() {
		if(playbackState.equals(PlaybackState.Playing)) {
			mediaPlayer.pause();
			playbackState=PlaybackState.Paused;			
			MainActivity.playButton.setBackgroundResource(R.drawable.ic_media_play);
		}
	}

	/**
	 * Feeds the asset named by the mp3name string to the player by offset and length, closing the
	 * descriptor after setDataSource.
	 */
	private void prepareTrack() {
		try {
			AssetManager assetManager = getAssets();
			AssetFileDescriptor descriptor = assetManager.openFd(getString(R.string.mp3name));
			mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
					descriptor.getLength()); 
			descriptor.close();
		}
		catch (IllegalArgumentException e1) {}
		catch (IllegalStateException e1) {}
		catch (IOException e1) {}

		try {
			mediaPlayer.prepareAsync();
		} catch (IllegalStateException e) {}

		// Holds off startPlayback until onPrepared replaces this with Playing.
		playbackState=PlaybackState.Preparing;
	}

	protected void setSeekPosition(int newPosition){
		this.seekPosition=newPosition;
	}

	@Override
	public void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;	
		}
		playbackState=PlaybackState.Retrieving;
		// Resetting to Retrieving and clearing the flag returns the service to its not-started
		// state for the next PLAY.
		savePreference(false);
		System.out.println("Service Destroy !!!!!!!!!");
		super.onDestroy();			
	}

	void showForegroundNotification(String contentText) {
		// Create intent that will bring our app to the front, as if it was tapped in the app
		// launcher
		Intent showTaskIntent = new Intent(getApplicationContext(), MainActivity.class);
		// Reuses an existing MainActivity at the top of its task instead of stacking a new one.
		showTaskIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(),
				0,
				showTaskIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new Notification();
		notification.tickerText = contentText;
		notification.icon = R.drawable.icon;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.setLatestEventInfo(getApplicationContext(), getString(R.string.app_name), contentText, contentIntent);
		startForeground(foregroundId,notification);
	}
	
	/**
	 * Written under the service_prefrence string, the same key onStartCommand copies into prefKey
	 * for isPreferenceSet.
	 */
	public void savePreference(boolean b) {
		SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor edit=sharedPreferences.edit();
		edit.putBoolean(getString(R.string.service_prefrence), b);
		edit.commit();
	}

	@Override
	public int onStartCommand(Intent intent,int startFlags, int startId) {

		savePreference(true);	
		MyMusicService.prefKey=getString(R.string.service_prefrence);	

		// A sticky restart delivers a null intent
		String action = intent != null ? intent.getAction() : null;
		// Only PLAY builds a new player; any other or null action just refreshes the flag.
		if("PLAY".equals(action)){
			mediaPlayer = new MediaPlayer();		 
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);		
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this);		 
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			prepareTrack();					
		}
		// START_STICKY asks the system to restart the service after it is killed, with a null
		// intent.
		return START_STICKY;
	}

	/**
	 * Starts from Paused, Playing, Stopped or Complete, but not before preparation has finished.
	 */
	public void startPlayback() {
		if(!playbackState.equals(PlaybackState.Preparing) && !playbackState.equals(PlaybackState.Retrieving)){ 
			mediaPlayer.start();
			playbackState=PlaybackState.Playing;
			MyMusicService.isComplete = false;
		}
	}
	public int getDuration(){
		return MyMusicService.mediaPlayer.getDuration();	
	}
}
