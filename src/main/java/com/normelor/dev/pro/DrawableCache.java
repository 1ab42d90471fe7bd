/*
 * Contract for storing and looking up drawables by resource id.
 */
package com.normelor.dev.pro;

import android.graphics.drawable.Drawable;

public interface DrawableCache
{
  Drawable getDrawable(int resourceId);

  void putDrawable(int resourceId, Drawable drawable);

  boolean containsDrawable(int resourceId);
}
