package com.telvonix.hamster;

import com.badlogic.gdx.utils.Array;

/**
 * Key states polled together. Every key made through createKey is added to allKeys and is updated
 * by updateAll.
 */
public class KeyStates {
  public final Array allKeys;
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
    allKeys = new Array();
    upKey = createKey(19);
    downKey = createKey(20);
    leftKey = createKey(21);
    rightKey = createKey(22);
    key1 = createKey(8);
    key2 = createKey(9);
    key3 = createKey(10);
    key4 = createKey(11);
    key5 = createKey(12);
    keyA = createKey(29);
    keyB = createKey(30);
    keyC = createKey(31);
    keyD = createKey(32);
    keyE = createKey(33);
    keyI = createKey(37);
    keyJ = createKey(38);
    keyK = createKey(39);
    keyL = createKey(40);
    keyP = createKey(44);
    keyR = createKey(46);
    keyS = createKey(47);
    keyT = createKey(48);
    keyV = createKey(50);
    keyW = createKey(51);
    keyX = createKey(52);
    keyZ = createKey(54);
    keyY = createKey(53);
    spaceKey = createKey(62);
    enterKey = createKey(66);
    escapeKey = createKey(111);
  }

  /**
   * Keys made here are updated each frame. A duplicate code gives a second, separate state.
   */
  public KeyState createKey(int keyCode) {
    KeyState key = new KeyState(keyCode);
    allKeys.add(key);
    return key;
  }

  /**
   * Updates in creation order. Each key is independent, so the order has no effect.
   */
  public void updateAll() {
    for (KeyState key : (Iterable<KeyState>) allKeys) {
      key.update();
    }
  }



}
