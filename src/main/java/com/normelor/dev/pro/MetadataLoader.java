/*
 * Cancellable handle for a metadata load; an AsyncTask's own cancel method satisfies it.
 */
package com.normelor.dev.pro;

public interface MetadataLoader
{
  boolean cancel(boolean mayInterruptIfRunning);
}
