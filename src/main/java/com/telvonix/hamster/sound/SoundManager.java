/*
 * Loads the game's sound effects from keyed config entries and plays them on game events and on
 * per-frame state. update must run once per frame. It ticks each effect's cooldown, then, while a
 * round exists and the pause menu is closed, compares the player, boulder, bombs and jewels with
 * their previous-frame state to trigger landing, swimming, diving, breathing and bump sounds.
 * Impacts counted by onImpact between frames are smoothed into splash tiers, and water particle
 * speeds are sampled every 0.2 s for flow sounds. Every effect goes through the player's sound
 * setting; music is one looping track picked per level or for the lobby.
 */
package com.telvonix.hamster.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.telvonix.hamster.Game;
import com.telvonix.hamster.Level;
import com.telvonix.hamster.ListRow;
import com.telvonix.hamster.state.PropsFile;
import com.telvonix.hamster.map.LevelProgress;
import com.telvonix.hamster.control.ReturnAnimation;
import com.telvonix.hamster.physics.Breakable;
import com.telvonix.hamster.physics.Creature;
import com.telvonix.hamster.physics.HamsterPlayer;
import com.telvonix.hamster.physics.MoveState;
import com.telvonix.hamster.physics.PhysicsWorld;
import com.telvonix.hamster.physics.Projectile;
import com.telvonix.hamster.fluid.level.LevelConfigBuilder;
import com.telvonix.hamster.render.HeroWaterRenderer;
import com.telvonix.mathutil.MathUtils;
import com.telvonix.phys.PhysBody;
import com.telvonix.boulder.particles.bodies.Bodies;

import java.util.Iterator;

public class SoundManager {
  public final SoundEffect hamsterStep;
  public final SoundEffect hamsterJump;
  public final SoundEffect hamsterLand;
  public final SoundEffect hamsterBump;
  public final SoundEffect hamsterWaterLand;
  public final SoundEffect hamsterWaterSurfSwim;
  public final SoundEffect hamsterWaterSurfFloat;
  public final SoundEffect hamsterWaterJump;
  public final SoundEffect hamsterFloatUp;
  public final SoundEffect hamsterDive;
  public final SoundEffect hamsterUnderWaterSwim;
  public final SoundEffect hamsterPoisonTouch;
  public final SoundEffect hamsterUsingLungs;
  public final SoundEffect hamsterBreatheIn;
  public final SoundEffect hamsterEscape;
  public final SoundEffect teleUsed;
  public final SoundEffect telePrep;
  public final SoundEffect teleWorking;
  public final SoundEffect teleFinished;
  public final SoundEffect sceneStarted;
  public final SoundEffect exitReached;
  public final SoundEffect exitReachedTut;
  public final SoundEffect jewelWaterLand;
  public final SoundEffect jewelPickUp;
  public final SoundEffect jewelBreak;
  public final SoundEffect jewelBreakComm;
  public final SoundEffect corkUsed;
  public final SoundEffect bombWaterLand;
  public final SoundEffect bombUsed;
  public final SoundEffect bombBump;
  public final SoundEffect sBombUsed;
  public final SoundEffect bombExplode;
  public final SoundEffect bombExplodeInWater;
  public final SoundEffect jetUse;
  public final SoundEffect jetWorking;
  public final SoundEffect boulderRolling;
  public final SoundEffect boulderBump;
  public final SoundEffect boulderWaterLand;
  public final SoundEffect doorClose;
  public final SoundEffect doorOpen;
  public final SoundEffect scubaUsed;
  public final SoundEffect scubaWorking;
  public final SoundEffect scubaBubble;
  public final SoundEffect scubaWarning;
  public final SoundEffect scubaFinished;
  public final SoundEffect narrPrint;
  public final SoundEffect btnPressed;
  public final SoundEffect shopBonusBuy;
  public final SoundEffect shopSkillUpg;
  public final Game game;
  public final SoundEffect dropSplashLo;
  public final SoundEffect dropSplashMed;
  public final SoundEffect dropSplashHi;
  public final SoundEffect bubbleSplashLo;
  public final SoundEffect bubbleSplashMed;
  public final SoundEffect bubbleSplashHi;
  public final SoundEffect waterFlowLo;
  public final SoundEffect waterFlowMed;
  public final SoundEffect waterFlowHi;
  public final SoundEffect lifeRowRem;
  public final SoundEffect starRowAdd1;
  public final SoundEffect starRowAdd2;
  public final SoundEffect starRowAdd3;
  public final SoundEffect starRowRem;


