package com.normelor.dev.pro;

final class TrackSetupRunnable implements Runnable
{
  
  final Audio109894 owner;
  
  final AudioItem item;
  
  TrackSetupRunnable(Audio109894 owner,
                     AudioItem item) 
  {
    this.owner = owner;
    
    this.item = item;
  }
  
  @Override
  public final void run() 
  {
    owner.removeDialog(3);  
    
    // Set the member variables used for showing the track info to
    // the incomplete info and then create and show the track info
    // dialog.
    
    Audio109894.clearTrackInfoTask(owner);
    // The fields are filled with the title and source only, with empty artist, album and year.
    Audio109894.closeTrackInfoDescriptor(owner);
      
    owner.trackInfoTitle = item.getTitle();
    owner.trackInfoArtist = "";
    owner.trackInfoAlbum = "";
    owner.trackInfoYear = "";
    owner.trackInfoShoutcast = "";
    
    owner.trackInfoSource = item.getSource();

    Audio109894.resetTrackInfoScroll(owner);
      
    // The flag is set before showDialog so creating the dialog sees track info as showing.
    owner.showingTrackInfo = true;
      
    owner.showDialog(2);
  }

}
