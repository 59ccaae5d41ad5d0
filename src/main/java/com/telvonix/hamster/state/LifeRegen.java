/*
 * Regenerates one life per regenPeriod milliseconds while fewer than 9 remain, timing from
 * playerState.lifeReplStart, which GameSaver persists.
 */
package com.telvonix.hamster.state;

import com.badlogic.gdx.utils.TimeUtils;
import com.telvonix.hamster.Game;

public class LifeRegen {
  public int regenPeriod;
  public int secondsLeft;


  private final Game game;

  public LifeRegen(Game game) {
    this.game = game;
    regenPeriod = 2 * 60 * 1000;
  }

  public void updateTimer() {
    long curTime = TimeUtils.millis();
    tick(curTime);

    secondsLeft = 0;
    PlayerState playerState = game.playerState;
    if (playerState.lifeReplStart > 0) {
      secondsLeft = (int) ((playerState.lifeReplStart + regenPeriod - curTime) / 1000);
    }
  }

  public void tick(long curTime) {
    PlayerState playerState = game.playerState;
    if (playerState.lifeCount.count >= 9) {
      if (playerState.lifeReplStart > 0) {
        playerState.lifeReplStart = 0;
      }
      return;
    }
    if (playerState.lifeReplStart <= 0) {
      playerState.lifeReplStart = curTime;
    } else {
      // Each tick adds at most one life and advances the start by exactly one period, so missed
      // periods are caught up on later ticks. With start 1000 at time 250000, one tick adds a life
      // and moves the start to 121000, and the next moves it to 241000.
      if (playerState.lifeReplStart + regenPeriod < curTime) {
        playerState.lifeCount.count++;
        playerState.lifeReplStart = playerState.lifeReplStart + regenPeriod;
        game.gameState.mainMenu.updateLifeText();
      }
    }
  }
}
