/*
 * Checks KeyStates and PointerState against a proxied Gdx.input that reads this test's key set,
 * touch flag and position, which are set up again before each test. Each update call stands for
 * one frame.
 */
package com.telvonix.hamster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;

public class InputStatesTest {
  private final Set<Integer> keysDown = new HashSet<Integer>();
  private boolean touched;
  private int touchX, touchY;

  @Before
  public void fakeInput() {
    Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[] {Input.class},
        (proxy, method, args) -> {
          switch (method.getName()) {
            case "isKeyPressed": return keysDown.contains(args[0]);
            case "isTouched": return touched;
            case "getX": return touchX;
            case "getY": return touchY;
            default: return null;
          }
        });
  }

  @Test
  public void keyEdgesLastOneFrameAndBackCountsAsEscape() {
    KeyStates keys = new KeyStates();
    keysDown.add(Input.Keys.BACK);
    // A key that is down on its first update is just pressed; on the second update it is only
    // down, and the first update after release reports it just released.
    keys.updateAll();
    assertTrue(keys.escapeKey.isJustPressed());
    keys.updateAll();
    assertFalse(keys.escapeKey.isJustPressed());
    assertTrue(keys.escapeKey.down);
    keysDown.clear();
    keys.updateAll();
    assertTrue(keys.escapeKey.isJustReleased());
    // A key that was never pressed is neither down nor just released.
    assertFalse(keys.spaceKey.isDownOrJustReleased());
  }

  @Test
  public void dragDeltaIsScaledWithYUpAndZeroOnPress() {
    // Moving from (100, 100) to (110, 90) gives a delta of (5, 5): 10 pixels times 0.5 on each
    // axis, with screen y inverted so that upward is positive.
    PointerState p = new PointerState(0, 0.5f);
    touched = true;
    touchX = 100;
    touchY = 100;
    p.update();
    assertTrue(p.isJustPressed());
    assertEquals(0, p.delta.len(), 0);
    touchX = 110;
    touchY = 90;
    p.update();
    assertEquals(5, p.delta.x, 0);
    assertEquals(5, p.delta.y, 0);
    assertEquals(100, p.pressPos.x, 0);
    touched = false;
    p.update();
    assertTrue(p.isJustReleased());
    assertEquals(0, p.delta.len(), 0);
  }
}
