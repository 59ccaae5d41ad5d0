/*
 * Turns the player's physics state into the hamster body and float sprites for each frame. update
 * copies the player's position, adds a splash lift and a jet drift, eases the tilt angle toward
 * the ground slope, and advances the airTime and idleTime timers by one sixtieth of a second per
 * call. draw only reads the fields that update leaves behind, so update must run first in a frame
 * or draw shows the previous pose.
 */
package com.telvonix.hamster.render;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.physics.HamsterPlayer;
import com.telvonix.hamster.physics.MoveState;
import com.telvonix.hamster.gfx.TileSprite;
import com.telvonix.mathutil.MathUtils;
import com.telvonix.mathutil.VectorPool;

public class HeroWaterRenderer {
  private final WorldRenderer renderer;
  public final TileSprite bodyTexture;
  private final TileSprite wadeTexture;
  private final TileSprite fallTexture;
  private final TileSprite jetTexture;
  private final TileSprite swimTexture;
  private final TileSprite floatTexture;
  private final TileSprite floatAnimTexture;
  private final TileSprite excTexture;
  private final TileSprite drownTexture;

  public final Vector2 position = new Vector2();
  public float angle, airTime, idleTime;
  public boolean onGround;
  public float lastEnergy;
  public boolean losingEnergy;

  private final Vector2 floatOffset = new Vector2();
  private final Vector2 floatPos = new Vector2();
  private boolean facingLeft;
  private static final VectorPool tmpVec = new VectorPool();
  private final com.badlogic.gdx.utils.IntArray bodyRotations;

  private final Vector2 jetOffset = new Vector2();
  private final Vector2 jetTarget = new Vector2();

  public HeroWaterRenderer(WorldRenderer renderer) {
    this.renderer = renderer;
    bodyTexture = loadTexture("h");
    wadeTexture = loadTexture("hw");
    fallTexture = loadTexture("hf");
    jetTexture = loadTexture("hj");
    swimTexture = loadTexture("hs");
    floatTexture = loadTexture("f");
    floatAnimTexture = loadTexture("fa");
    excTexture = loadTexture("fExc");
    drownTexture = loadTexture("fDrown");
    bodyRotations = new com.badlogic.gdx.utils.IntArray(new int[]{45, 135, -135, -45});
  }

  private TileSprite loadTexture(String name) {
    return renderer.game.app.imageLoader.getSprite("preWater/hamster/" + name);
  }

  /**
   * Outside the JET state the drift snaps back to zero. While jetting, jetOffset creeps toward
   * jetTarget by 0.04/60 per call. When it lands exactly on the target, a new target 0.06 long is
   * aimed in a random direction from 0 to 360. On the first jetting frame both are zero, so a
   * target is picked at once.
   */
  private void updateJet() {
    HamsterPlayer player = renderer.game.round.player;
    if (player.state != MoveState.JET) {
      jetOffset.set(0, 0);
      return;
    }
    if (jetOffset.equals(jetTarget)) {
      jetTarget.set(0.060000002f, 0);
      MathUtils.rotate(jetTarget, com.badlogic.gdx.math.MathUtils.random(360));
    }
    float speed = 0.04f;
    MathUtils.moveTowards(jetOffset, jetTarget, speed * 0.016666668f);
  }

  /**
   * idleTime 0 gives a sine of 0, which is not below zero, so a freshly reset timer never counts
   * as submerged.
   */
  public boolean isSubmerged() {
    float value = MathUtils.sinOfTurn(idleTime, 4.16f);
    return value < 0;
  }

  /**
   * Takes the absolute sine of airTime, sets anything under 0.4 to zero, stretches 0.4 to 1 onto 0
   * to 1, and scales by 0.08. For example a sine of 0.7 gives (0.7 - 0.4) / 0.6 = 0.5, then 0.04;
   * the peak lift is 0.08.
   */
  private float calcSplashStrength() {
    float value = MathUtils.abs(MathUtils.sinOfTurn(airTime, 2.77f));
    float min = 0.4f;
    float m = 1 / (1 - min);
    float v = value < min ? 0 : (value - min) * m;
    return v * 0.2f * 0.4f;
  }

