/*
 * Plays levels end to end on HeadlessGame: keys and taps go through the harness, and each test
 * then reads the game's round, HUD and player state. playFromDialog is the shared way in: title to
 * map, a tap on the level's cell, then the dialog's play key, retrying with new seeds until the
 * random layout has what the test needs. Helpers move the hamster by setting its body position and
 * then render frames so the game reacts. Lives start at 9 here, so every lifeCount assertion
 * counts lost lives from that value.
 */
package com.telvonix.hamster.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.telvonix.hamster.HeadlessGame;
import com.telvonix.hamster.KeyStates;
import com.telvonix.hamster.Level;
import com.telvonix.hamster.gait.Wall;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.hamster.hud.HudScene;
import com.telvonix.hamster.leg.effect.Converter;
import com.telvonix.hamster.leg.effect.WallBomb;
import com.telvonix.hamster.map.Column;
import com.telvonix.hamster.map.LevelProgress;
import com.telvonix.hamster.map.PlanetTarget;
import com.telvonix.hamster.physics.HamsterPlayer;
import com.telvonix.hamster.physics.PhysicsWorld;
import com.telvonix.hamster.physics.ActionType;
import com.telvonix.hamster.physics.Breakable;
import com.telvonix.hamster.physics.Target;
import com.telvonix.hamster.state.PlayerState;
import com.telvonix.mathutil.CameraUtils;
import java.util.function.Predicate;
import org.junit.Before;
import org.junit.Test;

/** Levels played from the map's level dialog on the headless game, as a player would. */
public class PlayLevelTest {
  private static final Level ORIGIN = new Level(0, 0, false);
  private HeadlessGame h;
  private KeyStates keys;
  private PlayerState ps;

  @Before
  public void setUp() {
    h = new HeadlessGame().start();
    keys = h.game.displayInfo.keys;
    ps = h.game.playerState;
    // Two frames settle the title screen before any test presses a key.
    h.frames(2);
  }

  /**
   * Title play -> map; a tap on the level's cell opens its dialog; the dialog's play key starts it.
   * A layout without the parts a test needs (the generator draws them at random) is given up by
   * the pause control's end button and the level played again; the life that costs is given back.
   */
  private GameSession playFromDialog(Level level, Predicate<PhysicsWorld> fits) {
    // The tutorial is treated as finished for every level played this way.
    ps.tutFinished = true;
    h.press(keys.escapeKey.keyCode);
    LevelProgress map = h.game.gameState.mainMenu.worldMap;
    // The map is refreshed after the test has set its progress, so the cell states match that
    // progress.
    map.refreshStates();
    GameSession s = h.game.gameSession;
    // Seeds count up from 0, and each rejected layout uses one seed.
    for (int seed = 0; ; seed++) {
      PlanetTarget cell = cellOf(level);
      Vector2 w = new Vector2();
      // Scans the screen in 10-pixel steps, column by column, converting each point to world
      // coordinates until one hits the cell. The outer loop stops once a tap has given the dialog
      // a target.
      for (int x = 0; x < HeadlessGame.WIDTH && h.game.gameState.mainMenu.dialog.target == null; x += 10) {
        for (int y = 0; y < HeadlessGame.HEIGHT; y += 10) {
          CameraUtils.screenToWorld(h.game.gameState.camera, w.set(x, y), w);
          if (map.targetAt(w) == cell) {
            h.tap(x, y);
            break;
          }
        }
      }
      assertEquals(level, h.game.gameState.mainMenu.dialog.target);
      // Seeding just before the play key makes the generated layout repeatable for that seed.
      com.badlogic.gdx.math.MathUtils.random.setSeed(seed);
      h.press(keys.enterKey.keyCode);
      assertNotNull("round runs", s.round);
      if (fits.test(s.round)) return s;
      // Space opens the pause control and escape ends the level, which takes a life; the increment
      // after it puts that life back, so the count the test checks is unchanged.
      h.press(keys.spaceKey.keyCode);
      h.press(keys.escapeKey.keyCode);
      ps.lifeCount.count++;
    }
  }

  /** Puts the hamster in the open triangle beside a wall edge. */
  private void moveBeside(PhysicsWorld round, HexEdge edge) {
    Vector2 c = edge.vertex(true).getScreenPos();
    // A wall edge has two end vertices; if the first lies in solid ground, the other one is used.
    if (round.isSolidAt(c)) c = edge.vertex(false).getScreenPos();
    round.player.body.moveTo(c, 0);
    // One frame lets the game see the move.
    h.frames(1);
  }

