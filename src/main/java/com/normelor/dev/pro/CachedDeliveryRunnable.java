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
  
  /**
   * Create a new instance of the <code>CachedDeliveryRunnable</code> class,
   * specifying the owning <code>DrawableLoader</code> instance and the 
   * data for a pending load request.
   * 
   * @param loader    The owning <code>DrawableLoader</code> instance.
   * @param request   The data object for a pending load request.
   */
  CachedDeliveryRunnable(DrawableLoader loader,
                         PendingLoad request) 
  {
    this.loader = loader;
    
    this.request = request;
  }
  
  /**
   * Delivers the drawable that has been retrieved from the drawable
   * cache to the load target's callback.
   */
  @Override
  public final void run() 
  {
    if (request.callback != null) {
      // The drawable is looked up only when run, so an entry evicted since the loader checked
      // means nothing is delivered.
      Drawable drawable = loader.owner.cache.getDrawable(request.resourceId);
      if (drawable == null) { return; }
      
      request.callback.onDrawableLoaded(drawable);
    }
  }

}
