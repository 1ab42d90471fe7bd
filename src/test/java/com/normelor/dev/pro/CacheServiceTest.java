/*
 * Robolectric tests of AudioCacheService against a local HTTP server run by Host, covering
 * downloads, failures, cancellation, deletion, keeping the cache list across runs, and status
 * broadcasts. Each test starts from a Host that is online with an empty playlist, serves a
 * 20000-byte body as audio at /a.mp3 (counting hits) and as HTML at /a.html. Host.await polls
 * while delivering main-looper work. Assertions read both the service's state and the broadcasts
 * recorded by the shadow application.
 */
package com.normelor.dev.pro;

import static com.normelor.dev.pro.AudioCacheService.*;
import static com.normelor.dev.pro.CacheStatus.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheServiceTest
{
  /**
   * Only the length is checked, against the size of the cached file.
   */
  private static final byte[] BODY = new byte[20000];
  /**
   * Counts requests to /a.mp3, so a second download can be shown to be answered from the cache.
   */
  private final AtomicInteger hits = new AtomicInteger();
  private Host host;
  private AudioCacheService s;
  private String url;

  @Before
  public void serve() throws Exception
  {
    host = new Host().online().playlist();
    s = host.cacheService;
    url = host.url("/a.mp3");
    host.serve("/a.html", "text/html", BODY);
    host.server.createContext("/a.mp3", ex -> {
      hits.incrementAndGet();
      ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
      ex.sendResponseHeaders(200, BODY.length);
      ex.getResponseBody().write(BODY);
      ex.close();
    });
  }

  private void download(String u) throws Exception
  {
    s.onStartCommand(new Intent(ACTION_DOWNLOAD).putExtra(EXTRA_FROM_URI, u).putExtra(EXTRA_AUTOPLAY, true), 0, 1);
    // QUEUED and DOWNLOADING are the in-flight states waited out; any other status, ERROR
    // included, ends the wait, and await fails after 500 polls of 20 ms, about ten seconds.
    host.await(() -> !asList(QUEUED, DOWNLOADING).contains(s.getStatus(u)));
  }

  // The broadcasts of these actions, as "ACTION extras..." (extras sorted by key).
  private List<String> sent(String... actions)
  {
    List<String> sent = new ArrayList<>();
    for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
      if (asList(actions).contains(i.getAction())) {
        // The greedy pattern strips everything up to the last dot, so an action such as
        // x.y.DOWNLOADED prints as DOWNLOADED.
        String text = i.getAction().replaceAll(".*\\.", "");
        // Extras print in sorted key order, so the expected strings list values in that order
        // rather than by meaning.
        for (String key : new TreeSet<>(i.getExtras().keySet())) {
          text += " " + i.getExtras().get(key);
        }
        sent.add(text);
      }
    }
    return sent;
  }

  // The file lands at generateFilePath, cached and DOWNLOADED; a second request is served from the cache.
  @Test
  public void downloadsOnceIntoTheCache() throws Exception
  {
    download(url);
    String path = s.generateFilePath(url);
    assertEquals(BODY.length, new File(path).length());
    assertTrue(s.isCached(url) && s.getStatus(url) == DOWNLOADED);
    assertEquals(asList("DOWNLOADING " + url + " " + path, "DOWNLOADED true " + url + " " + path),
        sent(BROADCAST_DOWNLOADING, BROADCAST_DOWNLOADED));
    download(url);
    assertEquals(asList("ALREADY_IN_CACHE true " + url + " " + path), sent(BROADCAST_ALREADY_IN_CACHE));
    // One hit in all: the second request was served from the cache without contacting the server.
    assertEquals(1, hits.get());
  }

  // HTML, a 404 and a closed port end in ERROR with a message and no file; offline nothing starts.
  @Test
  public void failedDownloadsLeaveNoFile() throws Exception
  {
    // Binding port 0 and closing the socket yields a port that nothing is listening on, so the
    // third URL fails to connect.
    ServerSocket closed = new ServerSocket(0);
    closed.close();
    // No handler exists for /b.mp3, so the JDK server answers 404.
    String[] urls = {host.url("/a.html"), host.url("/b.mp3"), "http://127.0.0.1:" + closed.getLocalPort() + "/a.mp3"};
    for (String u : urls) {
      download(u);
      assertEquals(ERROR, s.getStatus(u));
    }
    List<String> errors = sent(BROADCAST_ERROR);
    // Each download finishes before the next starts, so errors arrive in request order; the
    // closed-port case needs only some message.
    assertTrue(errors.toString(), errors.get(0).contains("text/html") && errors.get(1).contains("404")
        && errors.get(2).matches("ERROR .+"));
    // No partial or temporary file survives any of the failures.
    assertEquals(0, new File(s.getCacheDirectory()).list().length);
    // Without an active network download refuses at once: the never-tried URL stays NONE, and the
    // earlier failure keeps ERROR.
    shadowOf(host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    // Both calls must return false; with ||, the second runs only because the first did.
    assertFalse(s.download(url, false, false) || s.download(urls[1], false, false));
    assertEquals(asList(NONE, ERROR), asList(s.getStatus(url), s.getStatus(urls[1])));
  }

  // cancelDownload returns while the server stalls mid-body; then CANCELLED and no file.
  @Test
  public void cancelStopsTheTransfer() throws Exception
  {
    // Releases the stalled handler; completeOnTimeout frees the server thread after five seconds
    // even if the test never completes it.
    CompletableFuture<Object> go = new CompletableFuture<>();
    host.server.createContext("/slow.mp3", ex -> {
      // Announces twice the body length, sends half and stalls, holding the download in
      // DOWNLOADING with a partly written .tmp file.
      ex.sendResponseHeaders(200, 2 * BODY.length);
      ex.getResponseBody().write(BODY);
      ex.getResponseBody().flush();
      go.completeOnTimeout(null, 5, TimeUnit.SECONDS).join();
      ex.getResponseBody().write(BODY);
      ex.close();
    });
    String slow = host.url("/slow.mp3");
    File tmp = new File(s.generateFilePath(slow) + ".tmp");
    s.onStartCommand(new Intent(ACTION_DOWNLOAD).putExtra(EXTRA_FROM_URI, slow), 0, 1);
    host.await(() -> s.getStatus(slow) == DOWNLOADING && tmp.length() > 0);
    s.cancelDownload(slow);
    host.idle();
    // go is still pending, so cancelDownload and the delivered main-looper work returned without
    // waiting for the stalled server.
    assertFalse("cancel waited for the server", go.isDone());
    // Releasing the handler lets the transfer end; the service then reaches CANCELLED with neither
    // the .tmp nor the final file left.
    go.complete(null);
    host.await(() -> s.getStatus(slow) == CANCELLED);
    assertEquals(0, new File(s.getCacheDirectory()).list().length);
  }

  // ACTION_DELETE removes a cached file: not cached, READY, DELETED sent.
  @Test
  public void deleteRemovesTheCachedFile() throws Exception
  {
    download(url);
    s.onStartCommand(new Intent(ACTION_DELETE).putExtra(EXTRA_FROM_URI, url), 0, 2);
    host.await(() -> !s.isCached(url));
    assertFalse(new File(s.generateFilePath(url)).exists());
    // After deletion the status is READY rather than NONE.
    assertEquals(READY, s.getStatus(url));
    assertEquals(asList("DELETED " + url + " " + s.generateFilePath(url)), sent(BROADCAST_DELETED));
  }

  // Loaded, saved before a switch, known to a new service, saved on destroy.
  @Test
  public void cacheIsKeptAcrossRuns() throws Exception
  {
    s.switchToCache("a.dat");
    // idle delivers the posted work and broadcasts before loadedFileName is read.
    host.idle();
    assertEquals("a.dat", s.loadedFileName);
    assertFalse(s.hasItem(url));
    download(url);
    // Switching first saves a.dat, now holding url, then loads b.dat, which the broadcast order
    // LOADED a, SAVED a, LOADED b checks.
    s.switchToCache("b.dat");
    host.idle();
    assertEquals(asList("LOADED a.dat", "SAVED a.dat", "LOADED b.dat"), sent(BROADCAST_SAVED, BROADCAST_LOADED));
    assertFalse(s.hasItem(url));
    // A fresh service that loads a.dat must find url cached at the same path, so the entry was
    // written to the file.
    AudioCacheService again = Robolectric.buildService(AudioCacheService.class).create().get();
    again.switchToCache("a.dat");
    host.idle();
    assertTrue(again.isCached(url) && again.getCachePath(url).equals(s.generateFilePath(url)));
    // Loading b.dat does not create it; only onDestroy writes it.
    assertFalse(host.app.getFileStreamPath("b.dat").exists());
    s.onDestroy();
    host.idle();
    assertTrue(host.app.getFileStreamPath("b.dat").exists());
  }

  // Status changes reach STATUS_CHANGE before and after a load.
  @Test
  public void statusChangesAreBroadcast() throws Exception
  {
    // Set before any cache file is loaded, yet still broadcast.
    s.setStatus("u", QUEUED);
    s.switchToCache("a.dat");
    host.idle();
    assertEquals("a.dat", s.loadedFileName);
    s.setStatus("u", ERROR);
    // The repeated ERROR must produce no second broadcast; the expected list holds only one.
    s.setStatus("u", ERROR);
    host.idle();
    assertEquals(asList("STATUS_CHANGE u QUEUED", "STATUS_CHANGE u ERROR"), sent(BROADCAST_STATUS_CHANGE));
  }
}
