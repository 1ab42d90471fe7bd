/*
 * Receiver of a drawable once it has been loaded.
 */
package com.normelor.dev.pro;

import android.graphics.drawable.Drawable;

interface DrawableTarget
{
  void onDrawableLoaded(Drawable drawable);
}
