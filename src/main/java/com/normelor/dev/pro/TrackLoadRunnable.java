package com.normelor.dev.pro;

final class TrackLoadRunnable implements Runnable
{
  
  final Audio109894 owner;
  
  final AudioItem item;
  final TrackInfo info;
  
  TrackLoadRunnable(Audio109894 owner,
                    AudioItem item,
                    TrackInfo info) 
  {
    this.owner = owner;
    
    this.item = item;
    this.info = info;
  }
  
  @Override
  public final void run() 
  {
    // The progress dialog is removed before the track info dialog is shown.
    owner.removeDialog(3);  
    
    // Since the track is now loaded, we set up the view with the
    // results.
    
    Audio109894.setLoadedTrackInfo(owner, item, info);
    
    Audio109894.resetTrackInfoScroll(owner);
    // The flag is set before showDialog, so the dialog's creation sees that track info is showing.
    owner.showingTrackInfo = true;
    owner.showDialog(2);  
    
    Audio109894.clearLastBadHtml(owner, item.getPath());
  }

}
