/*
 * A Robolectric test that also runs as a program: main runs its single test through JUnitCore,
 * prints each failure's trace and exits with 0 on success or 1 otherwise. The test launches the
 * screen, waits until every shown row has a picture, then prints each row's title and status, the
 * time text and the play button's label.
 */
package com.normelor.dev.pro;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on the Robolectric host and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public final class Start
{
  public static void main(String[] args)
  {
    Result result = JUnitCore.runClasses(Start.class);
    result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void start() throws Exception
  {
    Host host = new Host();
    Audio109894 screen = host.launch();
    ListView list = screen.getListView();
    host.await(() -> {
      // Any row still without a drawable keeps the wait going, and so does an empty list, which
      // would otherwise pass at once.
      for (int n = 0; n < list.getChildCount(); n++) {
        if (((ImageView)list.getChildAt(n).findViewById(R.id.row_image)).getDrawable() == null) {
          return false;
        }
      }
      return list.getChildCount() > 0;
    });
    for (int n = 0; n < list.getChildCount(); n++) {
      System.out.println("row " + n + ": " + host.row(n, R.id.row_title).getText()
          + " [" + host.row(n, R.id.row_status).getText() + "] picture loaded");
    }
    System.out.println("time: " + screen.timeCurrentView.getText()
        + ", button: " + ((Button)screen.findViewById(R.id.play_button)).getText());
  }
}