  /**
   * Every effect made by loadEffect, in load order; update walks it to tick cooldowns.
   */
  public final Array<SoundEffect> effects = new Array<SoundEffect>();
  /**
   * Sounds keyed by file, so a file reached from several keys or folders is loaded once; stopAll
   * disposes them.
   */
  public final ObjectMap<FileHandle, Sound> cache = new ObjectMap<FileHandle, Sound>();
  /**
   * The player's energy from the previous frame; updateHamsterActions compares it to detect
   * breathing in.
   */
  public float lastEnergy;
  /**
   * Whether the hero renderer reported ground contact on the previous counted frame.
   */
  public boolean wasGrounded;
  private String musicName;
  public Music music;
  /**
   * Seconds until updateWaterFlow samples particle speeds again.
   */
  public float waterSampleTimer;
  /**
   * Impacts above the strength thresholds since the last frame, counted by onImpact and reset by
   * updateDropSplashes.
   */
  public int hardImpacts;
  public int softImpacts;
  /**
   * Exponentially smoothed impact rates that pick the splash tier.
   */
  public float smoothHardImpacts;
  public float smoothSoftImpacts;
  /**
   * Player velocity from the previous counted frame, for bump detection.
   */
  public final Vector2 lastVelocity = new Vector2();
  /**
   * Player move state from the previous counted frame; null before the first one.
   */
  private MoveState lastMoveState;

