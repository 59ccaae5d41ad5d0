/*
 * Starts the game on Android: relaxes the VM policy, asks for storage permission, creates the Game
 * and its AndroidPlatform, hands the platform services to the game and then starts the game loop.
 */
package com.telvonix.hamster.android;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.telvonix.hamster.Game;

/**
 * The Activity the phone starts: runs the game with the Android platform (sharing, remote config,
 * rating dialog) handed to it.
 */
public class AndroidLauncher extends AndroidApplication {
  public Game game;
  public AndroidPlatform platform;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // ShareHandler hands other apps a file Uri on external storage: the default VM policy would
    // refuse that Uri, and the write needs the storage permission.
    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // Only API level 23 and above asks at run time; the answer is not awaited before the game
      // starts.
      requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
    }
    game = new Game();
    // The platform is created after the game because DialogHelper later reaches the game through
    // launcher.game.
    platform = new AndroidPlatform(this);
    game.platform = platform;
    game.sharer = platform.sharer;
    game.configLoader = platform.configLoader;
    game.ratingDialog = platform.dialogHelper;
    // initialize comes last so create() already sees the platform fields.
    initialize(game, new AndroidApplicationConfiguration());
  }
}
