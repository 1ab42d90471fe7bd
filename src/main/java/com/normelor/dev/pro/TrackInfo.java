package com.normelor.dev.pro;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a track's display text and entries, all starting empty rather than null.
 */
final class TrackInfo
{
  
  /**
   * The owner of the info object.
   */
  final TrackInfoSource owner;
  
  String title;
  String subtitle;
  String summary;
  String details;
  List entries;

  /**
   * Create a new instance of the {@code TrackInfo} class, specifying
   * the owner of the info object.
   * 
   * @param owner The owner of the info object.
   */
  TrackInfo(TrackInfoSource owner) 
  {
    this.owner = owner;
    
    this.title = "";
    this.subtitle = "";
    this.summary = "";
    this.details = "";
    
    // Starts as an empty list, so readers can iterate without a null check.
    this.entries = new ArrayList();
  }
  
}
