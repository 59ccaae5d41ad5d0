/*
 * Tracks one key across frames. update() copies the current state into wasDown before polling the
 * key again, and the query methods compare the two values to find presses and releases within one
 * frame.
 */
package com.telvonix.hamster;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

public class KeyState {
  public final int keyCode;
  public boolean down;
  public boolean wasDown;

  public KeyState(int keyCode) {
    this.keyCode = keyCode;
  }

  public void update() {
    // This must come before the poll; otherwise wasDown would always equal down and no change
    // would ever be seen.
    wasDown = down;
    down = Gdx.input.isKeyPressed(keyCode);
    if (keyCode == Input.Keys.ESCAPE && Gdx.input.isKeyPressed(Input.Keys.BACK)) { // the back key counts as escape
      down = true;
    }
  }

  public boolean isJustPressed() {
    return !wasDown && down;
  }

  public boolean isJustReleased() {
    return wasDown && !down;
  }

  public boolean isDownOrJustReleased() {
    return wasDown || down;
  }
}
