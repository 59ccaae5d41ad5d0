/*
 * Pulls game tuning from Firebase Remote Config: shop prices for lives and skill tiers, the life
 * regeneration period, jewel parameters and star thresholds. The game calls update repeatedly,
 * which counts down, starts a fetch, and, once fetchDone is true, hands the game's current values
 * to Firebase as defaults, activates the fetched set and reads every key back into the game
 * objects. The keys written by buildConfigMap and read by applyConfigToGame match pairwise, so a
 * key absent on the server resolves to the value the game already held.
 */
package com.telvonix.hamster.android;

import java.util.HashMap;

import com.telvonix.hamster.Game;
import com.telvonix.hamster.control.BonusTracker;
import com.telvonix.hamster.fluid.level.LevelParams;
import com.telvonix.hamster.platform.ConfigLoader;
import com.telvonix.hamster.state.PlayerState;
import com.telvonix.hamster.state.Stock;
import com.telvonix.hamster.state.Tier;

public class RemoteConfigSync
  implements ConfigLoader
{
  public RemoteConfigSync()
  {
    config = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
    com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings settings = new com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();
    config.setConfigSettings(settings);
    // Starting at 1.0, the first fetch begins after about 60 update calls.
    fetchCountdown = 1.0F;
  }

  /**
   * Floats are stored as strings (see putFloat), so they are parsed back here; an unparsable value
   * falls back to defaultVal, which callers pass as the field's current value.
   */
  private float readFloat(String key, float defaultVal) {
    String value = config.getString(key);
    try {
      return Float.parseFloat(value);
    } catch (NumberFormatException ex) {
      return defaultVal;
    }
  }

  /**
   * Has no fallback of its own and relies on the defaults registered in syncConfig; the stored
   * long is narrowed to int.
   */
  private int readInt(String key) {
    long value = config.getLong(key);
    return (int) value;
  }

  private void loadPriceBonus(String name, Stock stock) {
    stock.capacity = readInt("price_bonus_" + name);
  }

  /**
   * Index 0 has no key and is left as is; from index 1 on, entries of the array returned by shrink
   * are overwritten in place, e.g. index 2 of cork reads "price_skill_cork_2".
   */
  private void loadPriceSkills(String name, Tier stock) {
    int[] tiers = stock.levels.shrink();
    for (int i = 1; i < tiers.length; i++) {
      tiers[i] = readInt("price_skill_" + name + "_" + i);
    }
  }

  private void putFloat(HashMap<String, Object> defaults, String key, float val) {
    String s = Float.toString(val);
    defaults.put(key, s);
  }

  /**
   * Boxed as Long so the value matches what readInt gets back through getLong.
   */
  private void putInt(HashMap<String, Object> defaults, String key, int val) {
    defaults.put(key, (long) val);
  }

  private void putPriceBonus(HashMap<String, Object> defaults, String name, Stock stock) {
    putInt(defaults, "price_bonus_" + name, stock.capacity);
  }

  private void putPriceSkills(HashMap<String, Object> defaults, String name, Tier stock) {
    int[] tiers = stock.levels.shrink();
    for (int i = 1; i < tiers.length; i++) {
      int val = tiers[i];
      putInt(defaults, "price_skill_" + name + "_" + i, val);
    }
  }

  /**
   * Defaults must be set before applyConfigToGame reads anything, so that keys missing remotely
   * return the game's current values; loaded is set only after every value is applied, and the
   * shop refresh shows the new prices.
   */
  private void syncConfig(Game game) {
    HashMap<String, Object> defaults = buildConfigMap(game);
    config.setDefaults(defaults);
    config.activateFetched();
    applyConfigToGame(game);
    loaded = true;
    game.gameState.shopScreen.refresh();
  }

  private HashMap<String, Object> buildConfigMap(Game game) {
    HashMap<String, Object> defaults = new HashMap<>();
    PlayerState player = game.playerState;
    LevelParams params = game.gameSession.levelParams;
    BonusTracker bonusTracker = game.gameSession.bonus;
    putPriceBonus(defaults, "life", player.lifeCount);
    putPriceSkills(defaults, "cork", player.corkTiers);
    putPriceBonus(defaults, "cork", player.corkCount);
    putPriceSkills(defaults, "bomb", player.bombTiers);
    putPriceBonus(defaults, "bomb", player.bombCount);
    putPriceSkills(defaults, "scuba", player.scubaTiers);
    putPriceBonus(defaults, "scuba", player.scubaCount);
    putPriceSkills(defaults, "tele", player.teleTiers);
    putPriceBonus(defaults, "tele", player.teleCount);
    putPriceSkills(defaults, "jet", player.jetTiers);
    putPriceBonus(defaults, "jet", player.jetCount);
    putPriceSkills(defaults, "lung", player.lungTiers);
    putPriceSkills(defaults, "pill", player.pillTiers);
    putInt(defaults, "life_maxAwait", game.lifeRegen.regenPeriod);
    putFloat(defaults, "scene_jewelChance", params.challengeMul);
    putFloat(defaults, "scene_jewelValReplayMul", params.challengeHalfMul);
    putFloat(defaults, "star_maxTimePerChal3", bonusTracker.maxTimePerChallenge3);
    putFloat(defaults, "star_maxTimePerChal2", bonusTracker.maxTimePerChallenge2);
    putInt(defaults, "star_minPill3", bonusTracker.minPill3);
    putInt(defaults, "star_minPill2", bonusTracker.minPill2);
    return defaults;
  }

  private void applyConfigToGame(Game game) {
    PlayerState player = game.playerState;
    LevelParams params = game.gameSession.levelParams;
    BonusTracker bonusTracker = game.gameSession.bonus;
    loadPriceBonus("life", player.lifeCount);
    loadPriceSkills("cork", player.corkTiers);
    loadPriceBonus("cork", player.corkCount);
    loadPriceSkills("bomb", player.bombTiers);
    loadPriceBonus("bomb", player.bombCount);
    loadPriceSkills("scuba", player.scubaTiers);
    loadPriceBonus("scuba", player.scubaCount);
    loadPriceSkills("tele", player.teleTiers);
    loadPriceBonus("tele", player.teleCount);
    loadPriceSkills("jet", player.jetTiers);
    loadPriceBonus("jet", player.jetCount);
    loadPriceSkills("lung", player.lungTiers);
    loadPriceSkills("pill", player.pillTiers);
    game.lifeRegen.regenPeriod = readInt("life_maxAwait");
    params.challengeMul = readFloat("scene_jewelChance", params.challengeMul);
    params.challengeHalfMul = readFloat("scene_jewelValReplayMul", params.challengeHalfMul);
    bonusTracker.maxTimePerChallenge3 = readFloat("star_maxTimePerChal3", bonusTracker.maxTimePerChallenge3);
    bonusTracker.maxTimePerChallenge2 = readFloat("star_maxTimePerChal2", bonusTracker.maxTimePerChallenge2);
    bonusTracker.minPill3 = readInt("star_minPill3");
    bonusTracker.minPill2 = readInt("star_minPill2");
  }

  @Override
  public void update(Game game) {
    // Once loaded, every later call does nothing, so the config is applied at most once.
    if (loaded) return;

    if (fetchDone) {
      syncConfig(game);
      return;
    }

    // the countdown drops by 1/60 per update; a new fetch starts when it runs out
    if (fetchCountdown > 0) {
      fetchCountdown -= 0.016666668F;
      return;
    }

    // Adding 1 restarts the countdown, so if fetchDone is still false another fetch starts after
    // about 60 more calls.
    fetch();
    fetchCountdown++;
  }

  @Override
  public boolean isLoaded() {
    return loaded;
  }

  public void fetch() {
    config.fetch().addOnCompleteListener(new FetchCompleteListener(this));
  }


  private final com.google.firebase.remoteconfig.FirebaseRemoteConfig config;
  /**
   * Set once syncConfig has applied all values; isLoaded reports it.
   */
  public boolean loaded;
  private float fetchCountdown;

  /**
   * Volatile so that a write made on another thread is seen by the thread calling update.
   */
  volatile boolean fetchDone;
}
