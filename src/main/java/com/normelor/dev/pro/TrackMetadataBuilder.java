/*
 * Builds TrackMetadata through chained setters; fields start empty and v turns null into an empty
 * string, so built fields are never null and unset ones stay empty.
 */
package com.normelor.dev.pro;

public final class TrackMetadataBuilder
{
  private String title = "", artist = "", album = "", year = "", duration = "", genre = "";

  private static String v(String s)
  {
    return s == null ? "" : s;
  }

  public TrackMetadataBuilder setTitle(String s)
  {
    title = v(s);
    return this;
  }

  public TrackMetadataBuilder setArtist(String s)
  {
    artist = v(s);
    return this;
  }

  public TrackMetadataBuilder setAlbum(String s)
  {
    album = v(s);
    return this;
  }

  public TrackMetadataBuilder setYear(String s)
  {
    year = v(s);
    return this;
  }

  public TrackMetadataBuilder setDuration(String s)
  {
    duration = v(s);
    return this;
  }

  public TrackMetadataBuilder setGenre(String s)
  {
    genre = v(s);
    return this;
  }

  /**
   * Each call makes a new instance from the current values, so the builder can be reused after
   * further changes.
   */
  public TrackMetadata build()
  {
    return new TrackMetadata(title, artist, album, year, duration, genre);
  }
}
