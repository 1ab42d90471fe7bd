/*
 * Clears the owner's showingTrackInfo flag when the dialog is cancelled, so the track info no
 * longer counts as shown.
 */
package com.normelor.dev.pro;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener
{  
  
  final Audio109894 owner;
  
  DialogCancelListener(Audio109894 owner) 
  {
    this.owner = owner;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog) 
  {
    owner.showingTrackInfo = false;
  }

}
