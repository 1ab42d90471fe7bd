/*
 * Callback that receives a track's metadata once it has been loaded.
 */
package com.normelor.dev.pro;

public interface MetadataListener
{
  void onMetadataLoaded(TrackMetadata metadata);
}