  public void update() {
    HamsterPlayer player = renderer.game.round.player;
    boolean onGround = player.state == MoveState.GROUND;
    final float velX = player.getVelocity().x;
    float minSpeed = 1.2f;
    boolean kindaFast = minSpeed < MathUtils.abs(velX);
    float splashStrength = calcSplashStrength();
    boolean isWading = onGround && (kindaFast || !player.velocity.isZero());
    // The plain body sprite in draw needs both ground contact and a zero splash, so it shows only
    // between bobs.
    this.onGround = onGround && splashStrength == 0;
    // A zero airTime yields zero splash, so once airTime resets, only wading can start the bob
    // again.
    if (splashStrength > 0 || isWading) airTime += 0.016666668f;
    else airTime = 0;
    float rotSpeed = 180f;
    // idleTime advances only while not bobbing, in water and moving; any other frame restarts it
    // at zero.
    if (airTime == 0 && player.state.inWater && (kindaFast || !player.velocity.isZero())) {
      idleTime += 0.016666668f;
    } else {
      idleTime = 0;
    }
    updateJet();
    position.set(player.getPosition());
    position.y += splashStrength;
    position.add(jetOffset);
    float newAngle;
    if (onGround) {
      newAngle = Float.isNaN(player.groundAngle) ? 0 : player.groundAngle;
    } else if (player.state == MoveState.WATER) {
      newAngle = 0;
    } else {
      newAngle = 0;
    }
    // The angle turns by at most rotSpeed / 60 = 3 per call.
    angle = MathUtils.approachAngle(angle, newAngle, rotSpeed * 0.016666668f);
    // Facing only updates above the 1.2 speed threshold, so slow drift keeps the last direction.
    if (kindaFast) facingLeft = velX > 0;
    // True only on calls where energy fell since the previous update; lastEnergy starts at 0.
    losingEnergy = player.energy < lastEnergy;
    lastEnergy = player.energy;
    // The float sits 0.12 up and 0.12 to the facing side, rotated by the body angle about position
    // into floatPos.
    floatOffset.set(MathUtils.sign(facingLeft) * 0.120000005f, 0.120000005f);
    MathUtils.rotateInto(floatOffset, angle, position, floatPos);
  }

  public void draw() {
    HamsterPlayer player = renderer.game.round.player;
    // While the death timer runs, the player is hidden unless it has exploded.
    if (player.deathTimer > 0 && !player.exploded) return;

    renderer.setColor(Color.WHITE);
    TileSprite bodyRegion = wadeTexture;
    // The grounded body wins. Wading is the default while airTime runs. Otherwise AIR, submerged
    // water, then JET are checked in that order.
    if (onGround) {
      bodyRegion = bodyTexture;
    } else if (airTime == 0) {
      if (player.state == MoveState.AIR) bodyRegion = fallTexture;
      else if (player.state.inWater && isSubmerged()) bodyRegion = swimTexture;
      else if (player.state == MoveState.JET) bodyRegion = jetTexture;
      else bodyRegion = wadeTexture;
    }
    bodyRegion.setFlip(!facingLeft, false);
    renderer.drawSprite(bodyRegion, position, 0.8f, angle);

    TileSprite floatRegion = floatTexture;
    // For the float, scuba time takes priority over AIR, and AIR over the energy-loss look.
    if (player.scubaTime > 0) floatRegion = floatAnimTexture;
    else if (player.state == MoveState.AIR) floatRegion = excTexture;
    else if (losingEnergy) floatRegion = drownTexture;
    floatRegion.setFlip(!facingLeft, false);
    renderer.drawSprite(floatRegion, floatPos, 0.37600002f, angle);
  }

}
