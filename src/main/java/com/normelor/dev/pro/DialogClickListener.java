/*
 * Clears the owner's showingTrackInfo flag on any click in the dialog, whichever button the which
 * argument names.
 */
package com.normelor.dev.pro;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener
{  
  
  final Audio109894 owner;
  
  DialogClickListener(Audio109894 owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) 
  {
    owner.showingTrackInfo = false;
  }

}
