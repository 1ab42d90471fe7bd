/*
 * Robolectric tests of the player screen Audio109894 together with the real AudioService bound
 * through Host, covering row taps, pause and resume, seeking, continuous play and recreation.
 * Every media source lasts Host.DURATION, 125000 ms, through Host's media info provider. Time
 * moves only when run idles the main looper for a given span, after which Host delivers the
 * remaining posts and started services.
 */
package com.normelor.dev.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest
{
  private Host host;
  private Audio109894 screen;

  @Before
  public void launch()
  {
    host = new Host();
    screen = host.launch();
  }

  private void play(int row)
  {
    // A simulated item click, then idle so queued posts, broadcasts and started services run.
    shadowOf(screen.getListView()).performItemClick(row);
    host.idle();
  }

  private void run(long ms)
  {
    // Advancing the looper clock by ms runs the delayed work due in that span, which moves
    // playback and the screen's timed updates forward.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    host.idle();
  }

  private String button()
  {
    return ((Button)screen.findViewById(R.id.play_button)).getText().toString();
  }

  @Test
  public void tapOnARowStreamsItAndTheProgressFollows()
  {
    play(1);
    assertTrue(host.audioService.isPlaying());
    assertTrue(host.audioService.isStreaming());
    assertEquals(screen.playlist.get(1).getPath(), host.audioService.getCurrentItem().getPath());
    assertEquals("Pause", button());
    // The seek bar's maximum is the track duration in milliseconds.
    assertEquals(Host.DURATION, screen.seekBar.getMax());

    run(2100);
    // After 2100 ms the progress is 2000 within 200, and the time text shows whole seconds, 2 s as
    // 0:02.
    assertEquals(2000, screen.seekBar.getProgress(), 200);
    assertEquals("0:02", screen.timeCurrentView.getText().toString());
  }

  @Test
  public void pauseBlinksTheTimeAndResumeStopsIt()
  {
    play(0);
    run(3000);
    screen.findViewById(R.id.play_button).performClick();
    host.idle();
    assertTrue(host.audioService.isPaused());
    assertEquals("Play", button());
    int progress = screen.seekBar.getProgress();
    int visibility = screen.timeCurrentView.getVisibility();
    run(500);
    // Half a second later the time view's visibility has flipped while the progress stays frozen.
    assertTrue(screen.timeCurrentView.getVisibility() != visibility);
    assertEquals(progress, screen.seekBar.getProgress());

    screen.findViewById(R.id.play_button).performClick();
    host.idle();
    assertTrue(host.audioService.isPlaying());
    run(1000);
    assertEquals(View.VISIBLE, screen.timeCurrentView.getVisibility());
    assertTrue(screen.seekBar.getProgress() > progress);
  }

  @Test
  public void draggingTheSeekBarSeeksOnlyWhileThePlaylistPlays()
  {
    // Before anything plays, a user drag only updates the time text (30000 ms as 0:30), and the
    // service reports position -1.
    shadowOf(screen.seekBar).getOnSeekBarChangeListener().onProgressChanged(screen.seekBar, 30000, true);
    assertEquals(-1, host.audioService.getPosition());
    assertEquals("0:30", screen.timeCurrentView.getText().toString());

    play(0);
    shadowOf(screen.seekBar).getOnSeekBarChangeListener().onProgressChanged(screen.seekBar, 61000, true);
    host.idle();
    // While playing, the same kind of drag seeks the player: 61000 ms within 100, shown as 1:01.
    assertEquals(61000, host.audioService.getPosition(), 100);
    assertEquals("1:01", screen.timeCurrentView.getText().toString());
  }

  @Test
  public void continuousPlayGoesOnToTheNextTrackAndStopsAtTheEnd()
  {
    play(1);
    // DURATION plus 500 ms ends track 1 and play moves on to track 2; the next span ends that
    // track and playback stops.
    run(Host.DURATION + 500);
    assertEquals(screen.playlist.get(2).getPath(), host.audioService.getCurrentItem().getPath());
    assertTrue(host.audioService.isPlaying());

    run(Host.DURATION + 500);
    assertEquals(PlaybackState.Stopped, host.audioService.getState());
    assertEquals("Play", button());

    // configure(false) turns continuous play off, so the track that ends stops instead of
    // advancing.
    host.audioService.configure(false);
    play(0);
    run(Host.DURATION + 500);
    assertEquals(PlaybackState.Stopped, host.audioService.getState());
  }

  @Test
  public void aRecreatedScreenKeepsThePlaylistAndThePausedPlace()
  {
    play(1);
    run(4000);
    screen.findViewById(R.id.play_button).performClick();
    host.idle();
    int position = host.audioService.getPosition();

    // The recreated screen must bind to the same service, adopt its playlist, skip the initial
    // seek, and show the paused position with the Play label.
    host.controller.recreate();
    host.idle();
    Audio109894 recreated = host.controller.get();
    assertSame(host.audioService, recreated.audioService);
    assertTrue(recreated.playlist.matches(host.audioService.getPlaylist()));
    assertFalse(recreated.needsInitialSeek);
    assertEquals(position, host.audioService.getPosition());
    assertEquals(position, recreated.seekBar.getProgress());
    assertEquals("Play", ((Button)recreated.findViewById(R.id.play_button)).getText().toString());
  }
}
