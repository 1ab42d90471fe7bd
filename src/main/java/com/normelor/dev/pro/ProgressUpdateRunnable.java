/*
 * Copies the service's playback position into the seek bar and time label, then posts
 * owner.progressRunnable one second later while audio plays, so updates repeat until playback
 * stops.
 */
package com.normelor.dev.pro;

final class ProgressUpdateRunnable implements Runnable
{
  final Audio109894 owner;
  
  ProgressUpdateRunnable(Audio109894 owner) 
  {
    this.owner = owner;
  }
  
  @Override
  public final void run() 
  {
    if (owner.audioService != null) {
      int position;

      if (owner.seekBar != null) {
        position = owner.audioService.getPosition();

        // A position of -1 means none is known: the bar still receives -1, but the label shows
        // 0:00.
        if (position != -1) {
          owner.seekBar.setProgress(position);

          String timeString = Audio109894.formatTime(position);

          owner.setTimeCurrent(timeString);

        } else {
          owner.seekBar.setProgress(position);
          owner.setTimeCurrent("0:00");
        }
        
        // While audio is playing, schedule the next progress update.
        
        if (owner.audioService.isPlaying()) {
          owner.seekBar.postDelayed(owner.progressRunnable, 1000L);
        }
      }
    }

  }

}
