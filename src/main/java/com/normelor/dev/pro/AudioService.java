/*
 * Plays one playlist item at a time with a MediaPlayer, from the item's local or cached file when
 * it exists and from its URL otherwise. Each play makes a new player and prepares it
 * asynchronously: the state goes to Preparing, then to Playing in onPrepared. Pause and resume
 * switch between Playing and Paused, and completion either plays the next index when continuous or
 * stops. Each setState sends a package-only broadcast that the screen uses to redraw. Position,
 * duration and seeks touch the player only while playing or paused, states in which a player
 * exists.
 */
package com.normelor.dev.pro;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * The bound service that plays a playlist, one item at a time, and broadcasts each change of its
 * playback state.
 */
public final class AudioService extends Service
    implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener
{
  public static final String BROADCAST_STATE_CHANGE =
      "com.normelor.dev.pro.AudioService.broadcast.STATE_CHANGE";

  private MediaPlayer player;
  private Playlist playlist;
  /**
   * Index of the loaded item; -1 after stopPlaylist.
   */
  private int current = -1;
  private boolean streaming;
  private boolean continuous;
  private PlaybackState state = PlaybackState.Stopped;

  @Override
  public IBinder onBind(Intent intent)
  {
    return new ServiceBinder(this);
  }

  @Override
  public void onDestroy()
  {
    stopPlaylist();
  }

  Playlist getPlaylist()
  {
    return playlist;
  }

  void setPlaylist(Playlist playlist)
  {
    this.playlist = playlist;
  }

  // When continuous is set, the end of a track plays the next one.
  void configure(boolean continuous)
  {
    this.continuous = continuous;
  }

  AudioItem getCurrentItem()
  {
    AudioItem item = (playlist != null) ? playlist.get(current) : null;
    return (item != null) ? item : AudioItem.empty();
  }

  PlaybackState getState()
  {
    return state;
  }

  boolean isPlaying()
  {
    return state == PlaybackState.Playing;
  }

  boolean isPaused()
  {
    return state == PlaybackState.Paused;
  }

  boolean isStreaming()
  {
    return streaming && player != null;
  }

  int getPosition()
  {
    // -1 when not playing or paused; the screen treats -1 as no position.
    return (isPlaying() || isPaused()) ? player.getCurrentPosition() : -1;
  }

  int getDuration()
  {
    return (isPlaying() || isPaused()) ? player.getDuration() : 0;
  }

  void seekTo(int position)
  {
    if (isPlaying() || isPaused()) { player.seekTo(position); }
  }

  // Plays item n: its local file when that exists, else its URL as a stream.
  void play(int n)
  {
    AudioItem item = (playlist != null) ? playlist.get(n) : null;
    if (item == null) { return; }

    // The previous track's player goes without a Stopped broadcast: the next state follows at once.
    if (player != null) { player.release(); }

    File file = item.getLocalFile();
    // Chosen on each play, so a remote item downloaded since its last play now plays from the
    // file.
    streaming = !file.exists();
    current = n;
    player = new MediaPlayer();
    player.setOnPreparedListener(this);
    player.setOnCompletionListener(this);
    try {
      player.setDataSource(streaming ? item.getPath() : file.getPath());
      // Returns at once; onPrepared starts playback and sets Playing.
      player.prepareAsync();
      setState(PlaybackState.Preparing);
    } catch (IOException ioEx) {
      stopPlaylist();
    }
  }

  void pause()
  {
    if (isPlaying()) {
      player.pause();
      setState(PlaybackState.Paused);
    }
  }

  void resume()
  {
    if (isPaused()) {
      player.start();
      setState(PlaybackState.Playing);
    }
  }

  void stopPlaylist()
  {
    if (player != null) {
      player.release();
      player = null;
    }
    current = -1;
    streaming = false;
    setState(PlaybackState.Stopped);
  }

  @Override
  public void onPrepared(MediaPlayer mp)
  {
    mp.start();
    setState(PlaybackState.Playing);
  }

  @Override
  public void onCompletion(MediaPlayer mp)
  {
    // With 5 items, finishing index 3 plays 4 and finishing index 4 stops.
    if (continuous && playlist != null && current + 1 < playlist.size()) {
      play(current + 1);
    } else {
      stopPlaylist();
    }
  }

  private void setState(PlaybackState newState)
  {
    // The intent carries no state; receivers read it back from the service.
    state = newState;
    Intent intent = new Intent(BROADCAST_STATE_CHANGE);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.setPackage(getPackageName());
    sendBroadcast(intent);
  }
}
