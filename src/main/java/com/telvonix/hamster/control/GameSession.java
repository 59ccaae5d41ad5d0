/*
 * Runs the play of one level: it owns the PhysicsWorld round and the frame builder, renderer, HUD,
 * rotation control and bonus tracker that work on it. startLevel builds the level layout and calls
 * startRound. update runs once per frame, rebuilding input, stepping physics and checking star
 * timers, unless the game is paused or a return animation is playing. endRound either starts a new
 * round from the current layout or drops the level, and abort tears down without restarting. round
 * is null between rounds, and startRound, startLevel and endRound assert on that to catch calls
 * made out of order.
 */
package com.telvonix.hamster.control;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.telvonix.hamster.Game;
import com.telvonix.hamster.Level;
import com.telvonix.hamster.hud.HudScene;
import com.telvonix.hamster.physics.Controller;
import com.telvonix.hamster.physics.PhysicsWorld;
import com.telvonix.hamster.physics.PlayerSettings;
import com.telvonix.hamster.fluid.level.LevelConfigBuilder;
import com.telvonix.hamster.fluid.level.LevelParams;
import com.telvonix.hamster.gait.Layout;
import com.telvonix.hamster.render.WorldRenderer;

public class GameSession {
  public final Game app;
  public PhysicsWorld round;
  public final FrameBuilder frameBuilder;
  public final WorldRenderer worldRenderer;
  public final HudScene hudScene;
  public final RotationControl rotation;
  public final LevelParams levelParams;
  public final BonusTracker bonus;
  public ReturnAnimation returnAnim;
  public Level level;
  public Layout levelData;

  public GameSession(Game app) {
    this.app = app;
    frameBuilder = new FrameBuilder(this);
    worldRenderer = new WorldRenderer(this);
    hudScene = new HudScene(this);
    rotation = new RotationControl(app.displayInfo);
    levelParams = new LevelParams();
    bonus = new BonusTracker(this);
  }

  /**
   * Adds the round's play time to anaTmpSeconds and drops the round before either rebuilding from
   * levelData or clearing the level; returnAnim is cleared so the next round starts without it.
   */
  private void endRound(boolean loadNext) {
    if (round == null) throw new AssertionError();
    returnAnim = null;
    app.playerState.anaTmpSeconds += round.time;
    round.clearForces();
    round = null;
    if (loadNext) {
      startRound();
    } else {
      level = null;
      levelData = null;
      app.soundManager.stopMusic();
      app.levelLoader.setLoading(false);
    }
  }

  private void startRound() {
    if (round != null) throw new AssertionError();

    // Bonus levels start with the rotation control's angles at zero.
    if (level.isBonus()) {
      rotation.reset();
    }

    Controller listener = new GameListener(this);
    float deathTime = 0f;
    PlayerSettings settings = frameBuilder.buildState();
    round = new PhysicsWorld(levelData, deathTime, listener, settings, app.displayInfo.aspectRatio);
    frameBuilder.tick();
    worldRenderer.setLevelBackground(level.getBackgroundIndex(), levelData.scale);

    // reset reads level.isBonus, so star changes are locked for bonus levels.
    bonus.reset();

    hudScene.update();
  }

  public void update() {
    rotation.update();
    if (round == null) return;

    // On a bonus level a finished round chains. If the exit was not reached, the level replays. If
    // the exit was reached on a non-heavy background, the next level is built one dy higher, e.g.
    // dy 3 becomes 4. A heavy background falls through and keeps updating.
    if (level.isBonus() && isRoundOver()) {
      if (!round.player.exitReached) {
        endRound(true);
        return;
      }
      if (!LevelConfigBuilder.isHeavyType(level.getBackgroundIndex())) {
        level = new Level(level.dx, level.dy + 1, false);
        levelData = new LevelConfigBuilder(LevelParams.defaults.allParams, level.dy).build();
        endRound(true);
        return;
      }
    }

    // While paused nothing advances, but the HUD still renders and its buttons are still read.
    if (!hudScene.pauseControl.isOpen()) {
      if (returnAnim != null) {
        returnAnim.update();
        if (returnAnim.done) {
          returnAnim = null;
          app.soundManager.playTeleportFinished();
        }
      } else {
        // refresh fills the settings that step consumes, and checkTimers runs after step so it
        // sees the advanced round time.
        frameBuilder.refresh();
        round.step();
        worldRenderer.update();
        bonus.checkTimers();
      }
    }

    hudScene.render();

    // End leaves the level and return restarts it; either one costs a life when the pause control
    // says so.
    if (hudScene.pauseControl.endButton.clicked) {
      if (hudScene.pauseControl.costsLife()) app.playerState.onLifeLost(level);
      endRound(false);
    } else if (hudScene.pauseControl.returnButton.clicked) {
      if (hudScene.pauseControl.costsLife()) app.playerState.onLifeLost(level);
      endRound(true);
    }
  }

  public void startReturn(Vector2 returnPoint, boolean stunned) {
    returnAnim = new ReturnAnimation(this, returnPoint);
    app.soundManager.playTeleportUsed();
  }

  public void startLevel(Level level) {
    if (round != null) throw new AssertionError();
    this.level = level;
    if (level.isBonus()) {
      levelData = new LevelConfigBuilder(LevelParams.defaults.allParams, level.dy).build();
    } else {
      // challengeCount is loaded only for regular levels; bonus levels skip load and are locked by
      // reset instead.
      ObjectFloatMap lvl = app.gameState.mainMenu.worldMap.buildBitmask(level);
      boolean finished = app.playerState.finishedLevels.containsKey(level);
      levelData = levelParams.generate(lvl, finished);
      bonus.load(lvl);
    }
    startRound();
    app.soundManager.onSceneStart(level);
  }

  public void render() {
    if (round == null) return;
    worldRenderer.render();
    hudScene.renderAll();
  }

  /**
   * A round is over once the death timer exceeds 1.5 or the exit is reached.
   */
  public boolean isRoundOver() {
    if (round.player.deathTimer > 1.5f) return true;
    if (round.player.exitReached) return true;
    return false;
  }

  /**
   * Unlike endRound, this accepts a null round and also ends the renderer and the HUD batch.
   */
  public void abort() {
    if (round != null) {
      app.playerState.anaTmpSeconds += round.time;
      round.clearForces();
      round = null;
    }
    returnAnim = null;
    worldRenderer.end();
    hudScene.endBatch();
  }
}
