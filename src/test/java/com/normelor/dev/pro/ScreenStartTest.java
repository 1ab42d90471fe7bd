/*
 * Checks the playlist screen's first display and its picture loading. One test expects three rows
 * titled from the default playlist, a picture loaded asynchronously into the first row, paths read
 * from the playlist_paths resource and a bound cache service. The other loads the same ImageLoader
 * index twice and evicts the cached picture while the second delivery is still queued on the main
 * thread, then expects that delivery to arrive anyway.
 */
package com.normelor.dev.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenStartTest
{
  @Test
  public void listsThePlaylistWithItsPictures() throws Exception
  {
    Host host = new Host();
    Audio109894 screen = host.launch();

    assertEquals(3, screen.getListView().getChildCount());
    assertEquals("Morning", host.row(0, R.id.row_title).getText().toString());
    assertEquals("Evening", host.row(2, R.id.row_title).getText().toString());
    ImageView picture = (ImageView)screen.getListView().getChildAt(0).findViewById(R.id.row_image);
    // The picture loads off the main thread, so the test waits instead of asserting at once.
    host.await(() -> picture.getDrawable() != null);
    assertEquals(screen.getResources().getStringArray(R.array.playlist_paths)[0],
                 screen.playlist.get(0).getPath());
    assertNotNull(screen.audioCacheService);
  }

  @Test
  public void deliversACachedPictureEvictedBeforeItsDelivery() throws Exception
  {
    Host host = new Host();
    Audio109894 screen = host.launch();
    ImageLoader loader = new ImageLoader(screen, R.array.playlist_images);
    Drawable[] delivered = new Drawable[2];
    loader.load(0, drawable -> delivered[0] = drawable);
    host.await(() -> delivered[0] != null);

    loader.load(0, drawable -> delivered[1] = drawable);
    // Polls at 10 ms steps, failing after 500 tries, until the main looper has a queued message,
    // meaning the second delivery is pending but not yet run.
    for (int n = 0; shadowOf(Looper.getMainLooper()).isIdle(); n++) {
      assertTrue("no delivery queued", n < 500);
      Thread.sleep(10);
    }
    // A later, larger picture evicts the cached one before the main thread delivers it.
    loader.cache.putDrawable(9, new BitmapDrawable(screen.getResources(),
        Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888)));
    // A 2000 by 2000 ARGB_8888 bitmap takes 2000 × 2000 × 4 = 16,000,000 bytes; this check
    // confirms entry 0 really is gone before delivery.
    assertNull(loader.cache.getDrawable(0));
    host.await(() -> delivered[1] != null);
  }
}
