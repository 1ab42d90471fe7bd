package com.normelor.dev.pro;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part for managed dialogs: Robolectric's own prepares a dialog only once and neither
 * dismisses nor saves it, so these run the framework's code, as a device does.
 */
@Implements(Activity.class)
public class DeviceDialogs extends ShadowActivity
{
  /**
   * The activity this shadow stands in for.
   */
  @RealObject private Activity activity;

  @Implementation
  protected boolean showDialog(int id, Bundle args)
  {
    // @Direct calls the real Activity method, so the framework creates, prepares and shows the
    // dialog on every call.
    return reflector(Framework.class, activity).showDialog(id, args);
  }

  @Implementation
  protected void removeDialog(int id)
  {
    reflector(Framework.class, activity).removeDialog(id);
  }

  @ForType(Activity.class)
  interface Framework
  {
    @Direct boolean showDialog(int id, Bundle args);

    @Direct void removeDialog(int id);
  }
}