  public SoundManager(Game game) {
    this.game = game;
    PropsFile config = new PropsFile("sounds/sounds.cfg", true);
    // Each loadEffect call also appends to effects, so this order is the order cooldowns are
    // ticked.
    this.hamsterStep = loadEffect(config, "hamsterStep");
    this.hamsterJump = loadEffect(config, "hamsterJump");
    this.hamsterLand = loadEffect(config, "hamsterLand");
    this.hamsterBump = loadEffect(config, "hamsterBump");

    this.hamsterWaterLand = loadEffect(config, "hamsterWaterLand");
    this.hamsterWaterSurfSwim = loadEffect(config, "hamsterWaterSurfSwim");
    this.hamsterWaterSurfFloat = loadEffect(config, "hamsterWaterSurfFloat");
    this.hamsterWaterJump = loadEffect(config, "hamsterWaterJump");

    this.hamsterFloatUp = loadEffect(config, "hamsterFloatUp");
    this.hamsterDive = loadEffect(config, "hamsterDive");
    this.hamsterUnderWaterSwim = loadEffect(config, "hamsterUnderWaterSwim");
    this.hamsterPoisonTouch = loadEffect(config, "hamsterPoisonTouch");
    this.hamsterUsingLungs = loadEffect(config, "hamsterUsingLungs");
    this.hamsterBreatheIn = loadEffect(config, "hamsterBreatheIn");
    this.hamsterEscape = loadEffect(config, "hamsterEscape");
    this.teleUsed = loadEffect(config, "teleUsed");
    this.telePrep = loadEffect(config, "telePrep");
    this.teleWorking = loadEffect(config, "teleWorking");
    this.teleFinished = loadEffect(config, "teleFinished");

    this.sceneStarted = loadEffect(config, "sceneStarted");
    this.exitReached = loadEffect(config, "exitReached");
    this.exitReachedTut = loadEffect(config, "exitReachedTut");
    this.jewelWaterLand = loadEffect(config, "jewelWaterLand");
    this.jewelPickUp = loadEffect(config, "jewelPickUp");
    this.jewelBreak = loadEffect(config, "jewelBreak");
    this.jewelBreakComm = loadEffect(config, "jewelBreakComm");
    this.corkUsed = loadEffect(config, "corkUsed");
    this.bombUsed = loadEffect(config, "bombUsed");
    this.bombBump = loadEffect(config, "bombBump");
    this.sBombUsed = loadEffect(config, "sBombUsed");
    this.bombWaterLand = loadEffect(config, "bombWaterLand");
    this.bombExplode = loadEffect(config, "bombExplode");
    this.bombExplodeInWater = loadEffect(config, "bombExplodeInWater");
    this.jetUse = loadEffect(config, "jetUse");
    this.jetWorking = loadEffect(config, "jetWorking");
    this.boulderRolling = loadEffect(config, "boulderRolling");
    this.boulderBump = loadEffect(config, "boulderBump");
    this.boulderWaterLand = loadEffect(config, "boulderWaterLand");
    this.doorClose = loadEffect(config, "doorClose");
    this.doorOpen = loadEffect(config, "doorOpen");
    this.scubaUsed = loadEffect(config, "scubaUsed");
    this.scubaWorking = loadEffect(config, "scubaWorking");
    this.scubaBubble = loadEffect(config, "scubaBubble");
    this.scubaWarning = loadEffect(config, "scubaWarning");
    this.scubaFinished = loadEffect(config, "scubaFinished");

    this.narrPrint = loadEffect(config, "narrPrint");
    this.btnPressed = loadEffect(config, "btnPressed");
    this.shopBonusBuy = loadEffect(config, "shopBonusBuy");
    this.shopSkillUpg = loadEffect(config, "shopSkillUpg");

    this.dropSplashHi = loadEffect(config, "dropSplashHi");
    this.dropSplashMed = loadEffect(config, "dropSplashMed");
    this.dropSplashLo = loadEffect(config, "dropSplashLo");
    this.bubbleSplashHi = loadEffect(config, "bubbleSplashHi");
    this.bubbleSplashMed = loadEffect(config, "bubbleSplashMed");
    this.bubbleSplashLo = loadEffect(config, "bubbleSplashLo");
    this.waterFlowHi = loadEffect(config, "waterFlowHi");
    this.waterFlowMed = loadEffect(config, "waterFlowMed");
    this.waterFlowLo = loadEffect(config, "waterFlowLo");

    this.lifeRowRem = loadEffect(config, "lifeRowRem");
    this.starRowAdd1 = loadEffect(config, "starRowAdd1");
    this.starRowAdd2 = loadEffect(config, "starRowAdd2");
    this.starRowAdd3 = loadEffect(config, "starRowAdd3");
    this.starRowRem = loadEffect(config, "starRowRem");
  }

  private float fallVolume(Vector2 velocity) {
    float verticalSpeed = velocity.y;
    // Maps downward speed to volume: y of -3 gives 0.5, -6 or faster gives 1.0, and slow or rising
    // motion stays at the 0.2 floor.
    return MathUtils.clamp(-verticalSpeed / 6, 0.2f, 1.0f);
  }

  private Sound loadSound(FileHandle file) {
    // Returns the cached Sound for this file, or creates one with Gdx.audio and caches it.
    Sound sound = this.cache.get(file);
    if (sound == null) {
      sound = Gdx.audio.newSound(file);
      this.cache.put(file, sound);
    }
    return sound;
  }

  // Entry format: path [cooldown] [volume] [pitch] [pitchJitter]; a path ending in '/' loads every .ogg in that folder
  private SoundEffect loadEffect(PropsFile config, String key) {
    // A missing key falls back to the path "temp"; fields are split on single spaces, and a field
    // that is not a number makes Float.parseFloat throw NumberFormatException.
    String[] parts = config.getString(key, "temp").split(" ");
    String path = parts[0];
    // For an entry "land 0.2 0.8", the effect gets cooldown 0.2, volume 0.8, pitch 1.0 and no
    // jitter.
    float cooldown = parts.length > 1 ? Float.parseFloat(parts[1]) : 0.0f;
    float volume = parts.length > 2 ? Float.parseFloat(parts[2]) : 1.0f;
    float pitch = parts.length > 3 ? Float.parseFloat(parts[3]) : 1.0f;
    float pitchJitter = parts.length > 4 ? Float.parseFloat(parts[4]) : 0.0f;
    Array<Sound> sounds = new Array<Sound>();
    // "NULL" gives an effect with no clips, whose play returns at once.
    if (!path.equals("NULL")) {
      FileHandle file;
      if (path.endsWith("/")) {
        // Only .ogg files listed in that folder are added, each a clip for random choice.
        for (FileHandle soundFile : Gdx.files.internal("sounds/" + path).list(".ogg")) {
          sounds.add(loadSound(soundFile));
        }
        if (sounds.size == 0) {
        }
      } else if ((file = Gdx.files.internal("sounds/" + path + ".ogg")).exists()) {
        sounds.add(loadSound(file));
      }
    }
    // The constructor takes volume and pitch before cooldown, an order unlike the entry's.
    SoundEffect effect = new SoundEffect(key, sounds, volume, pitch, cooldown, pitchJitter);
    this.effects.add(effect);
    return effect;
  }

