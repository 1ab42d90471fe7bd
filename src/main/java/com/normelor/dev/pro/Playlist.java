package com.normelor.dev.pro;

/**
 * The items of a playlist, in playing order.
 */
final class Playlist
{
  private final AudioItem[] items;

  Playlist(String[] titles, String[] paths)
  {
    // Sized by paths. A path without a title uses the path as its title, and extra titles are
    // dropped: 3 paths and 2 titles give the third item its path as title.
    items = new AudioItem[paths.length];
    for (int n = 0; n < paths.length; n++) {
      items[n] = new AudioItem(n < titles.length ? titles[n] : paths[n], paths[n]);
    }
  }

  int size()
  {
    return items.length;
  }

  AudioItem get(int n)
  {
    // An index out of range gives null instead of throwing.
    return (n >= 0 && n < items.length) ? items[n] : null;
  }

  // Two playlists match when they hold the same paths in the same order.
  boolean matches(Playlist other)
  {
    if (other == null || other.items.length != items.length) { return false; }
    for (int n = 0; n < items.length; n++) {
      if (!items[n].matches(other.items[n])) { return false; }
    }
    return true;
  }

  boolean differsFrom(Playlist other)
  {
    return !matches(other);
  }
}
