package com.normelor.dev.pro;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Shows a loaded picture in its row, unless the row view has since been reused for another row.
 */
final class RowImageTarget implements DrawableTarget
{
  final ImageView image;

  final int position;

  RowImageTarget(ImageView image, int position)
  {
    this.image = image;
    this.position = position;
  }

  @Override
  public final void onDrawableLoaded(Drawable drawable)
  {
    // The tag holds the position the view was last bound to. On a mismatch the view now shows
    // another row and the late picture is dropped. A null tag never matches.
    if (Integer.valueOf(position).equals(image.getTag())) {
      image.setImageDrawable(drawable);
    }
  }
}
