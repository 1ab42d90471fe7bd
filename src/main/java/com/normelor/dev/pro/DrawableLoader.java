package com.normelor.dev.pro;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * The implementation of the <code>Runnable</code> interface which 
 * does the actual work of loading the drawables on the asynchronous 
 * background execution queue.
 *
 */
final class DrawableLoader implements Runnable
{
  
  /**
   * A reference to the owner of the drawable loader.
   */
  final ImageLoader owner;
  
  /**
   * Create a new instance of the <code>DrawableLoader</code> class, 
   * specifying the owning <code>ImageLoader</code> instance.
   * 
   * @param owner   The owning <code>ImageLoader</code> instance.
   */
  DrawableLoader(ImageLoader owner) 
  {
    this.owner = owner;
  }

  /**
   * The method which loads the drawables.  Each drawable load request
   * is processed in order, until there are no more requests to process.
   */
  @Override
  public final void run() 
  {

    // Synchronize on this runnable, allowing only a single load pass
    // to execute at a time.
    
    synchronized (this) {
      
      // Process all pending load requests in order, stopping when  
      // the list becomes empty.
      
      while (owner.pendingLoads.size() > 0) {
        // Requests are taken from the front, so they are served first in, first out.
        PendingLoad pending = (PendingLoad)owner.pendingLoads.remove(0);
        if (pending == null) { continue; }
        
        // If the resource has already been cached, we retrieve it from
        // the memory cache, and then asynchronously deliver it to the
        // target callback.
        
        DrawableCache cache = owner.cache;

        // Both checks are needed because the cache can hold a bitmap while the context has gone,
        // and getDrawable then returns null.
        Drawable cached = cache.containsDrawable(pending.resourceId)
                          ? cache.getDrawable(pending.resourceId) : null;
        if (cached != null) 
        {
          // The cached drawable is taken here, so an eviction before the delivery does not drop it.
          owner.handler.post(new CachedDeliveryRunnable(this, 
                                                        pending,
                                                        cached));
          
          continue;
        }

        Context ctx = null;
        TypedArray res = null;
        
        // Fetch the context and the typed array from the weak references,
        // attempting to reload the typed array if it is required.  If 
        // we are unable to recover the typed array, the drawable will
        // not be delivered, and therefore no callback will be received.
        
        if (owner.contextRef != null) {
          ctx = (Context)owner.contextRef.get();
        }
        
        if (owner.typedArrayRef != null) {
          res = (TypedArray)owner.typedArrayRef.get();
        }
            
        // A collected typed array is reloaded once from the context's resources before the request
        // is given up.
        if (res == null && ctx != null) {
          owner.loadTypedArray(ctx.getResources());
          
          if (owner.typedArrayRef != null) {
            res = (TypedArray)owner.typedArrayRef.get(); 
          }
        }
        
        if (ctx == null || res == null || pending == null) { 
          continue;
          
        } else if ((pending.resourceId < 0) || 
                   (pending.resourceId >= 0xFFFFFF)) 
        {
          continue;
          
        } else if (pending.resourceId >= res.length()) {
          continue;
        }
        
        try {
          // The id is an index into the typed array, not an Android resource id.
          Drawable drawable = res.getDrawable(pending.resourceId);
          if (drawable == null) { continue; }
          
          // Add the new drawable to the memory cache, and then asynchronously
          // deliver it to the target callback.
          
          owner.cache.putDrawable(pending.resourceId, drawable);
          
          owner.handler.post(new DrawableDeliveryRunnable(this, 
                                                          pending, 
                                                          drawable));
          
        } catch (Resources.NotFoundException notFoundEx) {
          // If there is a problem fetching the drawable, we ignore the 
          // load request and continue processing.
        }
      }

    }

  }

}
