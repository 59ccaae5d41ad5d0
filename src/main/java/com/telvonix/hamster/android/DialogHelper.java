/*
 * Shows the rating dialog on the Android UI thread and opens the game's store page when the player
 * agrees. show() is called with a request index, and the confirm and cancel listeners receive that
 * index together with the platform to report the answer.
 */
package com.telvonix.hamster.android;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.telvonix.hamster.R;
import com.telvonix.hamster.platform.RatingDialog;

/**
 * Shows the native rating dialog; its buttons report through ConfirmClickListener /
 * CancelClickListener.
 */
public class DialogHelper implements RatingDialog {
  final AndroidLauncher launcher;
  final AndroidPlatform platform;

  public DialogHelper(AndroidLauncher launcher, AndroidPlatform platform) {
    this.launcher = launcher;
    this.platform = platform;
  }

  /**
   * Shows the dialog on the UI thread for request index.
   */
  @Override
  public void show(final int index) {
    // Android dialogs must be built on the UI thread, while show() is called from the game's
    // render thread.
    launcher.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        new AlertDialog.Builder(launcher)
          .setTitle(R.string.rate_title)
          .setMessage(R.string.rate_message)
          .setPositiveButton(R.string.rate_confirm, new ConfirmClickListener(DialogHelper.this, launcher.game, platform, index))
          .setNegativeButton(R.string.rate_cancel, new CancelClickListener(DialogHelper.this, platform, index))
          .show();
      }
    });
  }

  /**
   * The player agreed to rate: opens the game's store page.
   */
  public void onConfirm() {
    // The page is found by the app's package name, so the same code works for any build of the
    // app.
    Uri uri = Uri.parse("market://details?id=" + launcher.getPackageName());
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    try {
      launcher.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      launcher.startActivity(new Intent(Intent.ACTION_VIEW,
        Uri.parse("https://play.google.com/store/apps/details?id=" + launcher.getPackageName())));
    }
  }
}