  private PlanetTarget cellOf(Level level) {
    for (Object c : h.game.gameState.mainMenu.worldMap.columns) {
      // A linear search over every column's cells; it returns null when the level has no cell.
      for (Object t : ((Column) c).cells) if (((PlanetTarget) t).level.equals(level)) return (PlanetTarget) t;
    }
    return null;
  }

  private void moveToExit(PhysicsWorld round) {
    round.player.body.moveTo(round.terrain.exit.getScreenPos(), 0);
    // Three frames give the game time to register the exit.
    h.frames(3);
  }

  @Test
  public void jewelPaysAndTheExitEndsTheLevelWithStarsShownOnTheMap() {
    // The origin is recorded as finished with one star before its bonus level is played.
    ps.finishedLevels.put(ORIGIN, 1);
    Level level = new Level(0, 0, true);
    GameSession s = playFromDialog(level, r -> r.breakables.size > 0);
    // At a sixtieth of a second per frame, 120 frames are 2 seconds, which the time check allows
    // with some margin.
    h.frames(120);
    assertTrue(s.round.time > 1.5f);
    Breakable jewel = s.round.breakables.first();
    // Moving onto the jewel collects it; it pays 5 money, which the HUD label shows.
    s.round.player.body.moveTo(jewel.getPosition(), 0);
    h.frames(2);
    assertEquals(5, ps.money);
    assertEquals("5", s.hudScene.moneyLabel.label);
    assertFalse(s.round.player.exitReached);
    moveToExit(s.round);
    assertTrue(s.round.player.exitReached);
    int stars = ps.finishedLevels.get(level, -1);
    assertTrue("stars recorded", stars >= 1);
    assertTrue("the pause control offers the way back", s.hudScene.pauseControl.isOpen());
    // With the pause control open after the exit, escape returns to the map.
    h.press(keys.escapeKey.keyCode);
    assertNull(s.round);
    assertSame(h.game.gameState.mainMenu, h.game.gameState.scene);
    // The map cell shows the same star count that was recorded.
    assertEquals(stars, cellOf(level).starCount);
    assertEquals("no life lost", 9, ps.lifeCount.count);
  }

  @Test
  public void deathCostsOneLifeAndEndsTheRound() {
    GameSession s = playFromDialog(ORIGIN, r -> true);
    h.frames(30);
    // Negative health kills the hamster within the next frames, and the life is taken at once,
    // from 9 to 8.
    s.round.player.health = -1;
    h.frames(2);
    HamsterPlayer p = s.round.player;
    assertTrue(p.deathTimer > 0);
    assertEquals(8, ps.lifeCount.count);
    assertNotNull("return animation", s.returnAnim);
    // 400 frames, about 6.7 seconds, let the death run its course until the round is over.
    h.frames(400);
    assertTrue(s.isRoundOver());
    assertTrue(s.hudScene.pauseControl.isOpen());
    // The pause control's end button does not take another life, so the count stays at 8 after
    // escape.
    assertFalse("the death paid already", s.hudScene.pauseControl.costsLife());
    h.press(keys.escapeKey.keyCode);
    assertNull(s.round);
    assertEquals(8, ps.lifeCount.count);
    assertEquals("8", h.game.gameState.mainMenu.lifeButton.label);
  }

  private void hold(int key, int frames) {
    h.keysDown.add(key);
    h.frames(frames);
    h.keysDown.remove(key);
  }

  @Test
  public void arrowKeysDragTurnKeysAndTheWheelSteer() {
    GameSession s = playFromDialog(ORIGIN, r -> true);
    // One second of play before any input.
    h.frames(60);
    h.keysDown.add(keys.rightKey.keyCode);
    h.frames(2);
    assertTrue("the arrow pushes the hamster right", s.round.player.velocity.x > 0);
    h.keysDown.remove(keys.rightKey.keyCode);
    h.touchX = 400;
    h.touchY = 300;
    h.touched = true;
    // The touch starts at (400, 300) and moves 10 pixels left on the next frame.
    h.frames(1);
    h.touchX -= 10;
    h.frames(1);
    assertTrue("a drag to the left pushes it left", s.round.player.velocity.x < 0);
    h.touched = false;
    h.frames(1);
    // Holding J for 120 frames, two seconds, turns the terrain to 60 degrees, within 1.
    hold(keys.keyJ.keyCode, 120);
    assertEquals("the world turns towards the key's angle", 60, s.round.terrain.body.angle, 1);
    float view = s.round.camera.getAngle();
    assertTrue("the view turns with it", Math.abs(view) > 10);
    h.touched = true;
    h.frames(1);
    h.touchX -= 10;
    h.frames(1);
    // The drag is 10 pixels left on screen; with the view turned, the push points along (-1, 0)
    // rotated by the view angle.
    assertEquals("a drag to the left pushes left on the turned screen", new Vector2(-1, 0).rotateDeg(view).angleDeg(), s.round.settings.baseVelocity.angleDeg(), 1);
    h.touched = false;
    h.frames(1);
    ps.wheelEnabled = true;
    // With the wheel enabled, holding Z for 60 frames spins it to 30 and turns the terrain to 30
    // degrees.
    hold(keys.keyZ.keyCode, 60);
    assertEquals(30, s.hudScene.wheel.wheelSpin, 0.01f);
    assertEquals("the wheel turns the world", 30, s.round.terrain.body.angle, 1);
  }

