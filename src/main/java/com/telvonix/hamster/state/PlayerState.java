/*
 * Holds the player's settings, level progress, money and shop items. Each upgradable item pairs a
 * Tier of per-level values and thresholds with a Stock count. reset sets the default flags and
 * fills lives to 9; GameSaver reads saved values over these defaults, and LifeRegen refills
 * lifeCount.
 */
package com.telvonix.hamster.state;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.telvonix.hamster.Level;
import com.telvonix.hamster.fluid.level.LevelConfigBuilder;
import com.telvonix.mathutil.MathUtils;

/**
 * some data about player's progress in the game.
 */
public class PlayerState {
  public boolean ratingComplete;
  public boolean ratingShown1;
  public boolean ratingShown2;
  public boolean wheelEnabled;
  public boolean soundEnabled;
  public boolean musicEnabled;
  public final Vector2 mapShift = new Vector2();
  public boolean tutorialPending;
  public boolean shopSeen;
  public boolean tutFinished;
  public final ObjectIntMap<Level> finishedLevels = new ObjectIntMap<Level>();
  public int money;
  public final Stock lifeCount = new Stock(null, 4);
  public long lifeReplStart;
  /**
   * Each Tier starts with its level-0 value at threshold 0, and each addTier appends one level, so
   * corkTiers has levels 0 to 3 with values 1, 0.8, 2.2 and 4.
   */
  public final Tier corkTiers = new Tier(1).addTier(0.8f, 10).addTier(2.2f, 50).addTier(4, 100);
  public final Stock corkCount = new Stock(corkTiers, 2);
  public final Tier bombTiers = new Tier(0).addTier(1, 25).addTier(2, 75).addTier(3, 150);
  public final Stock bombCount = new Stock(bombTiers, 8);
  public final Tier scubaTiers = new Tier(0).addTier(10, 30).addTier(13, 60).addTier(16, 120);
  public final Stock scubaCount = new Stock(scubaTiers, 10);
  public final Tier teleTiers = new Tier(0).addTier(1, 100).addTier(2, 200).addTier(3, 400);
  public final Stock teleCount = new Stock(teleTiers, 40);
  public final Tier jetTiers = new Tier(0).addTier(1, 20);
  public final Stock jetCount = new Stock(jetTiers, 3);
  public final Tier lungTiers = new Tier(2).addTier(2.5f, 75).addTier(3, 150).addTier(3.5f, 300);
  public final Tier pillTiers = new Tier(0.05f).addTier(0.2f, 30).addTier(0.4f, 100).addTier(0.6f, 200);
  public int anaPlayPeriods;
  public float anaTmpSeconds;
  public int anaTmpMoney;

  public PlayerState() {
    reset();
  }

  /**
   * Only these fields are set; money, finished levels and tier levels keep their current values.
   */
  public void reset() {
    soundEnabled = true;
    musicEnabled = true;
    tutorialPending = true;
    lifeCount.count = 9;
    mapShift.x = Float.NaN;
    afterReset();
  }

  public void onLifeLost(Level level) {
    // Tutorial levels cost no life.
    if (level.isTutorial()) return;
    lifeCount.count--;
  }

  public void onLevelFinished(Level level, int stars) {
    if (level.isTutorial()) {
      if (LevelConfigBuilder.instance.tutorial.isLastLevel(level.getName())) tutFinished = true;
      return;
    }
    // Keeps the best star count seen; an unseen level counts as 1, so a first result of 0 still
    // stores 1.
    int bestStars = MathUtils.max(finishedLevels.get(level, 1), stars);
    finishedLevels.put(level, bestStars);
  }

  public void afterReset() {
  }

  public boolean hasBombTwo() {
    // Tests the current tier value, so bombTiers at level 2 (value 2) or higher qualifies.
    return bombTiers.value >= 2;
  }

  public boolean hasBombThree() {
    return bombTiers.value >= 3;
  }
}
