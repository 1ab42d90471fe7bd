/*
 * Queues picture loads for list rows and runs them on one app-wide background thread. Each load
 * records a PendingLoad holding the index and target in a synchronized list, then submits the
 * shared DrawableLoader, built with this instance, to the executor, so runs happen one after
 * another. The context and the typed array are held only weakly.
 */
package com.normelor.dev.pro;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

final class ImageLoader
{
  // One background thread for the app, so re-created screens do not leak threads.
  private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

  final List pendingLoads = Collections.synchronizedList(new ArrayList());
  final DrawableCache cache;
  final Handler handler = new Handler(Looper.getMainLooper());
  WeakReference contextRef;
  WeakReference typedArrayRef;

  private final int arrayId;
  private final DrawableLoader loader = new DrawableLoader(this);

  ImageLoader(Context context, int arrayId)
  {
    this.arrayId = arrayId;
    cache = new DrawableMemoryCache(context);
    contextRef = new WeakReference(context);
  }

  void loadTypedArray(Resources res)
  {
    try {
      typedArrayRef = new WeakReference(res.obtainTypedArray(arrayId));
    } catch (Resources.NotFoundException ex) {
      // A missing array id leaves typedArrayRef null rather than failing, and it is also null
      // before this is first called, so readers must check it.
      typedArrayRef = null;
    }
  }

  void load(int index, DrawableTarget target)
  {
    PendingLoad pending = new PendingLoad(this);
    pending.resourceId = index;
    pending.callback = target;
    pendingLoads.add(pending);
    EXECUTOR.execute(loader);
  }
}