  @Test
  public void pauseControlRestartsAndEndsAtTheCostOfALife() {
    GameSession s = playFromDialog(ORIGIN, r -> true);
    h.frames(20);
    h.press(keys.spaceKey.keyCode);
    assertTrue(s.hudScene.pauseControl.isOpen());
    float t = s.round.time;
    h.frames(10);
    // Round time does not advance while paused.
    assertEquals("paused", t, s.round.time, 0);
    PhysicsWorld first = s.round;
    // R restarts the level: a new round, and the restart costs a life, from 9 to 8.
    h.press(keys.keyR.keyCode);
    assertNotNull(s.round);
    assertTrue("a new round", first != s.round);
    assertEquals(8, ps.lifeCount.count);
    h.press(keys.spaceKey.keyCode);
    // Two space presses leave the control closed and play going on.
    h.press(keys.spaceKey.keyCode);
    assertFalse("close plays on", s.hudScene.pauseControl.isOpen());
    h.press(keys.spaceKey.keyCode);
    // Space opens the control again and escape ends the level, which costs another life, from 8 to
    // 7.
    h.press(keys.escapeKey.keyCode);
    assertNull(s.round);
    assertEquals(7, ps.lifeCount.count);
    assertSame(h.game.gameState.mainMenu, h.game.gameState.scene);
  }

  private void tapWorld(PhysicsWorld round, Vector2 world) {
    Vector3 v = round.camera.camera.project(new Vector3(world.x, world.y, 0));
    // project gives y upward from the bottom, while tap takes y downward from the top, so y is
    // flipped against the 480-pixel height.
    h.tap((int) v.x, HeadlessGame.HEIGHT - (int) v.y);
  }

  private static Wall wallToBreak(PhysicsWorld r) {
    for (Wall wall : r.terrain.lines) {
      // The first open inner wall with no effect on its edge, so a bomb can go on it; null when
      // there is none.
      if (wall.isOpen() && !r.terrain.borderWalls.contains(wall, true) && r.terrain.getEffect(wall.edge) == null) return wall;
    }
    return null;
  }

