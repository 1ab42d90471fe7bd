package com.normelor.dev.pro;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection
{
  
  final Audio109894 owner;
  
  CacheServiceConnection(Audio109894 owner) 
  {
    this.owner = owner;
  }
  
  @Override
  public final void onServiceConnected(ComponentName className, IBinder service) 
  {
    // Cast the returned binder to a service binder, and then fetch the
    // audio cache service from the service binder.

    ServiceBinder svcBinder = (ServiceBinder)service;
    owner.audioCacheService = (AudioCacheService)svcBinder.getService();
    
    owner.audioCacheBound = true;

    // The cache service is pointed at its data file before the cache state is refreshed.
    owner.audioCacheService.switchToCache("Audio109894_cache.dat");
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName className) 
  {
    // The bound flag is cleared before cleanup, so code run in between sees the service as gone.
    owner.audioCacheBound = false;
    
    Audio109894.clearAudioCacheService(owner);
  }

}
