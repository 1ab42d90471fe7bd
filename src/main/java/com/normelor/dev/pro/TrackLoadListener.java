/*
 * Receives the result of a track-info load for one item: success hands the info to the owner for
 * display, and any error shows the failure message on the UI thread.
 */
package com.normelor.dev.pro;

final class TrackLoadListener implements TrackLoadObserver
{
  
  final AudioItem item;
  
  final Audio109894 owner;
  
  TrackLoadListener(Audio109894 owner,
                    AudioItem item) 
  {
    this.owner = owner;
    
    this.item = item;
  }

  @Override
  public final void onTrackLoaded(TrackInfo info) 
  {
    Audio109894.showLoadedTrackInfo(owner, item, info);
  }

  @Override
  public final void onError(String path, int error) 
  {
    switch (error) {
      // Only codes -3 and -1 also record the failing path in lastBadHtml.
      case -3:
      case -1:
        
        // Remember the path that failed to load.
        
        owner.lastBadHtml = path;
        
        break;
        
      default:
        break;
    }

    owner.runOnUiThread(new UnableToInfoRunnable(owner));

  }

}