  @Test
  public void itemButtonsUseTheStockAndShowTheCount() {
    // Item tiers and stocks are set before the round starts.
    ps.bombTiers.setLevel(1);
    ps.jetTiers.setLevel(1);
    ps.scubaTiers.setLevel(1);
    ps.teleTiers.setLevel(3);
    ps.bombCount.count = 2;
    ps.jetCount.count = 1;
    ps.scubaCount.count = 1;
    ps.teleCount.count = 1;
    ps.corkCount.count = 1;
    // The layout must have a wall to break and at least one edge effect for the cork.
    GameSession s = playFromDialog(ORIGIN, r -> wallToBreak(r) != null && r.terrain.effects.size > 0);
    HudScene hud = s.hudScene;
    h.frames(30);
    assertEquals("2", hud.bombButton.label);
    assertEquals("1", hud.corkButton.label);

    h.press(keys.key4.keyCode);
    assertTrue("bomb selected", hud.bombButton.selected);
    // The first bomb goes to a point 1.2 units from the hamster at 30 degrees.
    Vector2 aim = new Vector2(1.2f, 0).rotateDeg(30).add(s.round.player.getPosition());
    tapWorld(s.round, aim);
    assertEquals(1, ps.bombCount.count);
    assertEquals(1, s.round.bombs.size);
    assertEquals("1", hud.bombButton.label);

    // Tier 2 makes the next bomb a super bomb that is placed on a wall.
    ps.bombTiers.setLevel(2);
    h.press(keys.key4.keyCode);
    Target wall = null;
    moveBeside(s.round, wallToBreak(s.round).edge);
    // The last super-bomb candidate that the planner offers is the wall to hit.
    for (Target t : s.round.player.planner.candidates) if (t.action == ActionType.S_BOMB) wall = t;
    tapWorld(s.round, wall.position);
    assertEquals(0, ps.bombCount.count);
    assertTrue("super bomb placed", s.round.terrain.getEffect(wall.edge) instanceof WallBomb);
    assertFalse(hud.bombButton.enabled);

    h.press(keys.key5.keyCode);
    assertEquals(0, ps.jetCount.count);
    assertTrue(s.round.player.jetTime > 0);
    assertFalse(hud.jetButton.enabled);

    h.press(keys.key2.keyCode);
    assertEquals(0, ps.scubaCount.count);
    assertTrue(s.round.player.scubaTime > 0);
    assertTrue("scuba icon shows", hud.cooldown < 1);
    // A second press with no scuba left takes nothing.
    h.press(keys.key2.keyCode);
    assertEquals("none left", 0, ps.scubaCount.count);

    h.press(keys.key3.keyCode);
    Target cork = null;
    for (Target t : s.round.player.planner.candidates) if (t.action == ActionType.CORK) cork = t;
    // The cork target comes from the planner, and the hamster is then moved beside its edge so
    // that it is in reach.
    moveBeside(s.round, cork.edge);
    assertTrue("in reach", cork.ready);
    tapWorld(s.round, cork.position);
    assertEquals(0, ps.corkCount.count);
    // A corked converter's flow is zero or less.
    assertTrue("corked", ((Converter) s.round.terrain.getEffect(cork.edge)).flow <= 0);
    assertFalse(hud.corkButton.enabled);

    h.press(keys.key1.keyCode);
    assertTrue(hud.teleButton.selected);
    Vector2 dest = null;
    for (Target t : s.round.player.planner.candidates) if (t.action == ActionType.TELE) dest = new Vector2(t.position);
    tapWorld(s.round, dest);
    assertEquals(0, ps.teleCount.count);
    assertNotNull("return animation", s.returnAnim);
    // Waits up to 200 frames for the teleport's return animation to end.
    for (int i = 0; i < 200 && s.returnAnim != null; i++) h.frames(1);
    assertNull(s.returnAnim);
    assertTrue("the hamster is brought to the target", s.round.player.getPosition().dst(dest) < 0.1f);
  }

  @Test
  public void tutorialNarrationAdvancesLevelByLevelToCompletion() {
    h.press(keys.escapeKey.keyCode);
    // The tutorial starts from the map's start handle, which is projected to the screen and tapped
    // with y flipped.
    Vector3 tut = new Vector3(h.game.gameState.mainMenu.worldMap.startHandle.leftPos, 0);
    h.game.gameState.camera.project(tut);
    h.tap((int) tut.x, HeadlessGame.HEIGHT - (int) tut.y);
    h.press(keys.enterKey.keyCode);
    GameSession s = h.game.gameSession;
    assertEquals(new Level(-1, 1, false), s.level);
    String line = h.game.strings.get("narr.city.1");
    // Narration is typed letter by letter: after 40 frames a prefix of the first line shows, and
    // 10 frames later more of it does.
    h.frames(40);
    int typed = s.hudScene.tutorial.shownText.length();
    assertTrue(typed > 0 && line.startsWith(s.hudScene.tutorial.shownText.toString()));
    h.frames(10);
    assertTrue(s.hudScene.tutorial.shownText.length() > typed);
    moveToExit(s.round);
    // The exit moves straight on to the next tutorial level, with its new line and empty text.
    assertEquals(new Level(-1, 2, false), s.level);
    assertEquals(h.game.strings.get("narr.lab.1"), s.hudScene.tutorial.currentLine.firstText);
    assertEquals(0, s.hudScene.tutorial.shownText.length());
    // Six more exits, through levels 2 to 7, reach level 8.
    for (int n = 2; n < 8; n++) moveToExit(s.round);
    assertEquals(new Level(-1, 8, false), s.level);
    assertFalse(ps.tutFinished);
    moveToExit(s.round);
    // Only the exit from the last tutorial level records completion.
    assertTrue("tutorial completion recorded", ps.tutFinished);
    h.press(keys.escapeKey.keyCode);
    assertNull(s.round);
    // Finishing the tutorial opens the origin cell, and no life was lost.
    assertTrue(cellOf(ORIGIN).available);
    assertEquals(9, ps.lifeCount.count);
  }
}
