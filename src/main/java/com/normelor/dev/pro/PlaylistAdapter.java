/*
 * Supplies the playlist rows to a list view. Each row shows the item's title, its cache status
 * from the owner's cache service, and a picture loaded in the background. Row views are reused, so
 * the picture view is cleared and tagged with its position before each load, and a late result for
 * an earlier position is dropped by RowImageTarget.
 */
package com.normelor.dev.pro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The list rows of the playlist: picture, title and cache or play status.
 */
final class PlaylistAdapter extends BaseAdapter
{
  final Audio109894 owner;

  private Playlist playlist;

  private final ImageLoader imageLoader;

  private final String[] statusNames;

  PlaylistAdapter(Audio109894 owner, Playlist playlist)
  {
    this.owner = owner;
    this.playlist = playlist;
    imageLoader = new ImageLoader(owner, R.array.playlist_images);
    // getView indexes this array by CacheStatus ordinal, so the resource must list one name per
    // status, in declaration order.
    statusNames = owner.getResources().getStringArray(R.array.cache_status);
  }

  void setPlaylist(Playlist playlist)
  {
    this.playlist = playlist;
    notifyDataSetChanged();
  }

  @Override
  public int getCount()
  {
    return (playlist != null) ? playlist.size() : 0;
  }

  @Override
  public Object getItem(int position)
  {
    return playlist.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View row = (convertView != null) ? convertView
        : owner.getLayoutInflater().inflate(R.layout.playlist_row, parent, false);
    AudioItem item = playlist.get(position);

    ((TextView)row.findViewById(R.id.row_title)).setText(item.getTitle());

    // While no cache service is bound, every row shows the name for NONE.
    CacheStatus status = (owner.audioCacheService != null)
        ? owner.audioCacheService.getStatus(item.getPath()) : CacheStatus.NONE;
    ((TextView)row.findViewById(R.id.row_status)).setText(statusNames[status.ordinal()]);

    ImageView image = row.findViewById(R.id.row_image);
    image.setImageDrawable(null);
    image.setTag(position);
    imageLoader.load(position, new RowImageTarget(image, position));
    return row;
  }
}
