package com.normelor.dev.pro;

import android.widget.Toast;

final class UnableToInfoRunnable implements Runnable
{
  
  final Audio109894 owner;
  
  UnableToInfoRunnable(Audio109894 owner) 
  {
    this.owner = owner;
  }

  @Override
  public final void run() 
  {
    // Remove the currently showing progress dialog, and then
    // display the unable to retrieve info toast message.
    
    owner.removeDialog(3);
    
    // The owner serves as the context for the toast.
    Toast.makeText(owner, 
                   R.string.unable_to_get_track_info, 
                   Toast.LENGTH_LONG).show();
  }

}
