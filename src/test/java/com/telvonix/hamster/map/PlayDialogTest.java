/*
 * Checks the play dialog on the world map. savedGame writes preferences and then starts the game,
 * and WorldMapTest.toMap takes it to the map. Tests tap the origin cell and then read the dialog's
 * target, title, subtitle and buttons, and what levelLoader.loading holds after Enter.
 */
package com.telvonix.hamster.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.TimeUtils;
import com.telvonix.hamster.HeadlessGame;
import com.telvonix.hamster.Level;
import org.junit.Test;

public class PlayDialogTest {
  /** The origin cell, top of the map, at its first view. */
  static final int ORIGIN_X = 465, ORIGIN_Y = 240;
  static final Level ORIGIN = new Level(0, 0, false);

  /** A saved game with the tutorial done, started and taken to the map. */
  static HeadlessGame savedGame(int lives, String finished) {
    HeadlessGame h = new HeadlessGame();
    // The values go into the "hamster" preferences before start, so the started game begins with
    // them. The finished string "0-0:2" gives the origin the two stars asserted below.
    Preferences p = Gdx.app.getPreferences("hamster");
    p.putInteger("ver", 100);
    p.putBoolean("tutFinished", true);
    p.putInteger("bLife", lives);
    p.putString("finishedLevIdsHi", finished);
    return WorldMapTest.toMap(h.start());
  }

  @Test
  public void tappingAnAvailableCellOpensItsDialogWithStarsThatToggleAndPlayStartsIt() {
    HeadlessGame h = savedGame(9, "0-0:2");
    PlayDialog d = h.game.gameState.mainMenu.dialog;
    h.tap(ORIGIN_X, ORIGIN_Y);
    assertEquals(ORIGIN, d.target);
    // For the origin level (0, 0) the title is levelText followed by " 0-1".
    assertEquals(h.game.strings.levelText + " 0-1", d.title);
    assertEquals(2, d.starIcon.currentIndex);
    assertTrue(d.showStars);
    // Each tap in the dialog's middle switches between stars and parameter icons.
    h.tap(400, 250);
    assertFalse("a tap in the middle shows the parameter icons", d.showStars);
    h.tap(400, 250);
    assertTrue(d.showStars);
    h.press(Input.Keys.ESCAPE);
    assertFalse(d.hasTarget());
    // The drag also pans the map 60 pixels right, which is why the origin is tapped at ORIGIN_X +
    // 60 afterwards.
    h.drag(ORIGIN_X, ORIGIN_Y, ORIGIN_X + 60, ORIGIN_Y);
    assertFalse("a press released on another cell opens nothing", d.hasTarget());
    h.tap(ORIGIN_X + 60, ORIGIN_Y);
    h.press(Input.Keys.ENTER);
    assertEquals(ORIGIN, h.game.levelLoader.loading);
    // While a level loads, there is no scene.
    assertNull(h.game.gameState.scene);
  }

  @Test
  public void withNoLifeTheDialogShowsTheCountdownAndTheShopButOnlyBonusLevelsPlay() {
    HeadlessGame h = savedGame(0, "5-5:1");
    PlayDialog d = h.game.gameState.mainMenu.dialog;
    // Replenishment is set to have started 30.5 seconds ago, which leaves 1:29 or 1:28 depending
    // on frame timing.
    h.game.playerState.lifeReplStart = TimeUtils.millis() - 30500;
    h.tap(ORIGIN_X, ORIGIN_Y);
    assertEquals(ORIGIN, d.target);
    assertFalse(d.playButton.enabled);
    h.press(Input.Keys.ENTER);
    assertNull("no life, no play", h.game.levelLoader.loading);
    assertTrue(d.subtitle, d.subtitle.equals("1:29") || d.subtitle.equals("1:28"));
    h.game.playerState.lifeReplStart -= 60000;
    // Two frames let the dialog refresh its subtitle after the start time moves back another
    // minute.
    h.frames(2);
    assertTrue(d.subtitle, d.subtitle.startsWith("0:2"));
    // Too little money for the lives pack: the jewel shop is offered.
    assertTrue(d.shoppeButton.active && !d.shoppeButton.enabled && d.realShoppeButton.active);
    // A tap at this point opens the shop screen, as asserted.
    h.tap(460, 240);
    assertSame(h.game.gameState.shopScreen, h.game.gameState.scene);
    h.press(Input.Keys.SPACE);
    assertSame("the shop closes back to the open dialog", h.game.gameState.mainMenu, h.game.gameState.scene);
    h.press(Input.Keys.ESCAPE);
    // T targets the tutorial level (-1, 1), as WorldMapTest also shows. The title then reads
    // noTargetText, and Enter loads that level even with no lives.
    h.press(Input.Keys.T);
    assertEquals(h.game.strings.noTargetText, d.title);
    h.press(Input.Keys.ENTER);
    assertEquals("a bonus level needs no life", new Level(-1, 1, false), h.game.levelLoader.loading);
  }
}