  private void playBoulderRolling(PhysBody boulder) {
    // Reads the contacted flag of the round's boulder; rolling plays only while it is false and
    // the body speed is at least 0.3.
    if (!this.game.gameSession.round.boulder.contacted) {
      float speed = boulder.speed;
      if (speed < 0.3f) {
        return;
      }
      // Volume grows with speed: speed 2 gives 0.4, and 5 or more gives 1.0.
      playEffectAt(this.boulderRolling, MathUtils.min(speed / 5.0f, 1.0f), 0.0f);
    }
  }

  private void playEffect(SoundEffect effect) {
    playEffectAt(effect, 1.0f, 0.0f);
  }

  /**
   * The volume here scales the effect's own configured volume.
   */
  private void playEffectAt(SoundEffect effect, float volume, float pitchShift) {
    if (!this.game.playerState.soundEnabled)
      return;
    effect.play(volume, pitchShift);
  }

  private boolean isFrameDelta(float time) {
    // True only for a time in (0, 1/60]: 0.01 qualifies, 0 and 0.02 don't.
    if (0.0f < time && time <= 0.016666668f) {
      return true;
    }
    return false;
  }

  private void updateHamsterState() {
    ReturnAnimation returnAnim = this.game.gameSession.returnAnim;
    // While a return animation runs, only telePrep (timer positive) or teleWorking plays, and
    // every other per-frame check, with the snapshots in updateHamsterActions, is skipped.
    if (returnAnim != null) {
      if (returnAnim.timer > 0) {
        playEffect(this.telePrep);
        return;
      }
      playEffect(this.teleWorking);
      return;
    }
    updateHamsterActions();
    updateSplashes();
    updateBoulder();
    updateBombs();
    updateJewels();
  }

