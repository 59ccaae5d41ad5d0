/*
 * Holds one KeyState for each listed key. createKey registers each state in allKeys as it is made,
 * so updateAll() can refresh them all together once per frame. Callers read the named fields
 * directly, while the list serves the update loop.
 */
package com.telvonix.hamster;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Array;

public class KeyStates {
  /**
   * Filled in constructor order. A KeyState made directly rather than through createKey would
   * never be added here and so would never be updated.
   */
  public final Array<KeyState> allKeys;
  public final KeyState upKey;
  public final KeyState downKey;
  public final KeyState leftKey;
  public final KeyState rightKey;
  public final KeyState key1;
  public final KeyState key2;
  public final KeyState key3;
  public final KeyState key4;
  public final KeyState key5;
  public final KeyState keyA;
  public final KeyState keyB;
  public final KeyState keyC;
  public final KeyState keyD;
  public final KeyState keyE;
  public final KeyState keyI;
  public final KeyState keyJ;
  public final KeyState keyK;
  public final KeyState keyL;
  public final KeyState keyP;
  public final KeyState keyR;
  public final KeyState keyS;
  public final KeyState keyT;
  public final KeyState keyV;
  public final KeyState keyW;
  public final KeyState keyX;
  public final KeyState keyZ;
  public final KeyState keyY;
  public final KeyState spaceKey;
  public final KeyState enterKey;
  public final KeyState escapeKey;

  public KeyStates() {
    allKeys = new Array<KeyState>();
    upKey = createKey(Input.Keys.UP);
    downKey = createKey(Input.Keys.DOWN);
    leftKey = createKey(Input.Keys.LEFT);
    rightKey = createKey(Input.Keys.RIGHT);
    key1 = createKey(Input.Keys.NUM_1);
    key2 = createKey(Input.Keys.NUM_2);
    key3 = createKey(Input.Keys.NUM_3);
    key4 = createKey(Input.Keys.NUM_4);
    key5 = createKey(Input.Keys.NUM_5);
    keyA = createKey(Input.Keys.A);
    keyB = createKey(Input.Keys.B);
    keyC = createKey(Input.Keys.C);
    keyD = createKey(Input.Keys.D);
    keyE = createKey(Input.Keys.E);
    keyI = createKey(Input.Keys.I);
    keyJ = createKey(Input.Keys.J);
    keyK = createKey(Input.Keys.K);
    keyL = createKey(Input.Keys.L);
    keyP = createKey(Input.Keys.P);
    keyR = createKey(Input.Keys.R);
    keyS = createKey(Input.Keys.S);
    keyT = createKey(Input.Keys.T);
    keyV = createKey(Input.Keys.V);
    keyW = createKey(Input.Keys.W);
    keyX = createKey(Input.Keys.X);
    keyZ = createKey(Input.Keys.Z);
    keyY = createKey(Input.Keys.Y);
    spaceKey = createKey(Input.Keys.SPACE);
    enterKey = createKey(Input.Keys.ENTER);
    escapeKey = createKey(Input.Keys.ESCAPE);
  }

  /**
   * This method is public, so keys added after construction also join the per-frame update. Adding
   * the same key code twice gives two independent states, and both are polled each frame.
   */
  public KeyState createKey(int keyCode) {
    KeyState key = new KeyState(keyCode);
    allKeys.add(key);
    return key;
  }

  /**
   * Each KeyState moves its down value into wasDown. Calling this more than once in a frame would
   * therefore erase the just-pressed and just-released edges.
   */
  public void updateAll() {
    for (KeyState key : allKeys) {
      key.update();
    }
  }



}
