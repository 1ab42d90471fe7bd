package com.normelor.dev.pro;

final class MetadataCallback implements MetadataListener
{
  
  final Audio109894 owner;
  
  final AudioItem item;
  
  MetadataCallback(Audio109894 owner,
                   AudioItem item) 
  {
    this.owner = owner;
    
    this.item = item;
  }

  @Override
  public final void onMetadataLoaded(TrackMetadata metadata) 
  {
    // Since the metadata is now loaded, we set up the view with the
    // results.
    
    owner.removeDialog(3);  
    
    // Set the member variables used for showing the track info and
    // then create and show the track info dialog.
    
    Audio109894.clearTrackInfoTask(owner);
    
    owner.trackInfoTitle = item.getTitle();

    // Null metadata leaves the fields as empty strings, never null.
    if (metadata != null) {
      owner.trackInfoArtist = metadata.getArtist();
      owner.trackInfoAlbum = metadata.getAlbum();
      owner.trackInfoYear = metadata.getYear();
      
    } else {
      owner.trackInfoArtist = "";
      owner.trackInfoAlbum = "";
      owner.trackInfoYear = "";
    }

    owner.trackInfoShoutcast = "";
    owner.trackInfoSource = item.getSource();

    Audio109894.resetTrackInfoScroll(owner);
      
    owner.showingTrackInfo = true;

    // These setup steps must run before showDialog(2), which reads the trackInfo fields.
    Audio109894.closeTrackInfoDescriptor(owner);     
    
    owner.showDialog(2);
  }

}
