/*
 * Reacts only to user drags of the seek bar. It seeks the audio service when this activity's
 * playlist is playing, and it updates the time label to the dragged position either way.
 */
package com.normelor.dev.pro;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{  
  
  final Audio109894 owner;
  
  SeekBarListener(Audio109894 audio) 
  {
    owner = audio;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, 
                                      int progress,
                                      boolean fromUser) 
  {
    // Programmatic progress changes, such as the periodic position updates, are ignored, so they
    // never cause a seek.
    if (fromUser && owner.audioService != null) {
      if (owner.isPlayingPlaylist()) {
        owner.audioService.seekTo(progress);
      }
      
      // Update the displayed track position according to the seek
      // bar position.
      
      String timeString = Audio109894.formatTime(progress);
      
      owner.setTimeCurrent(timeString);
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {}

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {}

}
