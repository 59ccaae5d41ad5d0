/*
 * Builds the phone-side services around the launcher and is the point the rating dialog reports
 * back to. The ShareHandler, RemoteConfigSync and DialogHelper are created once, and the launcher
 * copies them into the Game. onResult moves the saving that follows the dialog onto the game
 * thread.
 */
package com.telvonix.hamster.android;

import android.os.Environment;

import com.badlogic.gdx.Gdx;

import java.io.File;

/**
 * The phone side of the game: owns the ShareHandler (the game's Sharer), the RemoteConfigSync (its
 * ConfigLoader) and the rating dialog, and takes the dialog's answers back to the game.
 */
public class AndroidPlatform {
  public final AndroidLauncher launcher;
  public final ShareHandler sharer;
  public final RemoteConfigSync configLoader;
  public final DialogHelper dialogHelper;

  public AndroidPlatform(AndroidLauncher launcher) {
    this.launcher = launcher;
    sharer = new ShareHandler(launcher);
    configLoader = new RemoteConfigSync();
    dialogHelper = new DialogHelper(launcher, this);
  }

  /**
   * Makes the folder that ShareHandler writes the screenshot to.
   */
  public void prepareScreenshot() {
    // mkdirs also returns false when the folder already exists; the result is not checked.
    File dir = new File(Environment.getExternalStorageDirectory(), "screenshots");
    dir.mkdirs();
  }

  /**
   * The rating dialog's answer for request index: FALSE when confirmed, null when cancelled. The
   * confirm has already set playerState.ratingComplete; the state is saved on the game thread.
   */
  public void onResult(int index, Boolean result) {
    // The dialog's buttons run on the Android UI thread, so the save is posted to the render
    // thread that owns the game state.
    Gdx.app.postRunnable(new Runnable() {
      @Override
      public void run() {
        launcher.game.gameSaver.save();
      }
    });
  }
}
