/*
 * Entry point for the desktop build: configures a 480 by 800 window titled Hamster with a 60 frame
 * foreground cap and hands a new Game to the lwjgl3 backend.
 */
package com.telvonix.hamster.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.telvonix.hamster.Game;

/**
 * Desktop start: opens a portrait window with the lwjgl3 backend and runs the game in it.
 */
public class DesktopLauncher {
  public static void main(String[] args) {
    Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
    config.setTitle("Hamster");
    config.setWindowedMode(480, 800);
    // The game steps a fixed 1/60 s per frame.
    config.setForegroundFPS(60);
    // The Lwjgl3Application constructor runs the game loop itself, so main returns only after the
    // window closes.
    new Lwjgl3Application(new Game(), config);
  }
}
