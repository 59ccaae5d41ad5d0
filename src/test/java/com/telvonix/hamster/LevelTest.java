/*
 * Checks how Level behaves as a map key and how its numbers mark tutorial, bonus and origin
 * levels.
 */
package com.telvonix.hamster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.ObjectIntMap;
import org.junit.Test;

public class LevelTest {
  @Test
  public void equalIdsAreOneMapKey() {
    ObjectIntMap<Level> stars = new ObjectIntMap<Level>();
    stars.put(new Level(2, 5, true), 3);
    assertEquals(3, stars.get(new Level(2, 5, true), 0));
    // A different flag, or the same two numbers in the other order, gives a different key, so the
    // default 0 comes back.
    assertEquals(0, stars.get(new Level(2, 5, false), 0));
    assertEquals(0, stars.get(new Level(5, 2, true), 0));
  }

  @Test
  public void tutorialLevelsAreBonusLevelsNumberedFromTheButton() {
    // A first number of -1 makes a tutorial level, which also counts as a bonus level, and getType
    // returns the second number.
    Level tut = new Level(-1, 8, false);
    assertTrue(tut.isTutorial());
    assertTrue(tut.isBonus());
    assertEquals(8, tut.getType());
    Level cell = new Level(0, 0, false);
    assertTrue(cell.isOrigin());
    assertFalse(cell.isBonus());
    assertFalse(cell.isTutorial());
    assertFalse(new Level(0, 0, true).isOrigin());
  }
}
