/*
 * Immutable six-string track metadata; empty() returns one shared instance with every field empty,
 * usable in place of null.
 */
package com.normelor.dev.pro;

public final class TrackMetadata
{
  private static final TrackMetadata EMPTY = new TrackMetadata("", "", "", "", "", "");

  /**
   * Only artist, album and year have getters; the other three are read through package access.
   */
  final String title, artist, album, year, duration, genre;

  TrackMetadata(String title, String artist, String album,
                String year, String duration, String genre)
  {
    this.title = title;
    this.artist = artist;
    this.album = album;
    this.year = year;
    this.duration = duration;
    this.genre = genre;
  }

  public static TrackMetadata empty()
  {
    return EMPTY;
  }

  public String getArtist()
  {
    return artist;
  }

  public String getAlbum()
  {
    return album;
  }

  public String getYear()
  {
    return year;
  }
}
