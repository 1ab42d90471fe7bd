/*
 * Handles binding to the audio service. On connection it stores the service, marks it bound,
 * refreshes the seek bar and starts blinking when playback is paused. It then reconciles
 * playlists, stopping the service and calling configure whenever one playlist replaces the other,
 * runs any pending initial seek and shows the player state. Disconnection only clears the bound
 * flag and leaves audioService set.
 */
package com.normelor.dev.pro;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection
{
  
  final Audio109894 owner;
  
  PlayerServiceConnection(Audio109894 owner) 
  {
    this.owner = owner;
  }
  
  @Override
  public final void onServiceConnected(ComponentName className, IBinder service) 
  {
    // Cast the returned binder to a service binder, and then fetch the
    // main audio service from the service binder.

    ServiceBinder svcBinder = (ServiceBinder)service;
    owner.audioService = (AudioService)svcBinder.getService();
    
    owner.serviceBound = true;
    
    owner.updateSeekBar();
    
    if (owner.audioService.getState() == PlaybackState.Paused) {
      Audio109894.startBlinking(owner);
    }

    // Update the playlist in the play list activity to match the 
    // playlist in the audio service.
    
    if (owner.playlist != null && owner.audioService != null) {
      Playlist servicePlayList = owner.audioService.getPlaylist();

      // A null or empty service playlist is replaced by the activity's own, so the service holds
      // the list being shown.
      if (servicePlayList == null || servicePlayList.size() == 0) {
        owner.audioService.setPlaylist(owner.playlist);
        
        owner.audioService.stopPlaylist();
        owner.audioService.configure(Audio109894.isContinuousPlay());
        
      } else {
        
        // When both playlists hold items but differ, the service's playlist wins and the adapter
        // is pointed at it.
        if (owner.playlist.differsFrom(servicePlayList)) {
          owner.playlist = servicePlayList;

          owner.audioService.stopPlaylist();
          owner.audioService.configure(Audio109894.isContinuousPlay());
          
          PlaylistAdapter adapter = 
              (PlaylistAdapter)owner.getListAdapter();
          
          if (adapter != null) { adapter.setPlaylist(servicePlayList); }
        }
      }
      
      if (owner.needsInitialSeek) {
        Audio109894.seekToInitialPosition(owner);
        Audio109894.clearInitialSeek(owner);
      }
    }
    
    Audio109894.showPlayerState(owner);
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName className) 
  {
    owner.serviceBound = false;
  }

}
