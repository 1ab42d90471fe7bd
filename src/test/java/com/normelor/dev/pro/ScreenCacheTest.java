/*
 * Exercises the playlist screen's cache features on a Robolectric host backed by a local HTTP
 * server. Each test drives rows through context-menu choices, list clicks or direct cache-service
 * calls, then waits on row status text, cache-service state or recorded broadcasts. A fresh host
 * per test serves a 4096-byte /a.mp3, a /b.mp3 that sends 1024 bytes and then blocks on the
 * release latch, and lists /missing.mp3 with no handler behind it. The correct helper runs one
 * CacheStateTask against the screen and reports whether the list adapter signalled a change.
 */
package com.normelor.dev.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreenCacheTest
{
  /**
   * Holds the /b.mp3 response open so that download stays in progress until the test counts down;
   * a count of one means a single countDown releases it.
   */
  private final CountDownLatch release = new CountDownLatch(1);
  private Host host;
  private Audio109894 screen;

  @Before
  public void launch() throws Exception
  {
    host = new Host().online().playlist("/a.mp3", "/b.mp3", "/missing.mp3");
    host.serve("/a.mp3", "audio/mpeg", new byte[4096]);
    host.server.createContext("/b.mp3", exchange -> {
      // A length of 0 makes the JDK server send an open-ended chunked body, so the client keeps
      // reading after the first 1024 bytes until the handler closes.
      exchange.sendResponseHeaders(200, 0);
      exchange.getResponseBody().write(new byte[1024]);
      exchange.getResponseBody().flush();
      try {
        release.await();
      } catch (InterruptedException e) {
      }
      exchange.close();
    });
    screen = host.launch();
  }

  private String url(int row)
  {
    return screen.playlist.get(row).getPath();
  }

  private String status(int row)
  {
    return host.row(row, R.id.row_status).getText().toString();
  }

  private List<String> statusChanges(String url)
  {
    List<String> changes = new ArrayList<>();
    // Robolectric records every broadcast the app sent in order, so filtering by action and
    // EXTRA_FILE yields the sequence of statuses announced for one URL.
    for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
      if (AudioCacheService.BROADCAST_STATUS_CHANGE.equals(intent.getAction())
          && url.equals(intent.getStringExtra(AudioCacheService.EXTRA_FILE))) {
        changes.add(intent.getStringExtra(AudioCacheService.EXTRA_STATUS));
      }
    }
    return changes;
  }

  // Runs a correction pass and tells whether it refreshed the list.
  private boolean correct() throws Exception
  {
    // A one-element array lets the anonymous observer set the flag, since captured locals must be
    // effectively final.
    boolean[] refreshed = { false };
    ((BaseAdapter)screen.getListAdapter()).registerDataSetObserver(new DataSetObserver()
    {
      @Override
      public void onChanged()
      {
        refreshed[0] = true;
      }
    });
    // The observer is registered before execute, so any change notified during the pass is seen
    // before the flag is read.
    CacheStateTask task = new CacheStateTask();
    task.owner = screen;
    task.execute();
    host.await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    return refreshed[0];
  }

  @Test
  public void downloadCancelAndDeleteFromARow() throws Exception
  {
    // Item 2 is offered on a row without a copy; the download must announce QUEUED, DOWNLOADING,
    // DOWNLOADED in that order and leave all 4096 served bytes.
    assertNotNull(host.menu(0).findItem(2));
    host.choose(0, 2);
    host.await(() -> "Downloaded".equals(status(0)));
    assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED"), statusChanges(url(0)));
    File copy = new File(host.cacheService.getCachePath(url(0)));
    assertEquals(4096, copy.length());

    // Row 1 stalls after 1024 bytes, so item 3 cancels mid-download; idle runs the cancel before
    // the latch lets the server finish, and no partial file may remain.
    host.choose(1, 2);
    host.await(() -> "Downloading".equals(status(1)));
    host.choose(1, 3);
    host.idle();
    release.countDown();
    host.await(() -> "Cancelled".equals(status(1)));
    assertFalse(new File(host.cacheService.getCachePath(url(1))).exists());

    // Item 4 on a downloaded row deletes the copy, returns the row to Ready and offers item 2
    // again.
    assertNotNull(host.menu(0).findItem(4));
    host.choose(0, 4);
    host.await(() -> "Ready".equals(status(0)));
    assertFalse(copy.exists());
    assertNotNull(host.menu(0).findItem(2));

    // No handler exists for /missing.mp3, so the server answers 404, which must show as Error with
    // an "HTTP 404" toast.
    host.choose(2, 2);
    host.await(() -> "Error".equals(status(2)));
    assertEquals("HTTP 404", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void aCopyAlreadyInTheCachePlaysWhenAskedTo() throws Exception
  {
    // An empty file at row 1's generated cache path, marked as cached, stands for an existing
    // copy, so download must play it locally rather than stream.
    File copy = new File(AudioCacheMap.EMPTY.generateFilePath(url(1)));
    copy.getParentFile().mkdirs();
    new FileOutputStream(copy).close();
    host.cacheService.setFilePath(url(1), copy.getPath());
    host.cacheService.setCached(url(1), true);

    host.cacheService.download(url(1), false, true);
    host.idle();
    assertEquals(url(1), host.audioService.getCurrentItem().getPath());
    assertFalse(host.audioService.isStreaming());
    host.await(() -> "Playing".equals(status(1)));
  }

  @Test
  public void theCorrectionPassFixesStaleStates() throws Exception
  {
    // Fresh states need no correction, so the pass must not refresh the list.
    assertFalse(correct());

    // A PLAYING status with nothing playing and a cached flag pointing at a nonexistent file are
    // both stale; the pass must reset the first to STOPPED and clear the second.
    host.cacheService.setStatus(url(0), CacheStatus.PLAYING);
    host.cacheService.setFilePath(url(1), "/gone");
    host.cacheService.setCached(url(1), true);
    assertTrue(correct());
    assertEquals(CacheStatus.STOPPED, host.cacheService.getStatus(url(0)));
    assertFalse(host.cacheService.isCached(url(1)));

    // Clicking row 2 starts streaming, and the play button must then move it to PAUSED.
    shadowOf(screen.getListView()).performItemClick(2);
    host.idle();
    host.await(() -> host.cacheService.getStatus(url(2)) == CacheStatus.STREAMING);
    screen.findViewById(R.id.play_button).performClick();
    host.await(() -> host.cacheService.getStatus(url(2)) == CacheStatus.PAUSED);

    // CacheSettings.limited is static, so it is set only around this pass, in which a QUEUED row
    // is expected to end up cached.
    CacheSettings.limited = true;
    host.cacheService.setStatus(url(0), CacheStatus.QUEUED);
    correct();
    host.await(() -> host.cacheService.isCached(url(0)));
    CacheSettings.limited = false;

    // With external storage removed, the pass must report a change and clear row 0's cached flag.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
    assertTrue(correct());
    assertFalse(host.cacheService.isCached(url(0)));
  }

  @Test
  public void theScreenKeepsWorkingWhenTheCacheServiceGoes()
  {
    // Calls onServiceDisconnected on every bound CacheServiceConnection; the screen must drop its
    // service reference yet still play, show an empty status and offer no item 2.
    shadowOf(host.app).getBoundServiceConnections().stream()
        .filter(connection -> connection instanceof CacheServiceConnection)
        .forEach(connection -> connection.onServiceDisconnected(null));
    assertNull(screen.audioCacheService);
    assertFalse(screen.audioCacheBound);

    shadowOf(screen.getListView()).performItemClick(0);
    host.idle();
    assertTrue(host.audioService.isPlaying());
    assertEquals("", status(0));
    assertNull(host.menu(0).findItem(2));
  }
}
