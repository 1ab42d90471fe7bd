/*
 * Scrolls the given scroll view to the owner's stored trackInfoScrollY, keeping the horizontal
 * offset at zero.
 */
package com.normelor.dev.pro;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable
{
  final ScrollView scrollView;
  
  final Audio109894 owner;
  
  ScrollRunnable(Audio109894 owner, 
                 ScrollView scrollView) 
  {
    this.owner = owner;
    this.scrollView = scrollView;
  }
  
  @Override
  public final void run() 
  {
    scrollView.scrollTo(0, owner.trackInfoScrollY);
  }

}
