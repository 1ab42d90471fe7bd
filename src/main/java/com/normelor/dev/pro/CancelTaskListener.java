/*
 * When the dialog is cancelled while a track-info task exists, it cancels that task with
 * interruption allowed, closes the descriptor, clears the task and removes dialog 3.
 */
package com.normelor.dev.pro;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener
{  
  
  final Audio109894 owner;
  
  CancelTaskListener(Audio109894 owner) 
  {
    this.owner = owner;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog) 
  {
    if (owner.trackInfoTask != null) {
      owner.trackInfoTask.cancel(true);
      
      Audio109894.closeTrackInfoDescriptor(owner);
      Audio109894.clearTrackInfoTask(owner);
      owner.removeDialog(3);  
    }
  }

}
