/*
 * Turns the physics world's Controller callbacks into session effects: inventory counts,
 * BonusTracker offers, sounds, camera kicks and renderer effects. Each item callback decrements
 * one PlayerState count, then notifies the bonus tracker and plays a sound. onPlayerLeave and
 * onExitReached change the course of the round. The first starts GameSession's return animation,
 * and the second records the finished level with the current stars.
 */
package com.telvonix.hamster.control;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.Game;
import com.telvonix.hamster.physics.Breakable;
import com.telvonix.hamster.physics.Controller;
import com.telvonix.hamster.state.PlayerState;

public class GameListener implements Controller {
  private final GameSession session;

  public GameListener(GameSession session) {
    this.session = session;
  }

  @Override
  public void onBombUsed() {
    session.app.playerState.bombCount.count--;
    session.bonus.onBombHit();
    session.app.soundManager.playBombUsed();
  }

  @Override
  public void onDoorToggled(boolean active) {
    session.app.soundManager.playDoorToggle(active);
  }

  @Override
  public void onPartImpact(boolean active, float delay) {
    session.app.soundManager.onImpact(active, delay);
  }

  @Override
  public void onBombBump(float mag) {
    session.app.soundManager.playBombBump(mag);
  }

  @Override
  public void onBoulderBump(float mag, boolean positive) {
    session.app.soundManager.playBoulderBump(mag);
    session.round.camera.addIfActive(mag, positive);
  }

  @Override
  public void onPlayerLeave(Vector2 vec, boolean head) {
    if (head) {
      // Starting the death timer at one 60 Hz frame marks the hamster as dying;
      // GameSession.isRoundOver ends the round once the timer exceeds 1.5.
      session.round.player.deathTimer = 0.016666668f;
      session.app.playerState.onLifeLost(session.level);
      session.app.soundManager.playEscape();
    } else {
      // A leave that is not a head leave spends a teleport charge instead of a life.
      session.app.playerState.teleCount.count--;
      session.bonus.onBombEnd();
    }
    // Both cases play the return animation to vec, and GameSession skips physics stepping until
    // that animation finishes.
    session.startReturn(vec, head);
  }

  @Override
  public void onJewelCollected(Breakable breakable) {
    // The size test is an exact float comparison, so only a breakable whose size equals 0.21f pays
    // 5; any other size pays 1.
    int reward = breakable.size == 0.21f ? 5 : 1;
    session.app.playerState.money += reward;
    session.app.playerState.anaTmpMoney += reward;

    session.hudScene.updateMoneyLabel();
    session.app.soundManager.playJewelPickUp();
  }

  @Override
  public void onJetUsed() {
    session.app.playerState.jetCount.count--;
    session.bonus.onNothing();
    session.app.soundManager.playJetUse();
  }

  @Override
  public void onHurt(float duration) {
    // pulse is set to 0, and the same duration drives both the screen shake and the sound.
    session.hudScene.pulse = 0f;
    session.worldRenderer.addShake(duration);
    session.app.soundManager.playPoisonTouch(duration);
  }

  @Override
  public void onExplosion(Vector2 worldPos, boolean instant) {
    session.app.soundManager.playExplosion(instant);
    session.worldRenderer.particleEffects.emitBurst(worldPos, instant);
    session.round.camera.boost();
  }

  @Override
  public void onScubaUsed() {
    session.app.playerState.scubaCount.count--;
    session.bonus.onBonusEnd();
    session.app.soundManager.playScubaUsed();
  }

  @Override
  public void onWorldTurned(float angle) {
    session.worldRenderer.particleEffects.rotateAll(angle);
  }

  @Override
  public void onCorkUsed() {
    session.app.playerState.corkCount.count--;
    session.bonus.onBonusHit();
    session.app.soundManager.playCorkUsed();
  }

  @Override
  public void onJewelBroken() {
    session.bonus.onJewelBreak();
    session.app.soundManager.playJewelBreak();
  }

  @Override
  public void onExitReached() {
    session.app.soundManager.playExitReached();
    // checkJewelLeft runs before onLevelFinished so that an unbroken jewel can drop the rating to
    // 1 star before it is recorded and shared.
    session.bonus.checkJewelLeft();
    session.app.playerState.onLevelFinished(session.level, session.bonus.stars);
    // On the phone the finished level is shared with its name and stars, and a three-star finish is
    // when the player is asked to rate the game: twice at most, and never once they have rated.
    Game app = session.app;
    if (app.sharer != null) {
      app.sharer.showSharingStarted();
      app.sharer.shareScreenshot(app, session.level.getName(), session.bonus.stars);
    }
    PlayerState player = app.playerState;
    if (app.ratingDialog != null && session.bonus.stars == 3 && !player.ratingComplete && !player.ratingShown2) {
      // The first qualifying finish shows the dialog with 1 and sets ratingShown1; the second
      // shows it with 2 and copies that flag into ratingShown2, which blocks any later prompt.
      app.ratingDialog.show(player.ratingShown1 ? 2 : 1);
      player.ratingShown2 = player.ratingShown1;
      player.ratingShown1 = true;
    }
    // Refreshes the map and clears world forces after reporting collection, so progress is recorded
    // before state is dropped.
    session.app.gameState.mainMenu.worldMap.refreshStates();
    session.round.clearForces();
  }
}
