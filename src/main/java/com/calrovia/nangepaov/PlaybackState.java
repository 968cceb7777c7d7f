/*
 * Playback phases held in MyMusicService's static playbackState field.
 */
package com.calrovia.nangepaov;

enum PlaybackState{
	Retrieving,
	Stopped,
	Preparing,
	Playing,
	Paused,
	Complete
}
