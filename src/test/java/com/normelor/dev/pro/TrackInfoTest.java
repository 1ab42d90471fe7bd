/*
 * Tests the track-info feature reached through context-menu item 1. For a downloaded copy, the
 * text comes from tags read through Robolectric's metadata retriever shadow; for a stream, it
 * comes from response headers of a local HTTP server, with unreachable or HTML answers producing a
 * toast and setting lastBadHtml. A third test recreates the activity while the info dialog is open
 * and expects a new dialog with the same text and scroll position. The text helper fails unless
 * the latest dialog is showing.
 */
package com.normelor.dev.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest
{
  private static final String MORNING = "https://example.com/audio/morning.mp3";

  // The screen over a tagged downloaded copy of MORNING and a missing local file.
  private static Host tagged() throws Exception
  {
    Host host = new Host().online();
    host.audioService.setPlaylist(new Playlist(new String[] { "Morning", "Gone" },
                                               new String[] { MORNING, "/no/such.mp3" }));
    host.launch();
    File file = new File(AudioCacheMap.EMPTY.generateFilePath(MORNING));
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), new byte[] { 1 });
    // Maps every file-descriptor source to the key "tagged", so the metadata added under that key
    // is returned whichever file the screen opens.
    DataSource.setFileDescriptorTransform((fd, offset) -> "tagged");
    tag(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Band");
    tag(MediaMetadataRetriever.METADATA_KEY_ALBUM, "Songs");
    tag(MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");
    return host;
  }

  private static void tag(int key, String value)
  {
    ShadowMediaMetadataRetriever.addMetadata("tagged", key, value);
  }

  // The text of the shown dialog 2.
  private static String text()
  {
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    return ((TextView)dialog.findViewById(R.id.info_text)).getText().toString();
  }

  @Test // Job 1: cancelling dialog 3 drops the task; then the tags; a missing file's toast.
  public void showsTheTagsOfADownloadedCopy() throws Exception
  {
    Host host = tagged();
    Audio109894 screen = host.controller.get();
    host.choose(0, 1);
    // Item 1 first shows a progress dialog and starts trackInfoTask; cancelling that dialog must
    // cancel the task and, once it finishes, leave neither dialog nor showingTrackInfo set.
    Dialog progress = ShadowDialog.getLatestDialog();
    AsyncTask task = (AsyncTask)screen.trackInfoTask;
    shadowOf(progress).getOnCancelListener().onCancel(progress);
    assertTrue(task.isCancelled());
    host.await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    assertFalse(progress.isShowing() || screen.showingTrackInfo);

    host.choose(0, 1);
    host.await(() -> screen.showingTrackInfo);
    // The artist line comes from the album-artist tag, and the source line shows the URL, not the
    // local copy's path.
    assertEquals("Title: Morning\nArtist: Band\nAlbum: Songs\nYear: 2001\n\nSource: " + MORNING,
                 text());
    assertEquals("Band", screen.trackInfoArtist);

    // Row 1 points at a local file that does not exist, so only a toast may follow.
    host.choose(1, 1);
    host.idle();
    assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
  }

  @Test // Job 2: an unreachable server, an HTML answer, then the incomplete info and the headers.
  public void showsTheHeadersOfAStream() throws Exception
  {
    // Binding port 0 picks a free port; closing it at once leaves nothing listening there, so
    // requests to gone fail to connect.
    ServerSocket closed = new ServerSocket(0);
    closed.close();
    String gone = "http://127.0.0.1:" + closed.getLocalPort() + "/gone";
    Host host = new Host().online().playlist("/stream");
    String url = host.url("/stream");
    host.audioService.setPlaylist(new Playlist(new String[] { "Radio", "Gone" },
                                               new String[] { url, gone }));
    // The handler reads the content type on each request, letting the test switch the same URL
    // from an HTML answer to an audio one.
    AtomicReference<String> type = new AtomicReference<>("text/html");
    host.server.createContext("/stream", exchange -> {
      exchange.getResponseHeaders().add("Content-Type", type.get());
      exchange.getResponseHeaders().add("icy-name", "Jazz FM");
      exchange.getResponseHeaders().add("icy-genre", "Jazz");
      // A length of -1 sends headers with no body.
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
    });
    Audio109894 screen = host.launch();
    host.choose(1, 1);
    host.await(() -> ShadowToast.shownToastCount() == 1);
    assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
    assertEquals(gone, screen.lastBadHtml);
    host.choose(0, 1);
    host.await(() -> ShadowToast.shownToastCount() == 2);
    assertEquals(url, screen.lastBadHtml);

    // With an audio type the dialog shows at once with empty artist, album and year; once the
    // headers arrive, lastBadHtml clears and the text gains the icy fields.
    type.set("audio/mpeg");
    host.choose(0, 1);
    assertEquals("Title: Radio\nArtist: \nAlbum: \nYear: \n\nSource: " + url, text());
    host.await(() -> screen.lastBadHtml == null);
    String text = text();
    assertTrue(text, text.startsWith("Title: Radio\n") && text.endsWith("\nSource: " + url));
    assertTrue(text, text.contains("Icy-name: Jazz FM") && text.contains("Icy-genre: Jazz"));
  }

  @Test // Job 3: a re-created screen shows dialog 2 again, scrolled; OK and cancel close it.
  public void keepsTheDialogAcrossARecreation() throws Exception
  {
    Host host = tagged();
    // Fifty album lines make the info text tall enough to scroll, so the 30-pixel offset can be
    // checked after recreation.
    tag(MediaMetadataRetriever.METADATA_KEY_ALBUM, "Songs\n".repeat(50));
    host.choose(0, 1);
    host.await(() -> host.controller.get().showingTrackInfo);
    String text = text();
    Dialog old = ShadowDialog.getLatestDialog();
    old.findViewById(R.id.info_scroll).scrollTo(0, 30);
    host.controller.recreate();
    host.idle();
    Audio109894 screen = host.controller.get();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertNotSame(old, dialog);
    assertEquals(text, text());
    assertEquals(30, screen.trackInfoScrollY);
    assertEquals(30, dialog.findViewById(R.id.info_scroll).getScrollY());

    ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The positive button must close the dialog and clear showingTrackInfo; cancelling a reopened
    // dialog must clear it as well.
    host.idle();
    assertFalse(dialog.isShowing() || screen.showingTrackInfo);
    host.choose(0, 1);
    host.await(() -> screen.showingTrackInfo);
    ShadowDialog.getLatestDialog().cancel();
    host.idle();
    assertFalse(screen.showingTrackInfo);
  }
}
