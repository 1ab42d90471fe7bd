/*
 * Runs the player screen: it builds the playlist from two resource arrays, binds to AudioService
 * and AudioCacheService in onCreate, and gives up both, with its receiver and handler callbacks,
 * in onDestroy. Service state reaches the screen only through broadcasts. A state change redraws
 * the play button, seek bar and time through showPlayerState. A cache event may show an error
 * toast or start an autoplay, and every broadcast received refreshes the list. The context menu
 * reads the cache status of a remote item to offer download, cancel or delete. Track info is
 * loaded by a background task behind progress dialog 3, kept in the trackInfo fields, rendered by
 * dialog 2 and carried across recreation in the saved state.
 */
package com.normelor.dev.pro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The audio player screen: the playlist, the player controls, the downloads of remote tracks and
 * the track info dialog (2) with its progress dialog (3).
 */
public class Audio109894 extends ListActivity
{
  // The continuous-play setting handed to the audio service.
  private static boolean continuousPlay;

  TextView timeCurrentView;
  boolean blinkShowsTime;
  SeekBar seekBar;
  Runnable progressRunnable;

  AudioService audioService;
  boolean serviceBound;
  AudioCacheService audioCacheService;
  boolean audioCacheBound;

  Playlist playlist;
  /**
   * Set in onCreate only when the saved state holds a position of 0 or more; cleared through
   * clearInitialSeek.
   */
  boolean needsInitialSeek;

  MetadataLoader trackInfoTask;
  boolean showingTrackInfo;
  String trackInfoTitle = "";
  String trackInfoArtist = "";
  String trackInfoAlbum = "";
  String trackInfoYear = "";
  String trackInfoShoutcast = "";
  String trackInfoSource = "";
  int trackInfoScrollY;
  /**
   * Holds a stream path; when it equals the chosen item's path, showTrackInfo skips the progress
   * dialog, and clearLastBadHtml resets it only for that same path.
   */
  String lastBadHtml;

  private int initialSeekPosition;
  private Button playButton;
  private ScrollView trackInfoScrollView;
  /**
   * Open while a tag read runs; closeTrackInfoDescriptor closes and nulls it, and onDestroy calls
   * that too.
   */
  private AssetFileDescriptor trackInfoDescriptor;

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final BlinkRunnable blinkRunnable = new BlinkRunnable(this);
  /**
   * Repeats the blink step every 500 ms until removed from the handler; startBlinking removes any
   * pending copy before posting, so only one loop runs.
   */
  private final Runnable blinkLoop = new Runnable()
  {
    @Override
    public void run()
    {
      blinkRunnable.run();
      handler.postDelayed(this, 500L);
    }
  };

  private final PlayerServiceConnection playerConnection = new PlayerServiceConnection(this);
  private final CacheServiceConnection cacheConnection = new CacheServiceConnection(this);

