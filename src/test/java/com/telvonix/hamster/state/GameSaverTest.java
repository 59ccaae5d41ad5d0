/*
 * Checks that PlayerState and the chosen language survive HeadlessGame.restart(), and that bad
 * stored entries are dropped or clamped on load. The second test writes raw entries into the
 * "hamster" Preferences before start(), so loading sees them.
 */
package com.telvonix.hamster.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.telvonix.hamster.HeadlessGame;
import com.telvonix.hamster.Level;
import com.telvonix.hamster.map.PlanetTarget;
import org.junit.Test;

public class GameSaverTest {
  @Test
  public void everySavedValueComesBackAfterARestartAndTheStarsShowOnTheMap() {
    HeadlessGame h = new HeadlessGame().start();
    PlayerState ps = h.game.playerState;
    ps.finishedLevels.put(new Level(0, 0, false), 3);
    ps.finishedLevels.put(new Level(0, 0, true), 1);
    ps.money = 123;
    ps.bombCount.count = 5;
    ps.bombTiers.setLevel(2);
    ps.lungTiers.increase();
    ps.wheelEnabled = true;
    ps.soundEnabled = false;
    ps.mapShift.set(0.5f, -3);
    ps.tutFinished = ps.shopSeen = ps.ratingShown1 = true;
    h.game.strings.setLanguage("de");
    HeadlessGame g = h.restart();
    PlayerState r = g.game.playerState;
    assertEquals(ps.finishedLevels, r.finishedLevels);
    assertEquals(123, r.money);
    assertEquals(5, r.bombCount.count);
    assertEquals(2, r.bombTiers.value, 0);
    assertEquals(1, r.lungTiers.level);
    // musicEnabled was never changed, so it must come back as its default, true.
    assertTrue(r.wheelEnabled && !r.soundEnabled && r.musicEnabled);
    assertEquals(ps.mapShift, r.mapShift);
    assertTrue(r.tutFinished && r.shopSeen && r.ratingShown1 && !r.ratingShown2);
    assertEquals("de", g.game.strings.langCode);
    PlanetTarget origin = g.game.gameState.mainMenu.worldMap.targetOf(0, 0, false);
    assertTrue(origin.completed && origin.starCount == 3);
  }

  @Test
  public void badOrOutOfRangeEntriesAreDroppedOrClamped() {
    HeadlessGame h = new HeadlessGame();
    // Gdx.app is already usable here, after construction and before start().
    Preferences p = Gdx.app.getPreferences("hamster");
    p.putInteger("ver", 100);
    // Only 1-2:3 and 7-1:3 survive: a non-numeric id, a star count of 7 or 0, a missing count or
    // id part, a negative id and an extra :field are dropped, and the double space is tolerated.
    p.putString("finishedLevIdsHi", "1-2:3 x-1:2 3-4:7 2-3 -1-2:1 4-5:0 5-6:2:1 6-:2  7-1:3");
    p.putString("finishedLevIdsLo", "1-1:2");
    p.putInteger("bLife", 15);
    p.putInteger("bBomb", -4);
    p.putInteger("sBomb", 99);
    p.putInteger("sCork", -2);
    PlayerState ps = h.start().game.playerState;
    ObjectIntMap<Level> expected = new ObjectIntMap<Level>();
    expected.put(new Level(1, 2, false), 3);
    expected.put(new Level(7, 1, false), 3);
    expected.put(new Level(1, 1, true), 2);
    assertEquals(expected, ps.finishedLevels);
    // 15 lives clamp to 9, -4 bombs to 0, tier 99 to the top tier 3, and tier -2 to 0.
    assertEquals(9, ps.lifeCount.count);
    assertEquals(0, ps.bombCount.count);
    assertEquals("stops at the top tier", 3, ps.bombTiers.level);
    assertEquals(0, ps.corkTiers.level);
  }
}