  private void updateHamsterActions() {
    PhysicsWorld physics = this.game.gameSession.round;
    HamsterPlayer player = physics.player;
    // Nothing from the player plays during the death timer, and lastEnergy, wasGrounded and
    // lastMoveState are not updated then either.
    if (player.deathTimer > 0) {
      return;
    }
    HeroWaterRenderer hero = this.game.gameSession.worldRenderer.heroRenderer;
    // Energy as a 0..1 fraction of the configured maximum, used for lung pitch and the breathe-in
    // check.
    float energyRatio = MathUtils.clamp(player.energy / physics.settings.maxEnergy, 0.0f, 1.0f);
    Vector2 velocity = player.getVelocity();
    if (player.state == MoveState.GROUND) {
      // Step plays when the renderer has air time, was not grounded last frame and is on ground
      // now.
      if (hero.airTime > 0.0f && !this.wasGrounded && hero.onGround) {
        playEffect(this.hamsterStep);
      }
      if (player.isWallClimbing()) {
        playEffect(this.hamsterJump);
      }
      // Landing is a change from AIR on the last frame to GROUND now.
      if (this.lastMoveState == MoveState.AIR) {
        playEffect(this.hamsterLand);
      }
    }
    if (player.state == MoveState.WATER_SURF) {
      // idleTime above zero picks the swim clip, otherwise the float clip.
      if (hero.idleTime > 0.0f) {
        playEffect(this.hamsterWaterSurfSwim);
      } else {
        playEffect(this.hamsterWaterSurfFloat);
      }
      if (player.isWallClimbing()) {
        playEffect(this.hamsterWaterJump);
      }
      if (this.lastMoveState == MoveState.AIR) {
        playEffectAt(this.hamsterWaterLand, fallVolume(velocity), 0.0f);
      }
    }
    if (player.state == MoveState.WATER) {
      if (hero.idleTime > 0.0f) {
        playEffect(this.hamsterUnderWaterSwim);
      }
      // Entering WATER from any other state plays the dive; leaving WATER for any state plays the
      // float-up below.
      if (this.lastMoveState != MoveState.WATER) {
        playEffect(this.hamsterDive);
      }
    } else {
      if (this.lastMoveState == MoveState.WATER) {
        playEffect(this.hamsterFloatUp);
      }
    }
    // Continuous sounds like this are requested every frame; the effect's configured cooldown
    // decides how often one actually starts.
    if (player.state == MoveState.JET) {
      playEffect(this.jetWorking);
    }
    if (hero.isSubmerged() && energyRatio < 0.75f) {
      // Pitch rises as energy falls: ratio 0.5 shifts it by +0.2, ratio 0 by +0.4.
      playEffectAt(this.hamsterUsingLungs, 1.0f, 0.4f * (1.0f - energyRatio));
    }
    // Energy rising since last frame while under half counts as a breath in.
    if (this.lastEnergy < player.energy && energyRatio < 0.5f) {
      playEffect(this.hamsterBreatheIn);
    }
    // Exact float comparison: the bubble plays only on a frame where dropCooldown is exactly 1.5.
    if (player.dropCooldown == 1.5f) {
      playEffect(this.scubaBubble);
    }
    if (player.scubaTime > 0) {
      playEffect(this.scubaWorking);
    }
    // Warning repeats, subject to its cooldown, while scuba time is above 0 and below 2.
    if (0.0f < player.scubaTime && player.scubaTime < 2.0f) {
      playEffect(this.scubaWarning);
    }
    // Finish plays when scuba time is within one 60 Hz step of zero.
    if (isFrameDelta(player.scubaTime)) {
      playEffect(this.scubaFinished);
    }
    // lastVelocity holds last frame's velocity; a change larger than 0.5 counts as a bump, with the
    // change size as speed.
    if (!velocity.epsilonEquals(this.lastVelocity, 0.5f)) {
      playHamsterBump(velocity.dst(this.lastVelocity));
    }
    // Snapshots for the next frame; they must stay after all the checks above, which read last
    // frame's values.
    this.lastEnergy = player.energy;
    this.wasGrounded = hero.onGround;
    this.lastMoveState = player.state;
    this.lastVelocity.set(velocity);
  }

  private void updateSplashes() {
    updateDropSplashes();
    updateWaterFlow();
  }

  private void updateDropSplashes() {
    // exponential smoothing of the impact counts gathered since the last frame
    float smoothing = 0.1f;
    // With smoothing 0.1, one isolated impact lifts 0 to exactly 0.1, which plays nothing, while
    // two in one frame give 0.2 and the Lo clip; staying above 1 needs more than one impact per
    // frame on average.
    this.smoothHardImpacts = this.hardImpacts * smoothing + (1.0f - smoothing) * this.smoothHardImpacts;
    this.smoothSoftImpacts = (1.0f - smoothing) * this.smoothSoftImpacts + this.softImpacts * smoothing;
    if (this.smoothHardImpacts > 1.0f) {
      playEffect(this.dropSplashHi);
    } else if (this.smoothHardImpacts > 0.5f) {
      playEffect(this.dropSplashMed);
    } else if (this.smoothHardImpacts > 0.1f) {
      playEffect(this.dropSplashLo);
    }
    if (this.smoothSoftImpacts > 1.0f) {
      playEffect(this.bubbleSplashHi);
    } else if (this.smoothSoftImpacts > 0.5f) {
      playEffect(this.bubbleSplashMed);
    } else if (this.smoothSoftImpacts > 0.1f) {
      playEffect(this.bubbleSplashLo);
    }
    // Counts reset so the next frame smooths only new impacts.
    this.hardImpacts = 0;
    this.softImpacts = 0;
  }

