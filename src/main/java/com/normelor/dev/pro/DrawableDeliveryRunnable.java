package com.normelor.dev.pro;

import android.graphics.drawable.Drawable;

/**
 * The class to track the <code>Runnable</code> instance used by 
 * the <code>DrawableLoader</code> class to asynchronously deliver
 * loaded drawables to their targets.
 *
 */
final class DrawableDeliveryRunnable implements Runnable
{
  
  /**
   * Carries the drawable loaded on the loader thread so the handler thread can deliver it
   * unchanged.
   */
  final PendingLoad request;
  final Drawable drawable;
  
  final DrawableLoader loader;
  
  /**
   * Create a new instance of the <code>DrawableDeliveryRunnable</code> class,
   * specifying the owning <code>DrawableLoader</code> instance, the data 
   * for a pending load request, and the drawable that was loaded.
   * 
   * @param loader    The owning <code>DrawableLoader</code> instance.
   * @param request   The data object for a pending load request.
   * @param drawable  The drawable that was loaded.
   */
  DrawableDeliveryRunnable(DrawableLoader loader,
                           PendingLoad request,
                           Drawable drawable) 
  {
    this.loader = loader;
    
    this.request = request;
    this.drawable = drawable;
  }
  
  /**
   * Delivers the drawable to its target callback, provided that the callback
   * is not null.
   */
  @Override
  public final void run() 
  {
    // The callback is read when the runnable runs, so clearing it after the post but before
    // delivery drops the result.
    if (request.callback != null) {
      request.callback.onDrawableLoaded(drawable);
    }
  }

}
