/*
 * Checks that giving up a level costs a life and records its time in lifeReplStart, that a life
 * returns only after more than regenPeriod, and that at 9 lives the timer is cleared to 0.
 */
package com.telvonix.hamster.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.telvonix.hamster.HeadlessGame;
import org.junit.Test;

public class LifeRegenTest {
  @Test
  public void aLevelGivenUpCostsALifeThatComesBackAfterAPeriodAlsoAcrossARestart() {
    HeadlessGame h = new HeadlessGame().start();
    h.tap(400, 320);
    h.press(Input.Keys.W);
    h.tap(465, 240);
    h.press(Input.Keys.ENTER);
    assertTrue(h.game.levelLoader.loading != null);
    // The pause control opens with space; its end button (escape) gives the level up.
    h.press(Input.Keys.SPACE);
    h.press(Input.Keys.ESCAPE);
    assertSame(h.game.gameState.mainMenu, h.game.gameState.scene);
    assertEquals("8", h.game.gameState.mainMenu.lifeButton.label);
    long start = h.game.playerState.lifeReplStart;
    assertTrue(start > 0);
    HeadlessGame r = h.restart();
    PlayerState ps = r.game.playerState;
    assertTrue(start == ps.lifeReplStart && ps.lifeCount.count == 8);
    // Moving the start back by one period makes the next frame find a full period passed.
    ps.lifeReplStart -= r.game.lifeRegen.regenPeriod;
    r.frames(1);
    assertEquals("9", r.game.gameState.mainMenu.lifeButton.label);
    r.frames(1);
    assertEquals("the timer stops at 9", 0, ps.lifeReplStart);
  }

  @Test
  public void oneLifeComesPerPeriodUntilNine() {
    HeadlessGame h = new HeadlessGame().start();
    PlayerState ps = h.game.playerState;
    LifeRegen regen = h.game.lifeRegen;
    int period = regen.regenPeriod;
    ps.lifeCount.count = 7;
    regen.tick(1000);
    assertEquals(1000, ps.lifeReplStart);
    // Exactly one period after the start gives no life yet: more time than that must pass.
    regen.tick(1000 + period);
    assertEquals(7, ps.lifeCount.count);
    // Each tick adds at most one life and moves the start on by one period: the first tick gives 8
    // with start 1000 + period, and the second gives 9 with start 1000 + 2 × period.
    regen.tick(1001 + 3 * period);
    regen.tick(1001 + 3 * period);
    assertEquals(9, ps.lifeCount.count);
    assertEquals(1000 + 2 * period, ps.lifeReplStart);
    regen.tick(1001 + 3 * period);
    assertEquals(9, ps.lifeCount.count);
    assertEquals(0, ps.lifeReplStart);
  }
}
