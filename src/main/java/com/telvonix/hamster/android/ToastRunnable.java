/*
 * Runnable posted to the UI thread that shows the localized sharing-started message as a long
 * toast, using the launcher as context.
 */
package com.telvonix.hamster.android;

import android.widget.Toast;

class ToastRunnable implements Runnable {
  ToastRunnable(ShareHandler shareHandler) {
    owner = shareHandler;
  }

  public void run() {
    String text = owner.launcher.game.strings.sharingStarted;
    int duration = Toast.LENGTH_LONG;
    Toast toast = Toast.makeText( owner.launcher, text, duration );
    toast.show();
  }

  final ShareHandler owner;
}
