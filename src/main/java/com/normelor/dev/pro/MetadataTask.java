package com.normelor.dev.pro;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * The class implementing the loader for track metadata in the asynchronous
 * execution queue.
 * 
 */
public final class MetadataTask extends AsyncTask implements MetadataLoader
{
  private MetadataListener listener;
  
  /**
   * Creates a new instance of the {@code MetadataTask} class, specifying
   * the callback listener for metadata loaded by the task.
   * 
   * @param listener  The callback listener for metadata loaded by the task.
   */
  public MetadataTask(MetadataListener listener) 
  {
    this.listener = listener;
  }
  
  /**
   * Returns the metadata contained in the provided audio file.
   * 
   * @param params  The descriptors of the audio file; only the first is read.
   * @return  The metadata of the file, or empty metadata if it could not
   *          be read.
   */
  private static TrackMetadata readMetadata(AssetFileDescriptor ... params)
  {
    MediaMetadataRetriever mediaMetadata = new MediaMetadataRetriever();

    // Only the first descriptor is read; an empty array throws here, and a null first entry yields
    // empty metadata.
    if (params[0] != null) {
      try {
        AssetFileDescriptor descriptor = params[0];

        mediaMetadata.setDataSource(descriptor.getFileDescriptor(), 
                                    descriptor.getStartOffset(),
                                    descriptor.getLength());

        // The album artist is used when no artist is present.
        
        String artist = mediaMetadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        return new TrackMetadataBuilder()
                       .setTitle(mediaMetadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                       .setArtist(artist != null
                                  ? artist
                                  : mediaMetadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                       .setAlbum(mediaMetadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                       .setYear(mediaMetadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                       .setDuration(mediaMetadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                       .setGenre(mediaMetadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                       .build();

      } catch (IllegalArgumentException illegalArgEx) {
        // Bad descriptors land here; the result falls through to empty metadata, not an exception.
        illegalArgEx.printStackTrace();

      } catch (RuntimeException runtimeEx) {
        runtimeEx.printStackTrace();

      } finally {
        // The retriever is released in every case, including the early return from the try block.
        try { mediaMetadata.release(); } catch (java.io.IOException ioEx) { }
      }
    }

    // Reached on a null descriptor or any runtime failure, so the listener never gets null from
    // this path.
    return TrackMetadata.empty();
  }

  /**
   * The method which retrieves the metadata in the background thread.
   */
  @Override
  protected final Object doInBackground(Object[] params) 
  {        
    return readMetadata((AssetFileDescriptor[])params);
  }

  /**
   * The method which is called if the metadata loading task is cancelled.
   */
  @Override
  protected final void onCancelled() 
  {
    // Dropping the listener ensures a cancelled task cannot call back even if a result arrives.
    listener = null;
  }

  /**
   * The method which calls the metadata loading listener.
   */
  @Override
  protected final void onPostExecute(Object result) 
  {
    TrackMetadata met = (TrackMetadata)result;
    
    // The cancelled check is repeated in case cancellation comes after the background work
    // finishes.
    if (!isCancelled() && listener != null) {
      listener.onMetadataLoaded(met);
    }
  }

}