  private final BroadcastReceiver receiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      // A state change redraws the controls; a cache error shows its message, else the file extra,
      // else the default cache_error string.
      if (AudioService.BROADCAST_STATE_CHANGE.equals(action)) {
        showPlayerState(Audio109894.this);
      } else if (AudioCacheService.BROADCAST_ERROR.equals(action)) {
        String message = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
        if (TextUtils.isEmpty(message)) {
          message = intent.getStringExtra(AudioCacheService.EXTRA_FILE);
        }
        Toast.makeText(Audio109894.this,
                       TextUtils.isEmpty(message) ? getString(R.string.cache_error) : message,
                       Toast.LENGTH_LONG).show();
      } else if (intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false)) {
        // A download that is done, or was already in the cache, plays when asked to.
        play(intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI));
      }

      ((BaseAdapter)getListAdapter()).notifyDataSetChanged();

      // A status change comes from the map itself and needs no correction pass.
      if (!AudioCacheService.BROADCAST_STATUS_CHANGE.equals(action)) {
        CacheStateTask task = new CacheStateTask();
        task.owner = Audio109894.this;
        task.execute();
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_player);

    continuousPlay = getResources().getBoolean(R.bool.continuous_play);
    // Process-wide and volatile, so each new screen overwrites it from resources.
    CacheSettings.limited = getResources().getBoolean(R.bool.cache_limited);

    playlist = new Playlist(getResources().getStringArray(R.array.playlist_titles),
                            getResources().getStringArray(R.array.playlist_paths));
    setListAdapter(new PlaylistAdapter(this, playlist));
    registerForContextMenu(getListView());

    timeCurrentView = findViewById(R.id.time_current);
    seekBar = findViewById(R.id.seek_bar);
    seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
    progressRunnable = new ProgressUpdateRunnable(this);
    playButton = findViewById(R.id.play_button);
    playButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        togglePlay();
      }
    });

    // A missing position key gives -1, as when the service was unbound at save time, and -1 means
    // no seek; a saved 45000 would seek to 0:45.
    if (savedInstanceState != null) {
      initialSeekPosition = savedInstanceState.getInt("position", -1);
      needsInitialSeek = initialSeekPosition >= 0;
      showingTrackInfo = savedInstanceState.getBoolean("showingTrackInfo");
      // Read by index in the order onSaveInstanceState writes it: title, artist, album, year,
      // shoutcast, source.
      String[] info = savedInstanceState.getStringArray("trackInfo");
      trackInfoTitle = info[0];
      trackInfoArtist = info[1];
      trackInfoAlbum = info[2];
      trackInfoYear = info[3];
      trackInfoShoutcast = info[4];
      trackInfoSource = info[5];
      trackInfoScrollY = savedInstanceState.getInt("trackInfoScrollY");
      lastBadHtml = savedInstanceState.getString("lastBadHtml");
    }

    // Only the state change and the listed cache actions reach the receiver; the default category
    // matches the one the services add to their broadcasts.
    IntentFilter filter = new IntentFilter(AudioService.BROADCAST_STATE_CHANGE);
    filter.addAction(AudioCacheService.BROADCAST_ERROR);
    filter.addAction(AudioCacheService.BROADCAST_DOWNLOADING);
    filter.addAction(AudioCacheService.BROADCAST_DOWNLOADED);
    filter.addAction(AudioCacheService.BROADCAST_ALREADY_IN_CACHE);
    filter.addAction(AudioCacheService.BROADCAST_DELETED);
    filter.addAction(AudioCacheService.BROADCAST_LOADED);
    filter.addAction(AudioCacheService.BROADCAST_STATUS_CHANGE);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    // From Android 13 a runtime receiver must say whether it is exported; not exported keeps it to
    // broadcasts from this app.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(receiver, filter);
    }

    // BIND_AUTO_CREATE creates each service if it is not running; the two connection objects
    // receive the binders.
    bindService(new Intent(this, AudioService.class), playerConnection, BIND_AUTO_CREATE);
    bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
  }

  @Override
  protected void onDestroy()
  {
    // Undoes onCreate: the receiver, any pending progress and blink callbacks, both bindings, then
    // a descriptor left open by a tag read.
    unregisterReceiver(receiver);
    seekBar.removeCallbacks(progressRunnable);
    handler.removeCallbacks(blinkLoop);
    unbindService(playerConnection);
    unbindService(cacheConnection);
    closeTrackInfoDescriptor(this);
    super.onDestroy();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Saved only while bound; getPosition gives -1 unless playing or paused, which onCreate reads
    // as no seek.
    if (audioService != null) {
      outState.putInt("position", audioService.getPosition());
    }
    outState.putBoolean("showingTrackInfo", showingTrackInfo);
    outState.putStringArray("trackInfo", new String[] {
        trackInfoTitle, trackInfoArtist, trackInfoAlbum,
        trackInfoYear, trackInfoShoutcast, trackInfoSource });
    // The live scroll offset when the info view exists, else the value restored earlier, so an
    // unshown dialog keeps its old offset.
    outState.putInt("trackInfoScrollY", (trackInfoScrollView != null)
        ? trackInfoScrollView.getScrollY() : trackInfoScrollY);
    outState.putString("lastBadHtml", lastBadHtml);
  }

  /**
   * The list position is used as the playlist index.
   */
  @Override
  protected void onListItemClick(ListView list, View view, int position, long id)
  {
    if (audioService != null) {
      audioService.play(position);
    }
  }

  /**
   * Preparing matches no branch, so a tap while a track prepares does nothing; from Stopped
   * playback starts at item 0.
   */
  private void togglePlay()
  {
    if (audioService == null) {
      return;
    } else if (audioService.isPlaying()) {
      audioService.pause();
    } else if (audioService.isPaused()) {
      audioService.resume();
    } else if (audioService.getState() == PlaybackState.Stopped) {
      audioService.play(0);
    }
  }

  // Plays the playlist item with this path.
  private void play(String path)
  {
    for (int n = 0; audioService != null && n < playlist.size(); n++) {
      if (playlist.get(n).getPath().equals(path)) {
        audioService.play(n);
        return;
      }
    }
  }

  /**
   * False while preparing or stopped, or when the service holds some other playlist.
   */
  boolean isPlayingPlaylist()
  {
    return audioService != null && playlist != null
        && playlist.matches(audioService.getPlaylist())
        && (audioService.isPlaying() || audioService.isPaused());
  }

  /**
   * A position of -1 when stopped is shown as 0:00 through the max.
   */
  void updateSeekBar()
  {
    if (seekBar != null && audioService != null) {
      int position = audioService.getPosition();
      seekBar.setMax(audioService.getDuration());
      seekBar.setProgress(position);
      setTimeCurrent(formatTime(Math.max(position, 0)));
    }
  }

  void setTimeCurrent(String time)
  {
    if (timeCurrentView != null) {
      timeCurrentView.setText(time);
    }
  }

  /**
   * Menu ids: 1 track info, 2 download, 3 cancel download, 4 delete download; a remote item gets
   * exactly one cache action, chosen by status, and none while the cache service is unbound.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    AudioItem item = playlist.get(((AdapterView.AdapterContextMenuInfo)menuInfo).position);
    menu.add(0, 1, 0, R.string.track_info);
    if (item.isRemote() && audioCacheService != null) {
      String path = item.getPath();
      if (audioCacheService.getStatus(path) == CacheStatus.DOWNLOADING) {
        menu.add(0, 3, 0, R.string.cancel_download);
      } else if (audioCacheService.isCached(path)) {
        menu.add(0, 4, 0, R.string.delete_download);
      } else {
        menu.add(0, 2, 0, R.string.download);
      }
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem menuItem)
  {
    // Id 1 works without the cache service; the cache actions return false while it is unbound.
    AudioItem item = playlist.get(((AdapterView.AdapterContextMenuInfo)menuItem.getMenuInfo()).position);
    if (menuItem.getItemId() == 1) {
      showTrackInfo(item);
    } else if (audioCacheService == null) {
      return false;
    } else if (menuItem.getItemId() == 2) {
      audioCacheService.download(item.getPath(), false, false);
    } else if (menuItem.getItemId() == 3) {
      audioCacheService.cancelDownload(item.getPath());
    } else if (menuItem.getItemId() == 4) {
      audioCacheService.deleteCachedFile(item.getPath());
    }
    return true;
  }

  // A local file or a downloaded copy has its tags read; a stream has its headers read.
  private void showTrackInfo(AudioItem item)
  {
    // For a remote item this is its cache path, so it exists only once downloaded.
    File file = item.getLocalFile();
    if (!item.isRemote() || file.exists()) {
      try {
        // The descriptor spans the whole file and stays open in the field for the task until
        // closeTrackInfoDescriptor closes it.
        trackInfoDescriptor = new AssetFileDescriptor(
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
      } catch (IOException ioEx) {
        runOnUiThread(new UnableToInfoRunnable(this));
        return;
      }
      // The progress dialog is shown before the task starts, and trackInfoTask is set before
      // execute.
      showDialog(3);
      MetadataTask task = new MetadataTask(new MetadataCallback(this, item));
      trackInfoTask = task;
      task.execute(new AssetFileDescriptor[] { trackInfoDescriptor });

    } else {
      // A stream that failed before shows its incomplete info at once; a later answer completes it.
      if (item.getPath().equals(lastBadHtml)) {
        runOnUiThread(new TrackSetupRunnable(this, item));
      } else {
        showDialog(3);
      }
      TrackInfoSource source = new TrackInfoSource(new TrackLoadListener(this, item));
      trackInfoTask = source;
      source.execute(item.getPath());
    }
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    // The scroll view is kept in a field so onPrepareDialog and onSaveInstanceState can reach it.
    if (id == 2) {
      trackInfoScrollView = (ScrollView)getLayoutInflater().inflate(R.layout.track_info, null);
      AlertDialog dialog = new AlertDialog.Builder(this)
          .setTitle(R.string.track_info)
          .setView(trackInfoScrollView)
          .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
          .create();
      dialog.setOnCancelListener(new DialogCancelListener(this));
      return dialog;
    } else if (id == 3) {
      ProgressDialog progress = new ProgressDialog(this);
      progress.setMessage(getString(R.string.loading));
      progress.setOnCancelListener(new CancelTaskListener(this));
      return progress;
    }
    return null;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    // The text is refilled on every show, since a created dialog is reused; the scroll restore is
    // posted to the view.
    if (id == 2) {
      ((TextView)trackInfoScrollView.findViewById(R.id.info_text)).setText(
          getString(R.string.track_info_text, trackInfoTitle, trackInfoArtist, trackInfoAlbum,
                    trackInfoYear, trackInfoShoutcast, trackInfoSource));
      trackInfoScrollView.post(new ScrollRunnable(this, trackInfoScrollView));
    }
  }

  /**
   * Minutes are not wrapped into hours: 3725000 ms gives 62:05.
   */
  static String formatTime(int ms)
  {
    return String.format("%d:%02d", ms / 60000, (ms / 1000) % 60);
  }

  /**
   * Tag fields are blanked, the stream's info entries go one per line into the shoutcast field,
   * and the task reference is dropped.
   */
  static void setLoadedTrackInfo(Audio109894 owner, AudioItem item, TrackInfo info)
  {
    owner.trackInfoTask = null;
    owner.trackInfoTitle = item.getTitle();
    owner.trackInfoArtist = "";
    owner.trackInfoAlbum = "";
    owner.trackInfoYear = "";
    owner.trackInfoShoutcast = TextUtils.join("\n", info.entries);
    owner.trackInfoSource = item.getSource();
  }

  static boolean cachedFileExists(Audio109894 owner, String path)
  {
    // Needs a bound cache service.
    return new File(owner.audioCacheService.getCachePath(path)).exists();
  }

  static void showLoadedTrackInfo(Audio109894 owner, AudioItem item, TrackInfo info)
  {
    // Posts to the UI thread, so it may be called from a background thread.
    owner.runOnUiThread(new TrackLoadRunnable(owner, item, info));
  }

  static void clearLastBadHtml(Audio109894 owner, String path)
  {
    if (path.equals(owner.lastBadHtml)) {
      owner.lastBadHtml = null;
    }
  }

  static void resetTrackInfoScroll(Audio109894 owner)
  {
    owner.trackInfoScrollY = 0;
  }

  static boolean isContinuousPlay()
  {
    return continuousPlay;
  }

  static void clearTrackInfoTask(Audio109894 owner)
  {
    owner.trackInfoTask = null;
  }

  /**
   * A close error is ignored and the field is cleared either way, so a second call does nothing.
   */
  static void closeTrackInfoDescriptor(Audio109894 owner)
  {
    if (owner.trackInfoDescriptor != null) {
      try {
        owner.trackInfoDescriptor.close();
      } catch (IOException ioEx) {
      }
      owner.trackInfoDescriptor = null;
    }
  }

  static void startBlinking(Audio109894 owner)
  {
    owner.handler.removeCallbacks(owner.blinkLoop);
    owner.handler.post(owner.blinkLoop);
  }

  // Shows the player's state: the play button, the seek bar, and the progress or the blinking.
  static void showPlayerState(Audio109894 owner)
  {
    AudioService service = owner.audioService;
    owner.seekBar.removeCallbacks(owner.progressRunnable);
    owner.handler.removeCallbacks(owner.blinkLoop);
    owner.timeCurrentView.setVisibility(View.VISIBLE);
    owner.updateSeekBar();

    boolean playing = service != null && service.isPlaying();
    owner.playButton.setText(playing ? R.string.pause : R.string.play);
    if (playing) {
      owner.seekBar.post(owner.progressRunnable);
    } else if (service != null && service.isPaused()) {
      startBlinking(owner);
    }
  }

  static void seekToInitialPosition(Audio109894 owner)
  {
    // Needs a bound service; the seek does nothing unless it is playing or paused.
    owner.audioService.seekTo(owner.initialSeekPosition);
  }

  static void clearInitialSeek(Audio109894 owner)
  {
    owner.needsInitialSeek = false;
  }

  static void clearAudioCacheService(Audio109894 owner)
  {
    owner.audioCacheService = null;
  }
}