  private void updateWaterFlow() {
    float totalFlow;
    // Sampling comes about every 12 updates, since 0.2 s runs down in 1/60 s steps.
    if (this.waterSampleTimer > 0) {
      this.waterSampleTimer -= 0.016666668f;
      return;
    }
    this.waterSampleTimer = 0.2f;
    Bodies bodies = this.game.gameSession.round.parts.waterParts;
    totalFlow = 0.0f;
    int count = bodies.getCount();
    Vector2[] velocities = bodies.getVelocities();
    for (int i = 0; i < count; i++) {
      // Sum of particle speeds, not an average, so more water reaches higher tiers at the same
      // flow.
      totalFlow += velocities[i].len();
    }
    // Tiers: above 200 Hi, above 50 Med, above 10 Lo, else silence.
    if (totalFlow > 200.0f) {
      playEffect(this.waterFlowHi);
    } else if (totalFlow > 50.0f) {
      playEffect(this.waterFlowMed);
    } else if (totalFlow > 10.0f) {
      playEffect(this.waterFlowLo);
    }
  }

  private void updateBoulder() {
    Creature boulder = this.game.gameSession.round.boulder;
    if (boulder != null) {
      playBoulderRolling(boulder.body);
      // Plays on the frame touchingGround turns true after being false.
      if (!boulder.wasTouchingGround && boulder.touchingGround) {
        playEffectAt(this.boulderWaterLand, fallVolume(boulder.body.velocity), 0.0f);
      }
    }
  }

  private void updateBombs() {
    for (Projectile bomb : this.game.gameSession.round.bombs) {
      // Only bombs that touch ground this frame after not touching it last frame.
      if (bomb.wasTouchingGround || !bomb.touchingGround) continue;
      playEffectAt(this.bombWaterLand, fallVolume(bomb.getVelocity()), 0.0f);
    }
  }

  private void updateJewels() {
    for (Breakable jewel : this.game.gameSession.round.breakables) {
      // Only jewels that are grounded now but were not before.
      if (jewel.wasGrounded || !jewel.grounded) continue;
      playEffectAt(this.jewelWaterLand, fallVolume(jewel.getVelocity()), 0.0f);
    }
  }

  public void update() {
    // Cooldowns tick before the round check, so they also run out outside a round.
    for (SoundEffect effect : this.effects) {
      effect.tickCooldown();
    }
    if (this.game.gameSession.round == null) {
      return;
    }
    // While paused, no per-frame sounds play and the previous-frame snapshots stay as they were.
    if (!this.game.gameSession.hudScene.pauseControl.isOpen()) {
      updateHamsterState();
    }
  }

  public void playHamsterBump(float speed) {
    // Bumps are skipped while the player is on the ground.
    if (this.game.gameSession.round.player.isOnGround()) {
      return;
    }
    playEffectAt(this.hamsterBump, bumpVolume(speed), 0.0f);
  }

  public void playRowStep(ListRow row) {
    boolean isSelected = false;
    if (isSelected) {
      if (!row.movingForward) {
        playEffectAt(this.lifeRowRem, 1.0f, 0.4f * (9 - row.currentIndex) / 9);
      }
    } else if (!row.movingForward) {
      playEffect(this.starRowRem);
    } else {
      if (row.currentIndex == 0)
        playEffect(this.starRowAdd1);
      if (row.currentIndex == 1)
        playEffect(this.starRowAdd2);
      if (row.currentIndex == 2)
        playEffect(this.starRowAdd3);
    }
  }

  public void onSceneStart(Level level) {
    playEffect(this.sceneStarted);
    // Map levels count their progress by map row; tutorial levels have none.
    int progress = level.isTutorial() ? 0 : LevelProgress.rowOf(level);
    // Tutorial or row 0 gives -1 and the "tut" track; rows 1–4 give music1, 5–9 music2, 10–14
    // music3, and 15 or more are capped at music4.
    int musicIndex = progress > 0 ? progress / 5 + 1 : -1;
    this.musicName = musicIndex > 0 ? "music" + Math.min(4, musicIndex) : "tut";
    startMusic();
  }

