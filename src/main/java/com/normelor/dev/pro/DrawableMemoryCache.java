package com.normelor.dev.pro;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/**
 * A memory cache of <code>Drawable</code> instances, stored as
 * <code>Bitmap</code> instances in the internal LRU cache.
 *
 */
public final class DrawableMemoryCache implements DrawableCache {
  /**
   * Bitmaps are keyed by the decimal string of the resource id, so id 42 is stored under "42".
   */
  private final LruCache cache;
  
  /**
   * Held weakly so the cache does not keep the context alive; once it is collected, every lookup
   * returns null.
   */
  private WeakReference contextRef = null;
  
  /**
   * Create a new instance of the <code>DrawableCache</code> class,
   * specifying the context used to size the internal LRU cache and
   * to resolve resources for the returned drawables.
   * 
   * @param   context   The context of the cache.
   */
  public DrawableMemoryCache(Context context) 
  {
    cache = new LruCache(context);
    
    contextRef = new WeakReference(context);
  }

  @Override
  public final Drawable getDrawable(int resourceId) 
  {
    // A cached bitmap yields no drawable if the context has gone, since resources are needed to
    // wrap it.
    Bitmap bmp = cache.get(Integer.toString(resourceId));
    
    Context context = null;
    Resources rs = null;
    
    if (contextRef != null) {
      context = (Context)contextRef.get();
      
      if (context != null) {
        rs = context.getResources();
      }
    }
    
    // Each call wraps the shared bitmap in a new drawable, so callers may set bounds or state
    // without affecting one another.
    return (bmp == null || rs == null) ? null : new BitmapDrawable(rs, bmp);
  }

  @Override
  public final void putDrawable(int resourceId, Drawable drawable) 
  {
    Bitmap bmp = null;
    
    if (drawable instanceof BitmapDrawable) {
      bmp = ((BitmapDrawable)drawable).getBitmap();
      
    } else {
      // Drawables with no intrinsic size, such as colours, report -1; the size is clamped to 1x1
      // because a bitmap cannot be created with a zero or negative dimension.
      int width = drawable.getIntrinsicWidth();
      if (width <= 0) { width = 1; }
      
      int height = drawable.getIntrinsicHeight();
      if (height <= 0) { height = 1; }
      
      bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bmp);
      // Bounds must be set before drawing, or the drawable renders into an empty rectangle.
      drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      
      drawable.draw(canvas);
    }
    
    // A bitmap drawable may hold a null bitmap, and that case stores nothing.
    if (bmp != null) {
      cache.set(Integer.toString(resourceId), bmp);
    }
  }

  @Override
  public final boolean containsDrawable(int resourceId) 
  {
    // Reports only what the LRU still holds; an entry can be evicted before a later get.
    Bitmap bmp = cache.get(Integer.toString(resourceId));
    
    return (bmp != null);
  }

}
