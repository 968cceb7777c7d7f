/*
 * Runs MyMusicService directly under Robolectric, without MainActivity, to check its foreground
 * notification, the preparing, playing and complete states, buffering progress, and cleanup after
 * a sticky restart and on destroy. The static player and state are reset before each test because
 * they outlive a service instance. Fake media lasts 90000 ms. The preparation delay that each test
 * chooses decides whether the player is ready at once or only after the looper is advanced.
 */
package com.calrovia.nangepaov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MyMusicServiceTest {

	@Before
	public void setUp() {
		MyMusicService.mediaPlayer = null;
		MyMusicService.playbackState = PlaybackState.Retrieving;
	}

	/** Starts the service with the PLAY intent that MainActivity's play tap sends. */
	private ServiceController<MyMusicService> startPlay(int preparationDelay) {
		ShadowMediaPlayer.setMediaInfoProvider(
				source -> new ShadowMediaPlayer.MediaInfo(90000, preparationDelay));
		// An explicit intent with action PLAY, the same one the play tap sends.
		Intent play = new Intent(RuntimeEnvironment.getApplication(), MyMusicService.class).setAction("PLAY");
		return Robolectric.buildService(MyMusicService.class, play).create().startCommand(0, 1);
	}

	@Test
	public void foregroundNotificationBringsMainActivityToFront() {
		MyMusicService service = startPlay(0).get();
		Notification notification = shadowOf(service).getLastForegroundNotification();
		// The service must run in the foreground with notification id 1.
		assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
		assertEquals("Nangepaov", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent front = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
		int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		// Masking checks only that both flags are set, whatever other flags the intent carries.
		assertEquals(flags, front.getFlags() & flags);
	}

	@Test
	public void startIsRefusedUntilPreparedAndCompletionSetsComplete() {
		MyMusicService service = startPlay(500).get();
		assertEquals(PlaybackState.Preparing, MyMusicService.playbackState);
		// startPlayback must not start the player while it is Preparing, nor after the state is
		// forced to Retrieving.
		service.startPlayback();
		assertFalse(MyMusicService.mediaPlayer.isPlaying());
		MyMusicService.playbackState = PlaybackState.Retrieving;
		service.startPlayback();
		assertFalse(MyMusicService.mediaPlayer.isPlaying());

		// Advancing 1 s passes the 500 ms delay, so the prepared callback starts playback; 91 more
		// seconds run past the 90 s track to completion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(PlaybackState.Playing, MyMusicService.playbackState);
		assertTrue(MyMusicService.mediaPlayer.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
		assertEquals(PlaybackState.Complete, MyMusicService.playbackState);
		assertTrue(MyMusicService.isComplete);
	}

	@Test
	public void bufferingUpdateMapsPercentOntoDuration() throws Exception {
		MyMusicService service = startPlay(0).get();
		shadowOf(Looper.getMainLooper()).idle();
		service.onBufferingUpdate(MyMusicService.mediaPlayer, 25);
		Field seekPosition = MyMusicService.class.getDeclaredField("seekPosition");
		seekPosition.setAccessible(true);
		// 25 percent of the 90000 ms duration is 22500 ms; the private field is read through
		// reflection.
		assertEquals(22500, seekPosition.getInt(service));
	}

	@Test
	public void stickyRestartMarksRunningAndDestroyReleasesAndClears() {
		ServiceController<MyMusicService> restarted = Robolectric.buildService(MyMusicService.class).create();
		// A sticky restart delivers a null intent: the service returns START_STICKY and marks
		// itself running without creating a player.
		assertEquals(Service.START_STICKY, restarted.get().onStartCommand(null, 0, 1));
		assertTrue(MyMusicService.isPreferenceSet(restarted.get()));
		assertNull(MyMusicService.mediaPlayer);
		restarted.destroy();
		assertFalse(MyMusicService.isPreferenceSet(restarted.get()));

		ServiceController<MyMusicService> playing = startPlay(0);
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer player = MyMusicService.mediaPlayer;
		// Destroy after playback releases the player, clears the static reference, resets the
		// state to Retrieving and clears the running mark.
		playing.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertNull(MyMusicService.mediaPlayer);
		assertEquals(PlaybackState.Retrieving, MyMusicService.playbackState);
		assertFalse(MyMusicService.isPreferenceSet(playing.get()));
	}
}
