package com.normelor.dev.pro;

import java.io.File;

/**
 * A playlist entry: its title and its path, a URL or a file path.
 */
final class AudioItem
{
  private final String title;
  private final String path;

  AudioItem(String title, String path)
  {
    this.title = title;
    this.path = path;
  }

  static AudioItem empty()
  {
    return new AudioItem("", "");
  }

  String getTitle()
  {
    return title;
  }

  String getPath()
  {
    return path;
  }

  String getSource()
  {
    // The source is the path itself.
    return path;
  }

  boolean isRemote()
  {
    return path.startsWith("http://") || path.startsWith("https://");
  }

  // A remote item's local file is its downloaded copy in the audio cache.
  File getLocalFile()
  {
    return new File(isRemote() ? AudioCacheMap.EMPTY.generateFilePath(path) : path);
  }

  boolean matches(AudioItem other)
  {
    // Items match by path alone, whatever their titles.
    return other != null && path.equals(other.path);
  }
}
