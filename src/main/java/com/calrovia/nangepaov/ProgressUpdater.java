/*
 * Refreshes the activity's position/length text each second while the player runs.
 */
package com.calrovia.nangepaov;

class ProgressUpdater implements Runnable {
	final MainActivity ma;
	

	ProgressUpdater(MainActivity ma){
		this.ma=ma;
	}
	public void run()
	{
		if(MyMusicService.getInstance().mediaPlayer!=null
				&& MyMusicService.getInstance().mediaPlayer.isPlaying()){
			ma.currentPosition=ma.formatTime(MyMusicService.getInstance().mediaPlayer.getCurrentPosition());
			ma.totalLength=ma.formatTime(MyMusicService.getInstance().mediaPlayer.getDuration());
			ma.timeText.setText(ma.currentPosition+"/"+ma.totalLength);
		}
		// Reposts unconditionally, so the loop keeps running while paused or stopped; it reposts
		// the task in ma.progressTask rather than itself.
		ma.timeText.postDelayed(ma.progressTask, 1000);
	}
}
