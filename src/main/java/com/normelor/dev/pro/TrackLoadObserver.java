/*
 * Receives either the loaded track info or an error code for a path.
 */
package com.normelor.dev.pro;

interface TrackLoadObserver
{
  void onTrackLoaded(TrackInfo info);

  void onError(String path, int error);
}
