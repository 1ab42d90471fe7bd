package com.normelor.dev.pro;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class CacheStateTask extends AsyncTask
{
  /**
   * Must be set before execute, or doInBackground throws on the first access.
   */
  Audio109894 owner;
  
  @Override
  protected final Object doInBackground(Object[] params) 
  {
    boolean isCacheUpdated = false;
  
    if (owner.playlist != null && owner.audioCacheService != null) {

      // Initialize the path state variable to indicate whether the
      // storage device is currently mounted.
      
      String pathState = Environment.getExternalStorageState();

      boolean hasValidPathState = false;

      // A read-only mount still counts, since cached files only need to be readable.
      if (Environment.MEDIA_MOUNTED.equals(pathState) || 
          Environment.MEDIA_MOUNTED_READ_ONLY.equals(pathState)) 
      {
        hasValidPathState = true;
      }

      // Queued items are downloaded here only when the cache size is limited.
      boolean isCacheSizeLimited = CacheSettings.isLimited();

      if (owner.audioService != null) {
        
        // Determine whether the audio service is playing this playlist,
        // and if so, which item is current.
        
        boolean isPlayingPlaylist = 
            owner.playlist.matches(owner.audioService.getPlaylist());
        
        // When another playlist is playing, the empty item matches nothing, so no entry is treated
        // as current.
        AudioItem currentItem = isPlayingPlaylist 
            ? owner.audioService.getCurrentItem() 
            : AudioItem.empty();
        
        // Check each playlist item for its cache state, and correct any
        // erroneous cache state flags.
        
        int playlistCount = owner.playlist.size();

        // Cancellation is checked before each item, so a cancelled pass stops partway with earlier
        // fixes already applied.
        for (int n = 0; n < playlistCount && !isCancelled(); n++) {
          AudioItem item = owner.playlist.get(n);
          if (item == null) { continue; }

          String path = item.getPath();
          
          boolean audioIsCurrent = item.matches(currentItem);
          
          if (owner.audioCacheService.hasItem(path)) {
            CacheItem cacheItem = owner.audioCacheService.getItem(path);
            
            // A cached item whose file can no longer be found on the
            // storage device is marked as not cached.
            
            if (cacheItem.isCached() && 
                !(hasValidPathState && 
                  Audio109894.cachedFileExists(owner, path))) 
            {
              owner.audioCacheService.setCached(path, false);
              isCacheUpdated = true;
            }

            CacheStatus status = cacheItem.getState();
            
            if (isCacheSizeLimited && status == CacheStatus.QUEUED) {

              // Only remote items without a local file are downloaded; the flags passed are both
              // false.
              if (item.isRemote() && !item.getLocalFile().exists()) {
                owner.audioCacheService.download(item.getPath(), false, false);
              }
              
            } else if ((status == CacheStatus.PLAYING || 
                        status == CacheStatus.STREAMING) &&
                       (!isPlayingPlaylist || !audioIsCurrent)) 
            {
              // The item is marked as playing or streaming but the audio
              // service is not playing it, so mark it as stopped.

              owner.audioCacheService.setStatus(path, CacheStatus.STOPPED);
              isCacheUpdated = true;
            }
          }
            
          // This runs after the stale-state correction, so the current item's status from the
          // service overrides a STOPPED set above.
          if (isPlayingPlaylist && audioIsCurrent) {
            // Update the cache state of the current track according to
            // the audio service.
            
            if (owner.audioService.isPlaying()) {
              if (owner.audioService.isStreaming()) {
                owner.audioCacheService.setStatus(path, CacheStatus.STREAMING);
                isCacheUpdated = true;

              } else {
                owner.audioCacheService.setStatus(path, CacheStatus.PLAYING);
                isCacheUpdated = true;
              }
            
            } else if (owner.audioService.isPaused()) {
              owner.audioCacheService.setStatus(path, CacheStatus.PAUSED);
              isCacheUpdated = true;
            }
          }
        }
        
      } else {
        
        // Without the audio service, only the stale cached flags are
        // corrected.
        
        int playlistCount = owner.playlist.size();

        // Without the audio service, play states are left alone and only the cached flags are
        // checked.
        for (int n = 0; n < playlistCount && !isCancelled(); n++) {
          AudioItem item = owner.playlist.get(n);
          if (item == null) { continue; }

          String path = item.getPath();

          if (owner.audioCacheService.hasItem(path) && 
              owner.audioCacheService.getItem(path).isCached() &&
              !(hasValidPathState && 
                Audio109894.cachedFileExists(owner, path))) 
          {
            owner.audioCacheService.setCached(path, false);
            isCacheUpdated = true;
          }
        }
      }
      
    }
    
    // The result is true when any entry changed, which decides whether the list is refreshed.
    return isCacheUpdated;
  }
  
  @Override
  protected final void onCancelled() 
  {
    // No onPostExecute() needs to run, in the event of cancellation.
  }

  @Override
  protected final void onPostExecute(Object result) 
  {
    Boolean wrapper = (Boolean)result;
    
    // Unboxing the result is safe because doInBackground always returns a non-null Boolean.
    if (!isCancelled() && wrapper) {
      BaseAdapter listAdapter = 
          (BaseAdapter)owner.getListAdapter();

      if (listAdapter != null) {
        // Refreshes the list so the corrected cache states are shown.
        listAdapter.notifyDataSetChanged();
      }
    }
  }

}