  public void playExplosion(boolean inWater) {
    if (inWater) {
      playEffect(this.bombExplodeInWater);
    } else {
      playEffect(this.bombExplode);
    }
  }

  public void onImpact(boolean hard, float strength) {
    // Only impacts above 0.7 (hard) or 0.4 (soft) count; the next updateDropSplashes consumes
    // them.
    if (hard) {
      if (strength > 0.7f) this.hardImpacts++;
    } else {
      if (strength > 0.4f) this.softImpacts++;
    }
  }

  public void playEscape() {
    playEffect(this.hamsterEscape);
  }

  public void playDoorToggle(boolean closing) {
    if (closing) {
      playEffect(this.doorClose);
    } else {
      playEffect(this.doorOpen);
    }
  }

  public void playBoulderBump(float speed) {
    playEffectAt(this.boulderBump, bumpVolume(speed), 0.0f);
  }

  public void playTeleportUsed() {
    playEffect(this.teleUsed);
  }

  public void playPoisonTouch(float strength) {
    playEffect(this.hamsterPoisonTouch);
  }

  public void playTeleportFinished() {
    playEffect(this.teleFinished);
  }

  public void playBombBump(float speed) {
    playEffectAt(this.bombBump, bumpVolume(speed), 0.0f);
  }

  public float bumpVolume(float speed) {
    // Linear up to 1.0: speed 3 gives 0.5, 6 or more gives 1.0; a result at or below zero makes
    // SoundEffect.play skip.
    return MathUtils.min(speed / 6, 1.0f);
  }

  public void playExitReached() {
    Level level = this.game.gameSession.level;
    // Tutorial levels that LevelConfigBuilder does not class as heavy get the tutorial exit clip.
    if (level.isTutorial() && !LevelConfigBuilder.isHeavyType(level.getNumber())) {
      playEffect(this.exitReachedTut);
    } else {
      playEffect(this.exitReached);
    }
  }

  public void playJewelPickUp() {
    playEffect(this.jewelPickUp);
  }

  public void playJewelBreak() {
    playEffect(this.jewelBreak);
    // Both clips play together, each gated by its own cooldown.
    playEffect(this.jewelBreakComm);
  }

  public void playCorkUsed() {
    playEffect(this.corkUsed);
  }

  public void playBombUsed() {
    // The player state's second-bomb flag picks which used clip plays.
    if (this.game.playerState.hasBombTwo()) {
      playEffect(this.sBombUsed);
    } else {
      playEffect(this.bombUsed);
    }
  }

  public void playJetUse() {
    playEffect(this.jetUse);
  }

  public void playScubaUsed() {
    playEffect(this.scubaUsed);
  }

  public void playLobbyMusic() {
    this.musicName = "lobby";
    startMusic();
  }

  public void startMusic() {
    // Any current track is stopped and disposed first, even when music is off, so calling this
    // with music disabled leaves silence.
    if (this.music != null) {
      this.music.stop();
      this.music.dispose();
      this.music = null;
    }
    if (!this.game.playerState.musicEnabled) {
      return;
    }
    // Uses the last musicName, set by onSceneStart or playLobbyMusic.
    FileHandle file = Gdx.files.internal("music/" + this.musicName + ".ogg");
    this.music = Gdx.audio.newMusic(file);
    this.music.setLooping(true);
    this.music.play();
  }

  /**
   * Stops the current track, if one plays; the next startMusic loads a track again.
   */
  public void stopMusic() {
    if (this.music != null) this.music.stop();
  }

  public void playNarrPrint() {
    playEffect(this.narrPrint);
  }

  public void playBtnPressed() {
    playEffect(this.btnPressed);
  }

  public void playShopBonusBuy() {
    playEffect(this.shopBonusBuy);
  }

  public void playShopSkillUpgrade() {
    playEffect(this.shopSkillUpg);
  }

  public void stopAll() {
    // Releases the track and every cached Sound; the effects still hold those Sound objects and
    // music keeps its reference.
    if (this.music != null) {
      this.music.stop();
      this.music.dispose();
    }
    Iterator<Sound> iterator = this.cache.values().iterator();
    while (iterator.hasNext()) {
      iterator.next().dispose();
    }
  }
}
