package com.telvonix.hamster.control;

import com.badlogic.gdx.math.h;
import com.telvonix.hamster.physics.Breakable;
import com.telvonix.hamster.physics.Controller;

/**
 * Routes physics callbacks to counters, bonus tracking and UI; several methods decrement item
 * counts without a floor.
 */
public class GameListener implements Controller {
  private final GameSession session;

  public GameListener(GameSession session) {
    this.session = session;
  }

  @Override
  public void reset() {
    session.app.playerState.bombCount.count--;
    session.bonus.onBombHit();
    session.app.uiListener.onBombUsed();
  }

  @Override
  public void setActive(boolean active) {
    session.app.uiListener.onActiveChanged(active);
  }

  @Override
  public void setActiveWithDelay(boolean active, float delay) {
    session.app.uiListener.onActiveDelayed(active, delay);
  }

  @Override
  public void setSpeed(float mag) {
    session.app.uiListener.onSpeedChanged(mag);
  }

  @Override
  public void applySpeed(float mag, boolean positive) {
    session.app.uiListener.onSpeedApplied(mag);
    session.round.camera.applySpeed(mag, positive);
  }

  @Override
  public void moveTowards(h vec, boolean head) {
    if (head) {
      // A nonzero death timer starts the death countdown; isRoundOver ends the round once it
      // passes 1.5.
      session.round.player.deathTimer = 0.016666668f;
      session.app.playerState.onLifeLost(session.level);
      session.app.uiListener.onMoveStart();
    } else {
      session.app.playerState.teleCount.count--;
      session.bonus.onBombEnd();
    }
    session.startReturn(vec, head);
  }

  @Override
  public void draw(Breakable breakable) {
    // Exact float comparison: only size exactly 0.21f pays 5, every other size pays 1.
    int reward = breakable.size == 0.21f ? 5 : 1;
    session.app.playerState.money += reward;
    session.app.playerState.anaTmpMoney += reward;

    session.events.updateMoneyLabel();
    session.app.uiListener.onMoneyGained();
  }

  @Override
  public void stop() {
    session.app.playerState.jetCount.count--;
    session.bonus.onNothing();
    session.app.uiListener.onStop();
  }

  @Override
  public void setDuration(float duration) {
    // Resets the HUD pulse before starting a new shake.
    session.events.pulse = 0f;
    session.hud.addShake(duration);
    session.app.uiListener.onDuration(duration);
  }

  @Override
  public void jumpTo(h worldPos, boolean instant) {
    session.app.uiListener.onJumpTo(instant);
    session.hud.fogRenderer.moveTo(worldPos, instant);
    session.round.camera.end();
  }

  @Override
  public void finish() {
    session.app.playerState.scubaCount.count--;
    session.bonus.onBonusEnd();
    session.app.uiListener.onFinish();
  }

  @Override
  public void setAlpha(float alpha) {
    session.hud.fogRenderer.setAlpha(alpha);
  }

  @Override
  public void pause() {
    session.app.playerState.corkCount.count--;
    session.bonus.onBonusHit();
    session.app.uiListener.onPause();
  }

  @Override
  public void resume() {
    session.bonus.onJewelBreak();
    session.app.uiListener.onResume();
  }

  @Override
  public void dispose() {
    session.app.uiListener.onDispose();
    session.bonus.checkJewelLeft();
    session.app.playerState.onItemCollected(session.level, session.bonus.priority);
    // Clears the loader cache and world forces after reporting collection, so progress is recorded
    // before state is dropped.
    session.app.levelLoader.owner.cache.reset();
    session.app.engine.world.clearForces();
  }
}
