/*
 * Drives MainActivity under Robolectric through its launcher intent and checks each control on
 * screen: play, pause, stop, more apps, the quit dialog with its rate button, phone-call pausing
 * and time formatting. A play tap only queues a start of MyMusicService, so the tests build and
 * run the service by hand with the intent that the tap sent. The activity and the service share
 * the static player and playback state, which are reset before each test. Calls to System.exit are
 * caught through a temporary SecurityManager, so an exit can be asserted instead of ending the
 * test run.
 */
package com.calrovia.nangepaov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.security.Permission;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Each job of the main screen, driven as the app joins it. testLaunch is the start command. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Application app;
	/**
	 * Set by launch, so every test that reads these must call launch first.
	 */
	private MainActivity activity;
	private ActivityController<? extends MainActivity> controller;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The player and its state are static and outlive a test.
		MyMusicService.mediaPlayer = null;
		MyMusicService.playbackState = PlaybackState.Retrieving;
		// Every fake media source reports a 90000 ms duration, shown as 1:30, and prepares with no
		// delay; a test may replace this provider with a slower one.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
	}

	/** Launches MainActivity from the manifest's launcher entry, as the home screen does. */
	private void launch() throws Exception {
		// Resolving through the launcher intent checks that the manifest's entry point is
		// MainActivity or a subclass of it; asSubclass throws otherwise.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends MainActivity> main =
				Class.forName(launcher.getComponent().getClassName()).asSubclass(MainActivity.class);
		// setup runs create, start and resume and makes the activity visible, so views and their
		// sizes are ready.
		controller = Robolectric.buildActivity(main, launcher).setup();
		activity = controller.get();
	}

	/** The next service that this app started, past those that the ad SDK binds by package. */
	private Intent nextStartedService() {
		Intent sent;
		// Intents without a component are skipped. A service start that has a component must
		// already be queued, because an empty queue yields null.
		do {
			sent = shadowOf(app).getNextStartedService();
		} while (sent.getComponent() == null);
		return sent;
	}

	/** Taps play and runs the service with the intent that the tap sent. */
	private Intent tapPlayAndRunService() {
		activity.findViewById(R.id.btn_play).performClick();
		Intent sent = nextStartedService();
		// The queued start does not run the service, so it is built here with the tap's intent;
		// startCommand passes flags 0 and start id 1.
		Robolectric.buildService(MyMusicService.class, sent).create().startCommand(0, 1);
		// Idling the main looper delivers posted callbacks, such as the player's prepared event.
		idle();
		return sent;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean shows(int viewId, int drawableId) {
		// Each getDrawable call returns a new Drawable, so equality is tested on the constant
		// state that drawables from the same resource share.
		return activity.findViewById(viewId).getBackground().getConstantState()
				.equals(activity.getDrawable(drawableId).getConstantState());
	}

	private String timeText() {
		return ((TextView) activity.findViewById(R.id.textMediaLength)).getText().toString();
	}

	@Test
	public void testLaunch() throws Exception {
		launch();
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		ImageView image = activity.findViewById(R.id.imageview);
		// The image is sized to 40 percent of screen height with integer division: a screen 800 px
		// tall gives 320.
		assertEquals(metrics.heightPixels * 40 / 100, image.getMaxHeight());
		assertEquals(metrics.heightPixels * 40 / 100, image.getMinimumHeight());
		assertTrue(shows(R.id.btn_play, R.drawable.ic_media_play));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_stop).getVisibility());
	}

	@Test
	public void playPausesAndResumes() throws Exception {
		launch();
		Intent sent = tapPlayAndRunService();
		assertEquals("PLAY", sent.getAction());
		assertEquals(MyMusicService.class.getName(), sent.getComponent().getClassName());
		assertTrue(MyMusicService.mediaPlayer.isPlaying());
		assertTrue(shows(R.id.btn_play, R.drawable.ic_media_pause));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_stop).getVisibility());

		// Advancing the clock 3 s lets the time text refresh; the pattern accepts 1 to 3 elapsed
		// seconds rather than exactly 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(timeText(), timeText().matches("0:0[1-3]/1:30"));

		activity.findViewById(R.id.btn_play).performClick();
		assertFalse(MyMusicService.mediaPlayer.isPlaying());
		assertTrue(shows(R.id.btn_play, R.drawable.ic_media_play));
		activity.findViewById(R.id.btn_play).performClick();
		assertTrue(MyMusicService.mediaPlayer.isPlaying());
		assertTrue(shows(R.id.btn_play, R.drawable.ic_media_pause));

		// recreate mimics a rotation: it must not call System.exit or stop the service, and
		// playback continues.
		assertNull("a rotation exits nothing", exitStatusOf(controller::recreate));
		assertTrue(MyMusicService.mediaPlayer.isPlaying());
		assertNull(shadowOf(app).getNextStoppedService());
	}

	@Test
	public void stopDropsThePlayerAndTheNextPlayStartsAgain() throws Exception {
		launch();
		activity.findViewById(R.id.btn_stop).performClick();
		// Stop before any play must not stop a service.
		assertNull("no service ran: stop does nothing", shadowOf(app).getNextStoppedService());
		assertEquals("", timeText());

		tapPlayAndRunService();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MediaPlayer player = MyMusicService.mediaPlayer;
		activity.findViewById(R.id.btn_stop).performClick();
		assertFalse(player.isPlaying());
		// Stop releases the player, which ends in the END state, and clears the static reference.
		assertNull(MyMusicService.mediaPlayer);
		assertEquals(MyMusicService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_stop).getVisibility());
		assertTrue(shows(R.id.btn_play, R.drawable.ic_media_play));
		// The time text resets to zero elapsed time but keeps the 1:30 duration.
		assertEquals("0:00/1:30", timeText());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

		// A 500 ms preparation delay lets stop arrive while the player is still preparing. After 1
		// s the player must stay released, and the next play tap must send PLAY again.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 500));
		tapPlayAndRunService();
		player = MyMusicService.mediaPlayer;
		activity.findViewById(R.id.btn_stop).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("stopped while preparing", ShadowMediaPlayer.State.END, shadowOf(player).getState());
		activity.findViewById(R.id.btn_play).performClick();
		assertEquals("PLAY", nextStartedService().getAction());
	}

	@Test
	public void moreAppsOpensTheStoreSearchOrDoesNothing() throws Exception {
		launch();
		activity.findViewById(R.id.moreapps).performClick();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://search?q=examplepublisher", store.getDataString());

		// With activity checking on, starting an activity that nothing resolves throws
		// ActivityNotFoundException; the tap must absorb it and leave the activity running.
		shadowOf(app).checkActivities(true);
		activity.findViewById(R.id.moreapps).performClick();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void quitDialogNoKeepsPlayingAndYesStopsAndExits() throws Exception {
		launch();
		tapPlayAndRunService();
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// No closes the dialog and leaves playback running.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertTrue(MyMusicService.mediaPlayer.isPlaying());

		// No ad network answers here, so no interstitial is loaded and Yes exits at once.
		activity.onBackPressed();
		// Yes must call System.exit(0), clear the running preference and stop the service.
		assertEquals(Integer.valueOf(0), exitStatusOf(() -> {
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		}));
		assertFalse(MyMusicService.isPreferenceSet(app));
		assertEquals(MyMusicService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// When the static interstitial's ad closes, its listener also exits with status 0 and
		// finishes the activity.
		assertEquals("a closed interstitial exits", Integer.valueOf(0),
				exitStatusOf(() -> MainActivity.interstitialAd.getAdListener().onAdClosed()));
		assertTrue(activity.isFinishing());
	}

	/** Runs the action and returns the status that it passed to System.exit, or null. */
	private static Integer exitStatusOf(Runnable action) {
		// The previous manager is restored in finally, so later tests get the usual exit behavior
		// back.
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Every permission check passes, so this manager blocks nothing except exit.
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				// Turning exit into an exception keeps the JVM running and carries the status back
				// to the caller.
				throw new ExitCalled(status);
			}
		});
		try {
			action.run();
		} catch (RuntimeException e) {
			// The exception may arrive wrapped, for example by code that runs looper tasks, so the
			// whole cause chain is searched; any other exception is rethrown.
			for (Throwable t = e; t != null; t = t.getCause()) {
				if (t instanceof ExitCalled) {
					return ((ExitCalled) t).status;
				}
			}
			throw e;
		} finally {
			System.setSecurityManager(previous);
		}
		// Null means the action finished without calling exit.
		return null;
	}

	/**
	 * Extends SecurityException, which is unchecked, so checkExit can throw it without declaring
	 * it.
	 */
	private static class ExitCalled extends SecurityException {
		final int status;

		ExitCalled(int status) {
			this.status = status;
		}
	}

	@Test
	public void rateUsOpensThisAppsStorePageOrDoesNothing() throws Exception {
		launch();
		activity.onBackPressed();
		// The neutral button of the quit dialog is the rate button; it must open this app's store
		// page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.calrovia.nangepaov", store.getDataString());

		// As with more apps, an unresolved store link must be absorbed without finishing the
		// activity.
		shadowOf(app).checkActivities(true);
		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void phoneCallPausesPlayback() throws Exception {
		launch();
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// With no service running, a phone state broadcast and a ringing call leave the shared
		// state at Retrieving.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		idle();
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals("no service ran: a call changes nothing", PlaybackState.Retrieving, MyMusicService.playbackState);

		tapPlayAndRunService();
		// Once playback is running, the broadcast alone pauses it, because the idle call state is
		// reported as soon as listening begins.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		idle();
		assertEquals("the idle state reported at once pauses", PlaybackState.Paused, MyMusicService.playbackState);
		// Play resumes the player, then ringing and then off-hook must each pause it and show the
		// play icon again.
		for (int state : new int[] {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK}) {
			activity.findViewById(R.id.btn_play).performClick();
			assertTrue(MyMusicService.mediaPlayer.isPlaying());
			shadowOf(telephony).setCallState(state);
			assertEquals(PlaybackState.Paused, MyMusicService.playbackState);
			assertFalse(MyMusicService.mediaPlayer.isPlaying());
			assertTrue(shows(R.id.btn_play, R.drawable.ic_media_play));
		}
	}

	@Test
	public void formatTimeShowsHoursOnlyWhenNonzeroAndPadsSeconds() throws Exception {
		launch();
		// 3725000 ms is 1 h 2 min 5 s: the hours appear, minutes are not padded and seconds are;
		// 65000 ms has no hours and gives 1:05.
		assertEquals("1:2:05", activity.formatTime(3725000));
		assertEquals("1:05", activity.formatTime(65000));
	}
}
