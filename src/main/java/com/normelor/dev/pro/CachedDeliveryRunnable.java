package com.normelor.dev.pro;

import android.graphics.drawable.Drawable;

/**
 * The class to track the <code>Runnable</code> instance used by 
 * the <code>DrawableLoader</code> class to deliver drawables that
 * have been cached to their target callbacks.
 *
 */
final class CachedDeliveryRunnable implements Runnable
{
  
  final PendingLoad request;
  
  final DrawableLoader loader;
  
  final Drawable drawable;
  
  /**
   * Create a new instance of the <code>CachedDeliveryRunnable</code> class,
   * specifying the owning <code>DrawableLoader</code> instance and the 
   * data for a pending load request, and the drawable found in the cache.
   * 
   * @param loader    The owning <code>DrawableLoader</code> instance.
   * @param request   The data object for a pending load request.
   * @param drawable  The cached drawable, taken on the loader thread so that
   *                  a later eviction does not stop the delivery.
   */
  CachedDeliveryRunnable(DrawableLoader loader,
                         PendingLoad request,
                         Drawable drawable) 
  {
    this.loader = loader;
    
    this.request = request;
    this.drawable = drawable;
  }
  
  /**
   * Delivers the drawable that has been retrieved from the drawable
   * cache to the load target's callback.
   */
  @Override
  public final void run() 
  {
    if (request.callback != null) {
      if (drawable == null) { return; }
      
      request.callback.onDrawableLoaded(drawable);
    }
  }

}
