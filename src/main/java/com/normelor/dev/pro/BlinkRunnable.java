/*
 * Each run shows or hides the owner's time view according to blinkShowsTime and then flips the
 * flag, so repeated runs make it blink; a null view leaves the flag unchanged.
 */
package com.normelor.dev.pro;

import android.view.View;

final class BlinkRunnable implements Runnable
{
  final Audio109894 owner;
  
  BlinkRunnable(Audio109894 owner) 
  {
    this.owner = owner;
  }

  @Override
  public final void run() 
  {
    if (owner.timeCurrentView != null) {
      if (owner.blinkShowsTime) {
        owner.timeCurrentView.setVisibility(View.VISIBLE);
      } else {
        owner.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      
      owner.blinkShowsTime = !owner.blinkShowsTime;
    }    
  }

}
