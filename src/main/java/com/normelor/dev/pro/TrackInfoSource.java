/*
 * Fetches an HTTP stream's Icy headers on a background thread and reports them to the observer.
 * The URL is the first task parameter, and the request asks for Icy metadata with ten-second
 * connect and read timeouts. The name, genre, description and url headers fill the TrackInfo
 * fields, and every header named icy-something, in any case, adds one "key: value" entry per
 * value. Observer calls come from the worker thread and are skipped once the task is cancelled.
 */
package com.normelor.dev.pro;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class TrackInfoSource extends AsyncTask implements MetadataLoader
{
  private final TrackLoadObserver observer;

  TrackInfoSource(TrackLoadObserver observer)
  {
    this.observer = observer;
  }

  private static String header(HttpURLConnection conn, String name)
  {
    String value = conn.getHeaderField(name);
    return value == null ? "" : value;
  }

  @Override
  protected final Object doInBackground(Object[] params)
  {
    String path = (String)params[0];
    HttpURLConnection conn = null;
    try {
      // A non-HTTP URL fails the cast and is reported as an I/O failure.
      conn = (HttpURLConnection)new URL(path).openConnection();
      conn.setRequestProperty("Icy-MetaData", "1");
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(10000);
      // The header getters swallow I/O failures; this call throws them (an unreachable server).
      conn.getResponseCode();
      String type = conn.getContentType();
      // regionMatches ignores case and checks only the first nine characters, so "TEXT/HTML;
      // charset=utf-8" also counts as an HTML page and is reported as error -3.
      if (type != null && type.regionMatches(true, 0, "text/html", 0, 9)) {
        if (!isCancelled()) { observer.onError(path, -3); }
        return null;
      }
      TrackInfo info = new TrackInfo(this);
      info.title = header(conn, "icy-name");
      info.subtitle = header(conn, "icy-genre");
      info.summary = header(conn, "icy-description");
      info.details = header(conn, "icy-url");
      Iterator it = conn.getHeaderFields().entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry e = (Map.Entry)it.next();
        String key = (String)e.getKey();
        if (key == null || !key.regionMatches(true, 0, "icy-", 0, 4)) { continue; }
        List values = (List)e.getValue();
        for (int i = 0; values != null && i < values.size(); i++) {
          info.entries.add(key + ": " + values.get(i));
        }
      }
      if (!isCancelled()) { observer.onTrackLoaded(info); }
    } catch (IOException | ClassCastException ex) {
      if (!isCancelled()) { observer.onError(path, -1); }
    } finally {
      if (conn != null) { conn.disconnect(); }
    }
    return null;
  }
}
