package com.normelor.dev.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
    host.await(() -> picture.getDrawable() != null);
    assertEquals(screen.getResources().getStringArray(R.array.playlist_paths)[0],
                 screen.playlist.get(0).getPath());
    assertNotNull(screen.audioCacheService);
  }
}
