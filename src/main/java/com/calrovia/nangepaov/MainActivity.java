/*
 * Single screen of a one-track player: play toggles or starts MyMusicService, stop tears down its
 * player and service, and back opens a quit dialog. Playback state lives in the service's static
 * fields, which this activity reads directly. A ProgressUpdater repaints position over length
 * every second. Quitting shows the interstitial loaded in onCreate, whose close listener exits the
 * process, or exits at once if that ad has not loaded.
 */
package com.calrovia.nangepaov;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends Activity implements View.OnClickListener{

	/**
	 * Static so MyMusicService.pausePlayback can switch the play icon back without holding the
	 * activity.
	 */
	public static ImageButton playButton;
	public static ImageButton stopButton;

	AdView adView;

	/**
	 * Hold formatTime output written by ProgressUpdater; only totalLength starts with a value, so
	 * the stop handler can print it before any progress tick.
	 */
	String currentPosition,totalLength="0:00";

	TextView timeText;

	Runnable progressTask;
	Button moreAppsButton;

	int stateCode = 1;
	boolean firstRun = true;

	public static AdRequest adRequest;
	public static InterstitialAd interstitialAd;

	ImageView imageView;

	/**
	 * Relies on interstitialAd having been created in onCreate; when the ad shows,
	 * InterstitialCloseListener exits after it closes, otherwise the process exits here.
	 */
	public static void showAdOrExit(){
		if(MainActivity.interstitialAd.isLoaded()){
			MainActivity.interstitialAd.show();
		}
		else{
			System.exit(0);
		}	
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		Display display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);

		adView = (AdView) findViewById(R.id.adViewtop);
		AdRequest bannerRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice(getString(R.string.ad_mydevapps)).build();
		adView.loadAd(bannerRequest);

		// Calculate ScreenSize
		int screenHeight = displayMetrics.heightPixels;
		//interstitial ad
		MainActivity.interstitialAd = new InterstitialAd(getApplicationContext());
		MainActivity.interstitialAd.setAdUnitId(getString(R.string.ad_interstitial));
		MainActivity.adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice(getString(R.string.ad_interstitial)).build();
		MainActivity.interstitialAd.loadAd(MainActivity.adRequest);
		// The listener finishes this activity and exits the process when the shown ad closes.
		MainActivity.interstitialAd.setAdListener(new InterstitialCloseListener(this));


		imageView=(ImageView)findViewById(R.id.imageview);
		playButton =(ImageButton)findViewById(R.id.btn_play);
		stopButton=(ImageButton)findViewById(R.id.btn_stop);
		moreAppsButton=(Button)findViewById(R.id.moreapps);
		timeText=(TextView)findViewById(R.id.textMediaLength);

		// Fixes the image at 40 percent of screen height, multiplying before dividing: a
		// 1920-pixel screen gives 1920*40/100 = 768.
		imageView.setMaxHeight(screenHeight * 40/100);
		imageView.setMinimumHeight(screenHeight * 40/100);

		playButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		moreAppsButton.setOnClickListener(this);		
	}

	@Override
	public void onDestroy() {
		adView.destroy();
		// A configuration change such as a rotation recreates the activity and playback goes on.
		if(!isChangingConfigurations()){
			if(MyMusicService.isPreferenceSet(getApplicationContext())){
				stopService(new Intent(getApplicationContext(), MyMusicService.class));
			}
			// The process ends here, so super.onDestroy is reached only on a configuration change.
			System.exit(0);
		}
		super.onDestroy();			
	}


	@Override
	public void onPause() {
		adView.pause();
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		adView.resume();
	}	


	//********************** Listening to Button Actions **********************//

	@Override
	public void onClick(View v) {		
		switch(v.getId()){
		case R.id.btn_play:

			// A non-null player means the service already built one, so the tap toggles it;
			// resuming goes through startPlayback, which acts only once preparation has finished.
			if(MyMusicService.getInstance().mediaPlayer!=null){
				if(MyMusicService.getInstance().mediaPlayer.isPlaying()){
					MyMusicService.getInstance().pausePlayback();
					playButton.setBackgroundResource(R.drawable.ic_media_play);
				}
				else{
					MyMusicService.getInstance().startPlayback();
					playButton.setBackgroundResource(R.drawable.ic_media_pause);	
				}
			}
			else{
				// No player yet: the PLAY start command creates and asynchronously prepares one
				// and onPrepared starts the sound, so the pause icon appears ahead of actual
				// playback.
				Intent intent = new Intent(getApplicationContext(), MyMusicService.class);
				intent.setAction("PLAY");
				startService(intent);
				playButton.setBackgroundResource(R.drawable.ic_media_pause);
				stopButton.setVisibility(View.VISIBLE);
				// Starts the once-per-second progress loop; ProgressUpdater reposts whatever
				// progressTask holds.
				progressTask = new ProgressUpdater(this);	
				timeText.postDelayed(progressTask, 1000);
			}
			break;

		case R.id.btn_stop:
			// The flag is written true by each service start command and false when the service is
			// destroyed or quit is confirmed.
			if(MyMusicService.isPreferenceSet(getApplicationContext())){
				MyMusicService.getInstance().pausePlayback();
				// The service's teardown finds the player cleared, so it is released here; clearing
				// it sends the next play tap through the PLAY start path.
				MyMusicService.getInstance().mediaPlayer.release();
				MyMusicService.getInstance().mediaPlayer=null;
				stopService(new Intent(getApplicationContext(), MyMusicService.class));
				playButton.setBackgroundResource(R.drawable.ic_media_play);
				stopButton.setVisibility(View.INVISIBLE);	
				// totalLength starts at 0:00 and is set by ProgressUpdater while audio is playing.
				timeText.setText("0:00/"+totalLength);
			}
			break;

		case R.id.moreapps:
			try{
				// Opens a store search; when no app handles the market scheme the exception is
				// caught and the tap does nothing.
				Intent i =new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=examplepublisher"));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
			catch(ActivityNotFoundException anf){
			}		
		}
	}

	/**
	 * Splits milliseconds into h:m:ss, dropping hours when zero and padding only seconds:
	 * 3,725,000 gives 1 hour, 125,000 left, 2 minutes, 5 seconds, so "1:2:05"; 65,000 gives
	 * "1:05".
	 */
	public String formatTime(long millis) {
		int hours=(int)(millis/3600000);
		int minutes=(int)(millis%3600000)/60000;
		int seconds=(int)((millis%3600000)%60000/1000);
		String HH=(hours>0)?hours+":":"";
		String MM=minutes + ":";		
		String SS=(seconds<10)?"0"+seconds:seconds + "";	
		return HH+MM+SS;
	}

	//*********************************************//
	//*********** OnBackPressed Dialog ************//
	//*********************************************//

	public void showQuitDialog(){	
		// Cancelable dialog opened by back: Yes quits through stopAndQuit, No cancels it, and Rate
		// Us goes to RateUsListener.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Quit");
		builder.setIcon(R.drawable.icon);
		builder.setMessage("Do You Really Want to Close the Application. \n\n").setCancelable(true)
		.setPositiveButton("Yes", new QuitConfirmListener(this))
		.setNegativeButton("No", new QuitCancelListener(this))
		.setNeutralButton("Rate Us", new RateUsListener(this));
		AlertDialog alert = builder.create();
		alert.show();        
	}

	/**
	 * Clears the started flag and stops the service, destroys the banner, then leaves through the
	 * interstitial or an immediate exit.
	 */
	public void stopAndQuit(){
		if(MyMusicService.isPreferenceSet(getApplicationContext())){
			MyMusicService.getInstance().savePreference(false);
			stopService(new Intent(this, MyMusicService.class));
		}  
		adView.destroy();
		MainActivity.showAdOrExit();        	
	}
	final void onQuitCancelled(){
	}

	@Override
	public void onBackPressed() {
		showQuitDialog();
	}
}
