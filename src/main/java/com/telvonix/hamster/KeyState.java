package com.telvonix.hamster;

import com.badlogic.gdx.Gdx;

public class KeyState {
  public final int keyCode;
  public boolean down;
  public boolean wasDown;

  public KeyState(int keyCode) {
    this.keyCode = keyCode;
  }

  /**
   * Call this once per frame. A second call in the same frame clears the just-pressed and
   * just-released edges.
   */
  public void update() {
    wasDown = down;
    down = Gdx.input.isKeyPressed(keyCode);
    // Key code 111 (escape) is also set down while code 4 is down.
    if (keyCode == 111 && Gdx.input.isKeyPressed(4)) { // the back key counts as escape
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
