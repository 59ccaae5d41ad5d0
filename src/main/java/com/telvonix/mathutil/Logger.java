/*
 * Writes error and log lines under a tag, through Gdx.app when it exists and to the console
 * otherwise. log joins its values with single spaces, so ("T", 1, "a") prints "1 a" under tag T.
 */
package com.telvonix.mathutil;

import com.badlogic.gdx.Gdx;

/**
 * Logging through the libGDX application log; standard error when no application runs.
 */
public class Logger {
  public static void error(String tag, String message) {
    if (Gdx.app != null) Gdx.app.error(tag, message);
    else System.err.println(tag + ": " + message);
  }

  public static void log(String tag, Object... values) {
    StringBuilder sb = new StringBuilder();
    for (Object v : values) {
      if (sb.length() > 0) sb.append(' ');
      sb.append(v);
    }
    if (Gdx.app != null) Gdx.app.log(tag, sb.toString());
    else System.out.println(tag + ": " + sb);
  }
}
