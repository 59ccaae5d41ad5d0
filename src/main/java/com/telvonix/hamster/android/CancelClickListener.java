/*
 * Dialog button handler that, whichever button is pressed, reports a null result to the platform
 * callback under the request index it was built with.
 */
package com.telvonix.hamster.android;

import android.content.DialogInterface;

class CancelClickListener implements android.content.DialogInterface.OnClickListener {
  CancelClickListener(DialogHelper dialogHelper, AndroidPlatform platform, int index) {
    owner = dialogHelper;
    callback = platform;
    this.index = index;
  }

  public void onClick(DialogInterface dialog, int which) {
    callback.onResult(index, null);
  }

  final DialogHelper owner;
  final AndroidPlatform callback;
  final int index;
}
