/*
 * Tests the world map (LevelProgress), reached from the title by toMap, which PlayDialogTest also
 * uses. Panning is checked on mapPos, its limit maxPos and PlayerState.mapShift across a restart.
 * The unlocking test calls refreshStates after each change to finishedLevels before reading
 * availability. The last test walks every column and cell to check that indexOf, targetOf,
 * targetAt and levelAt agree.
 */
package com.telvonix.hamster.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.Button;
import com.telvonix.hamster.HeadlessGame;
import com.telvonix.hamster.Level;
import com.telvonix.hamster.state.PlayerState;
import org.junit.Test;

public class WorldMapTest {
  static HeadlessGame toMap(HeadlessGame h) {
    // This tap on the title screen opens the map, as the assertion checks.
    h.tap(400, 320);
    assertSame(h.game.gameState.mainMenu, h.game.gameState.scene);
    return h;
  }

  @Test
  public void mapPansWithinItsLimitsShowsLivesAndItsButtonsWork() {
    HeadlessGame h = toMap(new HeadlessGame().start());
    MainMenuScreen menu = h.game.gameState.mainMenu;
    LevelProgress map = menu.worldMap;
    assertEquals("9", menu.lifeButton.label);
    float y = map.mapPos.y;
    h.drag(400, 300, 400, 200);
    // A 100-pixel drag up moves mapPos.y by 1, which is one world unit on this harness.
    assertEquals(y + 1, map.mapPos.y, 1e-3);
    // Eight full-height drags go past the range, so mapPos stops at maxPos.y.
    for (int i = 0; i < 8; i++) h.drag(400, 470, 400, 10);
    assertEquals(map.maxPos.y, map.mapPos.y, 0);
    // mapShift holds the pan, and the restart below reads it back.
    assertEquals(map.mapPos, h.game.playerState.mapShift);
    // The tutorial button now sits far above the screen; T is its key.
    h.press(Input.Keys.T);
    assertEquals(new Level(-1, 1, false), menu.dialog.target);
    h.press(Input.Keys.ESCAPE);
    assertFalse(menu.dialog.hasTarget());
    PlanetTarget far = map.targetOf(8, 7, true);
    assertFalse(far.available);
    // W switches show-all, which opens the far flipped cell (8, 7).
    h.press(Input.Keys.W);
    assertTrue("show-all toggle", far.available);
    // With no dialog open, Escape leaves the map for the title screen.
    h.press(Input.Keys.ESCAPE);
    assertSame(h.game.gameState.titleScreen, h.game.gameState.scene);
    HeadlessGame r = toMap(h.restart());
    assertEquals(map.mapPos, r.game.gameState.mainMenu.worldMap.mapPos);
  }

  @Test
  public void shopButtonIsHighlightedWhileSomethingCanBeBoughtAndOpensTheShop() {
    HeadlessGame h = new HeadlessGame().start();
    // Money is set before the map opens, so the shop button already glows on its first frames.
    h.game.playerState.money = 1000;
    toMap(h);
    Button shop = h.game.gameState.mainMenu.shoppeButton;
    float glow = shop.glowTime;
    h.frames(2);
    // glowTime is positive and keeps rising while something can be bought.
    assertTrue(glow > 0 && shop.glowTime > glow);
    h.tap(340, 30);
    assertSame(h.game.gameState.shopScreen, h.game.gameState.scene);
    assertTrue(h.game.playerState.shopSeen);
    // With the shop seen and no money, the restarted map shows no glow.
    h.game.playerState.money = 0;
    HeadlessGame r = toMap(h.restart());
    assertEquals(0, r.game.gameState.mainMenu.shoppeButton.glowTime, 0);
  }

  @Test
  public void cellsOpenFromTheOriginToFlippedPartnersAndBetweenCompletedNeighbours() {
    HeadlessGame h = new HeadlessGame().start();
    PlayerState ps = h.game.playerState;
    LevelProgress map = h.game.gameState.mainMenu.worldMap;
    PlanetTarget origin = map.targetOf(0, 0, false);
    // The origin stays locked until the tutorial is finished.
    assertFalse(origin.available);
    ps.tutFinished = true;
    map.refreshStates();
    assertTrue(origin.available);
    assertFalse(map.targetOf(0, 0, true).available);
    ps.finishedLevels.put(new Level(0, 0, false), 2);
    map.refreshStates();
    assertTrue(origin.completed && origin.starCount == 2);
    assertTrue("flipped partner", map.targetOf(0, 0, true).available);
    // Cell (1, 0) needs both origin cells finished, not just the plain one.
    assertFalse(map.targetOf(1, 0, false).available);
    ps.finishedLevels.put(new Level(0, 0, true), 1);
    map.refreshStates();
    // A column's end cell needs its one neighbour; an inner cell needs both.
    assertTrue(map.targetOf(1, 0, false).available && map.targetOf(0, 1, false).available);
    ps.finishedLevels.put(new Level(1, 0, true), 1);
    map.refreshStates();
    // Inner cell (1, 1) stays closed with only its neighbour (1, 0) flipped finished. Finishing
    // (0, 1) flipped as well opens it.
    assertFalse(map.targetOf(1, 1, false).available);
    ps.finishedLevels.put(new Level(0, 1, true), 1);
    map.refreshStates();
    assertTrue(map.targetOf(1, 1, false).available);
    assertFalse(map.targetOf(2, 1, false).available);
    // With toggled set, every cell opens, including the far corner (15, 15) flipped.
    map.toggled = true;
    map.refreshStates();
    assertTrue(map.targetOf(2, 1, false).available && map.targetOf(15, 15, true).available);
  }

  @Test
  public void everyCellMapsToItsLevelAndBackAndIsPickedAtItsPlace() {
    LevelProgress map = new HeadlessGame().start().game.gameState.mainMenu.worldMap;
    int cells = 0;
    for (int i = 0; i < map.columns.size; i++) {
      Column col = (Column) map.columns.get(i);
      for (int j = 0; j < col.cells.size; j++, cells++) {
        PlanetTarget t = (PlanetTarget) col.cells.get(j);
        Level l = t.level;
        // indexOf gives the column that holds the cell.
        assertEquals(l.getName(), i, map.indexOf(l.dx, l.dy, l.flipped));
        assertSame(l.getName(), t, map.targetOf(l.dx, l.dy, l.flipped));
        // The cell's position within its column, moved by the map's pan, must pick the same cell.
        assertSame(l.getName(), t, map.targetAt(new Vector2(t.x + col.x, col.y).add(map.mapPos)));
      }
    }
    // 512 cells is 16 × 16 levels, each plain and flipped.
    assertEquals(512, cells);
    // Column 31 row 0 holds the origin, and column 0 row 0 holds the far flipped corner.
    assertEquals(new Level(0, 0, false), map.levelAt(31, 0));
    assertEquals(new Level(15, 15, true), map.levelAt(0, 0));
  }
}
