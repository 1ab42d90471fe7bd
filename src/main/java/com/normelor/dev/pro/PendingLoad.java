package com.normelor.dev.pro;

/**
 * Data class encapsulating an asynchronous drawable loading request.
 *
 */
final class PendingLoad
{
  
  // The resource id of the drawable to be loaded.
  public int resourceId;
  
  // The callback to be notified when the drawable is delivered.
  public DrawableTarget callback;
  
  // The loader that owns this request.
  final ImageLoader owner;
  
  /**
   * Create a new instance of the <code>PendingLoad</code> class, specifying
   * the owner of the load object.
   * 
   * @param   owner   The owning drawable loader.
   */
  PendingLoad(ImageLoader owner)
  {
    // The owner gives the request access to its loader; the id and callback are filled in
    // afterwards through the public fields.
    this.owner = owner;
  }
}
