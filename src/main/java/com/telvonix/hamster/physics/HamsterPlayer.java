/*
 * Simulates the player's circular body of radius 0.4 once per update(). Each update loads the
 * desired velocity from settings, probes the floor, picks a MoveState and applies a matching
 * force, and acts on the planner's chosen target. It then adjusts density, energy and damage, and
 * finally clears the per-frame hit counters. Contact callbacks fill groundAngle, contactAngle and
 * contactCount, and onHit fills floorContacts, wallContacts and pendingImpact, which update() then
 * reads. Forces are scaled by impulseScale, which setDensity keeps equal to area times density.
 * Temporary vectors come from a static pool, and every obtain is paired with a release in the same
 * method.
 */
package com.telvonix.hamster.physics;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.telvonix.hamster.fight.ship.PartHandler;
import com.telvonix.hamster.gait.WaterCell;
import com.telvonix.hamster.gait.GapWall;
import com.telvonix.hamster.leg.effect.Converter;
import com.telvonix.hamster.leg.effect.Effect;
import com.telvonix.hamster.leg.effect.WallBomb;
import com.telvonix.mathutil.MathUtils;
import com.telvonix.mathutil.VectorPool;
import com.telvonix.phys.PhysBody;

public class HamsterPlayer implements PartHandler, ContactHandler {
  /**
   * Used as the brake multiplier while jetting with no input: the body's velocity times this value
   * times impulseScale is applied as an opposing force.
   */
  public final float maxFallSpeed = -2.5f;
  /**
   * Brake multiplier on the ground with no input. Velocity (2, 0) with impulseScale 50 gives a
   * force of (-40, 0).
   */
  public final float brakeFactor = -0.4f;
  public static final VectorPool vectorPool = new VectorPool();

  /**
   * Set together with exploded when a TELE target is acted on.
   */
  public boolean teleported;

  public final PhysicsWorld world;
  /**
   * Area of the 0.4-radius circle. It scales gravity compensation, impulseScale and the hit-count
   * ratios used for water, energy and submersion.
   */
  public final float area;
  public final PhysBody body;
  public final Fixture fixture;
  public final Planner planner;
  /**
   * Starts at 0 and is moved gradually toward a target by updateDensity, always through
   * setDensity.
   */
  public float density;
  public float energy;
  public float scubaTime;
  public float impulseScale;
  /**
   * Desired movement for this frame, overwritten from settings.baseVelocity at the start of each
   * update. A zero vector selects the braking or early-return branches.
   */
  public final Vector2 velocity = new Vector2();
  /**
   * Surface height from the raycaster. Comparing it with the body's y decides submersion, jetting,
   * water contact, sliding and the energy branch.
   */
  public float floorLevel;
  public float jetTime;
  /**
   * Grows by the fixed step while neither on ground nor touching water. moveInAir stops steering
   * once it passes 1.
   */
  public float airTime;
  /**
   * NaN when no contact has been recorded since reset(); otherwise the flattest angle kept by
   * onContact.
   */
  public float groundAngle;
  public float contactAngle;
  public int contactCount;
  /**
   * Filled by onHit and added to the damage in applyLandingDamage, which then zeroes it.
   */
  public float pendingImpact;
  public float health;
  public boolean sliding;
  /**
   * Counts down only inside spawnBurst, so it pauses while scubaTime is not positive.
   */
  public float dropCooldown;

  /**
   * Once positive, update() only advances it and skips all other work, and explode() returns
   * early.
   */
  public float deathTimer;
  public boolean exitReached;

  public boolean exploded;

  public HamsterPlayer(PhysicsWorld world, float initialJetTime) {
    this.world = world;
    area = MathUtils.circleArea(0.4f);
    CircleShape cs = new CircleShape();
    cs.setRadius(0.4f);
    Vector2 pos1 = new Vector2(-10, 5);
    pos1.set(world.terrain.start.getScreenPos());
    body = world.createBody(true, pos1, 0, this);
    // Fixed rotation keeps the circle from spinning, so only linear forces move it.
    body.body.setFixedRotation(true);
    fixture = world.addFixture(body, new com.badlogic.gdx.physics.box2d.FixtureDef(), cs, false, 100f, 0, 2, 3, 0f, 0.8f);
    // Because density starts at 0, this call passes setDensity's equality check and so initialises
    // impulseScale and the body's mass.
    setDensity(100);
    jetTime = initialJetTime;
    energy = world.settings.maxEnergy;
    health = world.settings.maxHealth;
    planner = new Planner(this);
  }


  /**
   * Runs the planner and applies at most one action for the chosen target, returning right after
   * it. Nothing happens when chosen is null. A CORK target whose effect is not a Converter ends
   * with no effect.
   */
  private void actOnChosenTarget() {
    planner.plan();
    Target target = planner.chosen;
    if (target != null) {
      Vector2 p = getPosition();
      if (target.action == ActionType.DOOR) {
        world.terrain.getLineOf(target.edge).getDoor().toggle();
        return;
      } else if (target.action == ActionType.CORK) {
        Effect effect = world.terrain.getEffect(target.edge);
        if (effect instanceof Converter) {
          Converter dustEmitter = ((Converter) effect);
          // Flow drops by corkStrength and is clamped at 0, so flow 0.5 with strength 0.8 becomes
          // 0.
          dustEmitter.flow = MathUtils.max(0, dustEmitter.flow - world.settings.corkStrength);
          world.listener.onCorkUsed();
          return;
        }
      } else if (target.action == ActionType.S_BOMB) {
        // The bomb runs reversed when the edge's "true" vertex is nearer the player than its
        // "false" vertex.
        boolean reverse = target.edge.vertex(true).getScreenPos().dst(p) < target.edge.vertex(false).getScreenPos().dst(p);
        WallBomb spark = new WallBomb(target.edge, reverse, world.settings.bombArmed);
        world.terrain.attachEffect(spark);
        world.listener.onBombUsed();
        return;
      } else if (target.action == ActionType.TELE) {
        exploded = true;
        teleported = true;
        world.listener.onPlayerLeave(target.position, false);
        return;
      } else if (target.action == ActionType.BOMB) {
        world.listener.onBombUsed();
        // A launch vector of length 6 is rotated to the target angle, and then the player's
        // current velocity is added to it.
        Vector2 vel = new Vector2(6, 0);
        MathUtils.rotate(vel, target.angle);
        vel.add(body.velocity);
        world.addBomb(p, vel);
        return;
      } else if (target.action == ActionType.REMOTE) {
        WallBomb s = (WallBomb)world.terrain.getEffect(target.edge);
        s.decaying = true;
        return;
      }
    }
  }


  /**
   * Finds the surface height at the body, then has the raycaster push the body using floorContacts
   * as counted so far and the fixed damage value.
   */
  private void updateFloor() {
    Vector2 p = getPosition();
    floorLevel = world.raycaster.findSurfaceY(p, 0.4f, true);
    world.raycaster.applyGroundPush(body, floorLevel, 0.4f, area, floorContacts, getDamage());
  }

  /**
   * Limits a force component so that, over one fixed step, it cannot push the body's velocity past
   * plus or minus limit, while never resisting a move back toward that range. With limit 3 and
   * body velocity 2 the allowed range is [-300, 60]. With body velocity 4 it becomes [-420, 0].
   */
  private float clampVelocityChange(float velCoord, float bodyVelCoord, float limit) {
    float minSpeedChange = (-limit - bodyVelCoord)/ 0.016666668f;
    if (0 < minSpeedChange) minSpeedChange = 0;
    float maxSpeedChange = (limit - bodyVelCoord)/ 0.016666668f;
    if (maxSpeedChange < 0) maxSpeedChange = 0;
    return MathUtils.clamp(velCoord, minSpeedChange, maxSpeedChange);
  }

  /**
   * Picks a fitting length from GapWall. Small uses the range [0.225, 0.72]; otherwise the range
   * starts at 0.88 with no upper bound.
   */
  public static int rangeCode(boolean small) {
    float low;
    if (small) {
      low = 0.22500001f;
    } else {
      low = 0.88000005f;
    }
    float high;
    if (small) {
      high = 0.71999997f;
    } else {
      high = Float.MAX_VALUE;
    }
    return GapWall.randomFittingLength(low, high);
  }

  /**
   * True when the body's bottom (y - 0.4) is below floorLevel. It is also true when wallContacts
   * times 0.05625 exceeds 0.4 times the area.
   */
  public boolean isTouchingWater() {
    Vector2 p = getPosition();
    boolean deepWater = p.y - 0.4f < floorLevel;
    boolean shallowWater = area * 0.4f < wallContacts * 0.056250002f;
    return deepWater || shallowWater;
  }



  @Override
  public boolean isActive() {
    return false;
  }

  /**
   * Moves the shared probe p2 to height yNew. It returns damage only when the probe is at or below
   * floorLevel and the water cell there has poison above 0.2. The damage is (poison - 0.2) * 0.33
   * * area, so poison 0.5 gives 0.099 * area.
   */
  private float computeWallPush(Vector2 p2, float yNew) {
    p2.y = yNew;
    if (!(floorLevel < p2.y)) {
      WaterCell cell = world.terrain.cornerAtPoint(p2);
      if (cell != null) {
        if (isAboveThreshold(cell.poison)) {
          float pushFactor = 0.33f;
          float minAngle = 0.2f;
          return ((cell.poison - minAngle) * pushFactor * area);
        }
      }
    }
    return 0;
  }

  public boolean isJetting() {
    Vector2 p = getPosition();
    return isJetOn() && floorLevel < p.y;
  }

  /**
   * Changes vel in place. It scales by strength, clamps each axis with clampVelocityChange against
   * terminalSpeed, then multiplies by impulseScale to turn it into a force.
   */
  private void applyDamping(Vector2 vel, float strength, float terminalSpeed) {
    vel.scl(strength);
    Vector2 bodyVel = body.velocity;
    vel.x = clampVelocityChange(vel.x, bodyVel.x, terminalSpeed);
    vel.y = clampVelocityChange(vel.y, bodyVel.y, terminalSpeed);
    vel.scl(impulseScale);
  }

  /**
   * Steering stops after an airTime of 1 and when there is no input. For the first 0.15 of airTime
   * with wall jumping enabled, applyMove adds gravity compensation; otherwise the vertical part is
   * zeroed.
   */
  private void moveInAir() {
    if (1 < airTime) return;
    if (velocity.isZero()) return;
    Vector2 vel = vectorPool.obtain(velocity);
    boolean applyGravity = world.settings.wallJumpEnabled && airTime < 0.15f;
    applyMove(vel, applyGravity);
    body.body.applyForceToCenter(vel, true);
    vectorPool.release();
  }

  private void moveInWater() {
    if (velocity.isZero()) return;
    Vector2 vel = vectorPool.obtain(velocity);
    // Climbing at the water surface uses applyMove with gravity compensation. Every other water
    // case is damped toward terminal speed 2.5.
    if (state == MoveState.WATER_SURF && isWallClimbing()) {
      applyMove(vel, true);
    } else {
      applyDamping(vel, 500f, 2.5f);
    }
    body.body.applyForceToCenter(vel, true);
    vectorPool.release();
  }

  private void moveJetting() {
    // Counters gravity every frame (density * area * 9.8) so the jetting body hovers, whether or
    // not there is input.
    body.body.applyForceToCenter(0, density * area * 9.8f, true);
    if (velocity.isZero()) {
      // With no input, the current velocity is opposed by 2.5 times impulseScale, bringing the
      // hovering body to rest.
      Vector2 brake = vectorPool.obtain(body.velocity).scl(maxFallSpeed * impulseScale);
      body.body.applyForceToCenter(brake, true);
      vectorPool.release();
    } else {
      Vector2 vel = vectorPool.obtain(velocity);
      applyDamping(vel, 450f, 4.5f);
      body.body.applyForceToCenter(vel, true);
      vectorPool.release();
    }
  }

  private void moveOnGround() {
    if (velocity.isZero()) {
      Vector2 vel = vectorPool.obtain(body.velocity).scl(brakeFactor * impulseScale);
      body.body.applyForceToCenter(vel, true);
      vectorPool.release();
      return;
    }
    Vector2 vel = vectorPool.obtain(velocity);

    if (isWallClimbing()) {
      applyMove(vel, true);
    } else {
      // Rotating into the ground frame, dropping the normal component and rotating back keeps only
      // the slope-parallel part of the input. On flat ground (angle 0) this just zeroes y.
      MathUtils.rotate(vel, -groundAngle);
      vel.y = 0;
      MathUtils.rotate(vel, groundAngle);
      applyDamping(vel, 1000f, 3f);
    }
    body.body.applyForceToCenter(vel, true);
    vectorPool.release();
  }

  private void applyBaseVelocity() {
    velocity.set(world.settings.baseVelocity);
  }

  /**
   * Horizontal input is cut to 30% before damping with terminal speed 6. With gravity, the weight
   * density*area*9.8 is added to y after damping, so it is not clamped; without gravity, y is
   * zeroed.
   */
  private void applyMove(Vector2 vel, boolean gravity) {
    vel.x *= 0.3f;
    applyDamping(vel, 1000f, 6f);
    if (gravity) {
      vel.y += density * area * 9.8f;
    } else {
      vel.y = 0;
    }
  }

  /**
   * The cast truncates toward zero, so health 49.9 of 100 gives 49. Negative health gives a
   * negative result.
   */
  public int getHealthPercent() {
    return (int)(100 * health / world.settings.maxHealth);
  }

  public boolean isJetOn() {
    return jetTime > 0;
  }

  @Override
  public float getDamage() {
    return 0.3f;
  }

  public boolean isAlive() {
    return true;
  }

  public Vector2 getPosition() {
    return body.position;
  }

  /**
   * Clears the contact state so later onContact calls rebuild it. Until one arrives, isOnGround is
   * false because groundAngle is NaN.
   */
  public void reset() {
    groundAngle = Float.NaN;
    contactAngle = Float.NaN;
    contactCount = 0;
  }

  public Vector2 getVelocity() {
    return body.velocity;
  }

  /**
   * Box2D's manifold normal points from fixture A to fixture B, so it is flipped by 180 when this
   * player is A. Either way, a player resting on level ground gets an angle of 0.
   */
  @Override
  public void onContact(@SuppressWarnings("UnusedParameters") Body thisBody, Fixture thisFixture,
                        @SuppressWarnings("UnusedParameters") Object thisObj, @SuppressWarnings("UnusedParameters") Body otherBody,
                        @SuppressWarnings("UnusedParameters") Fixture otherFixture, Contact contact, @SuppressWarnings("UnusedParameters") ContactImpulse impulse)
  {
    Vector2 normal = contact.getWorldManifold().getNormal();

    float angle = MathUtils.angleOf(normal) - 90;
    if (Float.isNaN(angle)) angle = 90;
    if (contact.getFixtureB() != thisFixture) {
      angle += 180;
    }
    float newAngle = MathUtils.normalizeAngle(angle);
    // the ground angle is the flattest of the single and the averaged contact angles
    if (!hasGroundAngle() || MathUtils.abs(newAngle) < MathUtils.abs(groundAngle)) {
      groundAngle = newAngle;
    }


    if (contactCount == 0) {
      contactAngle = newAngle;
    } else {
      // The new angle is folded into contactAngle through polarAngle, using how many contacts came
      // before.
      float newContactAngle = MathUtils.polarAngle(newAngle, contactAngle, contactCount);
      newContactAngle = MathUtils.normalizeAngle(newContactAngle);
      contactAngle = newContactAngle;
    }
    contactCount++;
    if (!hasGroundAngle() || MathUtils.abs(contactAngle) < MathUtils.abs(groundAngle)) {
      groundAngle = contactAngle;
    }
  }


  /**
   * A floor hit increments wallContacts and, when the part's poison exceeds 0.2, adds (poison -
   * 0.2) * 0.012656251 to pendingImpact; poison 0.6 adds about 0.00506. Any other hit increments
   * floorContacts.
   */
  @Override
  public void onHit(boolean floor, int index) {
    if (floor) {
      float strength = world.parts.getPoison(index);
      if (isAboveThreshold(strength)) {
        pendingImpact += (strength - 0.2f) * 0.012656251f;
      }
      wallContacts++;
    } else {
      floorContacts++;
    }
  }

  /**
   * Strict comparison, so exactly 0.2 is not above the threshold.
   */
  public static boolean isAboveThreshold(float speed) {
    return 0.2f < speed;
  }



  /**
   * Returns at once when the value is unchanged, so the fixture density and body mass are
   * rewritten only on a real change.
   */
  private void setDensity(float m) {
    if (this.density == m) return;
    this.density = m;
    // impulseScale must be recomputed whenever density changes, because every movement impulse is
    // multiplied by it.
    impulseScale = area * density;
    fixture.setDensity(density);
    body.updateMass();
  }



  /**
   * Order matters here. Velocity is reset to base before the floor probe and movement, the planner
   * acts after movement, and the hit counters are read by all earlier steps before being zeroed at
   * the end.
   */
  public void update() {
    if (deathTimer > 0) {
      deathTimer += 0.016666668f;
      return;
    }
    applyBaseVelocity();
    updateFloor();
    updateState();
    actOnChosenTarget();
    updateDensity();
    updateEnergy();
    applyLandingDamage();

    // airTime is updated after movement, so moveInAir in this call saw the previous value.
    if (isOnGround() || isTouchingWater()) airTime = 0;
    else airTime += 0.016666668f;

    if (isJetOn()) jetTime -= 0.016666668f;
    if (scubaTime > 0) scubaTime -= 0.016666668f;

    spawnBurst();

    // While jetUsed stays set, each update adds 3600 jet time and notifies the listener. A
    // positive settings.scubaTime likewise adds to scubaTime on every update.
    if (world.settings.jetUsed) {
      world.listener.onJetUsed();
      jetTime += 60*60;
    }
    if (world.settings.scubaTime > 0) {
      world.listener.onScubaUsed();
      scubaTime += world.settings.scubaTime;
    }
    // Energy at or below 0, or health below 0, triggers explode(), which does nothing once
    // exploded is set.
    if (energy <= 0 || health < 0) {
      explode();
    }
    // The exit counts as reached within 0.36 of its vertex. The flag is never cleared here, so
    // onExitReached fires once.
    if (!exitReached && deathTimer <= 0) {
      Vector2 myC = getPosition();
      Vector2 exitC = world.terrain.exit.getScreenPos();
      exitReached = myC.dst(exitC) < 0.35999998f;
      if (exitReached) {
        world.listener.onExitReached();
      }
    }
    // Zeroed last so that the next update's counts start over.
    floorContacts = 0;
    wallContacts = 0;
  }

  /**
   * Deactivates the body and reports a leave point. The point is (-(viewportWidth/2) - 0.8, 0),
   * rotated by the camera angle and offset by the terrain body's position.
   */
  public void explode() {
    if (exploded || deathTimer > 0) return;
    body.body.setActive(false);
    Vector2 launchVelocity = new Vector2(-world.camera.camera.viewportWidth/2 - 0.8f, 0);
    MathUtils.rotate(launchVelocity, world.camera.getAngle());
    launchVelocity.add(world.terrain.body.position);
    exploded = true;
    world.listener.onPlayerLeave(launchVelocity, true);
  }


  /**
   * Needs wall jumping enabled, input y of at least 0.01, and an input angle strictly between 45
   * and 135. Input (0, 1) qualifies, while (1, 1) at exactly 45 does not.
   */
  public boolean isWallClimbing() {
    if (!world.settings.wallJumpEnabled || velocity.y < 0.01f) return false;
    float angle = MathUtils.angleOf(velocity);
    return 45 < angle && angle < 135;
  }

  /**
   * Slopes flatter than 45 in either direction count as ground; a NaN angle never does.
   */
  public boolean isOnGround() {
    return hasGroundAngle() && MathUtils.abs(groundAngle) < 45;
  }

  public boolean hasGroundAngle() {
    return !Float.isNaN(groundAngle);
  }


  /**
   * While scuba time remains, releases 3 parts within 0.04 of a point 0.2 above the player, then
   * waits 1.5 before the next burst. It skips when parts are crowded or when that point lies above
   * floorLevel, and the cooldown keeps running even then.
   */
  private void spawnBurst() {
    if (scubaTime <= 0) return;
    if (dropCooldown > 0) {
      dropCooldown -= 0.016666668f;

      if (dropCooldown > 0) {
        return;
      }
    }
    if (world.parts.isCrowded()) {
      return;
    }
    Vector2 p = getPosition();
    float h = 0.2f + p.y;
    if (floorLevel < h) return;
    Vector2 v = vectorPool.obtain();
    Vector2 ground = world.findGround(v);
    int count = 3;
    float dev = 0.040000003f;
    for (int i = 0; i < count; i++) {
      v.set(p.x + com.badlogic.gdx.math.MathUtils.random(-dev, dev), com.badlogic.gdx.math.MathUtils.random(-dev, dev) + h);
      world.parts.addPart(false, v, ground, 0);
    }
    vectorPool.release();
    dropCooldown = 1.5f;
  }


  /**
   * sliding turns on when moving down while touching water and turns off once floorLevel drops
   * below y + 0.2. While sliding, the target comes from the water cell at the position, or from
   * the airspace distance if there is no cell, or is 300 above floorLevel. Otherwise the target is
   * 100, and density 100 heading to 300 reaches 110 next frame.
   */
  private void updateDensity() {
    Vector2 p = getPosition();
    if (velocity.y < -0.01f && isTouchingWater()) {
      sliding = true;
    } else if (floorLevel < p.y + 0.2f) {
      sliding = false;
    }

    float targetDensity = 100f;
    if (sliding) {
      if (p.y < floorLevel) {
        WaterCell cell = world.terrain.cornerAtPoint(p);
        if (cell == null) {
          targetDensity = world.airspace.distanceTo(p);
        } else {
          targetDensity = cell.computeTorque(p);
        }
      } else {
        targetDensity = 300f;
      }
    }
    // density steps toward the target by at most 10 per frame, so density changes are gradual.
    float maxStep = 10.000001f;
    float newDensity = MathUtils.moveTowards(density, targetDensity, maxStep);
    setDensity(newDensity);
  }

  /**
   * With the top (y + 0.4) at or below floorLevel, submersion needs floorContacts * 0.012656251
   * under 0.2 of the area. Otherwise it needs wallContacts * 0.012656251 over 0.8 of the area.
   */
  private boolean isSubmerged() {
    if (getPosition().y + 0.4f <= floorLevel) {
      return floorContacts * 0.012656251f < (1 - 0.8f) * area;
    }
    return 0.8f * area < wallContacts * 0.012656251f;
  }

  /**
   * Submersion is checked first and wins. After that, ground, jetting, water surface and air are
   * tried in order, and the chosen state's movement method runs immediately.
   */
  private void updateState() {
    if (isSubmerged()) {
      state = MoveState.WATER;
    } else {
      if (isOnGround()) {
        state = MoveState.GROUND;
      } else if (isJetting()) {
        state = MoveState.JET;
      } else if (isTouchingWater()) {
        state = MoveState.WATER_SURF;
      } else {
        state = MoveState.AIR;
      }
    }
    switch (state) {
      case AIR:
        moveInAir();
        break;
      case GROUND:
        moveOnGround();
        break;
      case WATER:
      case WATER_SURF:
        moveInWater();
        break;
      case JET:
        moveJetting();
        break;
    }
  }

  /**
   * Per-update hit counters filled by onHit.
   */
  public int floorContacts;
  public int wallContacts;
  public MoveState state = MoveState.AIR;
  /**
   * Energy changes by r minus the fixed step, never rising past maxEnergy. When floorLevel is
   * below y + 0.3, r falls from 0.025 as wallContacts grow; otherwise r grows from 0 with
   * floorContacts. Scuba supplies up to 0.025 more, first covering any shortfall below the step,
   * then topping r up to 0.025. With r = 0 and no scuba, energy drops 0.016667; with scuba it
   * instead gains 0.008333, the same as r = 0.025.
   */
  private void updateEnergy() {
    float r;
    if (floorLevel < getPosition().y + 0.3f) {
      r = (1 - MathUtils.min(0.5f * wallContacts * 0.012656251f / area, 1)) * 0.025000002f;
    } else {
      r = MathUtils.min(1.5f * floorContacts * 0.012656251f / area, 1) * 0.025000002f;
    }
    float e;
    if (scubaTime > 0) {
      e = 0.025000002f;
    } else {
      e = 0;
    }
    if (r < 0.016666668f && e > 0) {
      float worked = MathUtils.min(0.016666668f - r, e);
      e -= worked;
      r += worked;
    }
    if (r < 0.016666668f) {
      float worked = 0.016666668f - r;
      energy -= worked;
      r = 0.016666668f;
    }
    if (energy < world.settings.maxEnergy && r < 0.025000002f && e > 0) {
      float worked = 0.025000002f - r;
      worked = MathUtils.min(worked, e);
      worked = MathUtils.min(world.settings.maxEnergy - energy, worked);
      r += worked;
    }
    float energyUsage = r - 0.016666668f;
    float energyLeft = world.settings.maxEnergy - energy;
    energyUsage = MathUtils.min(energyUsage, energyLeft);
    energy += energyUsage;
  }

  /**
   * The summed push plus pendingImpact is scaled by the step times 1.5, so a total of 0.6 costs
   * 0.015 health. A zero total deals no damage and sends no onHurt, but pendingImpact is cleared
   * either way.
   */
  private void applyLandingDamage() {
    Vector2 p = getPosition();
    float step = 0.26400003f;
    // One pooled probe is reused for all three samples; computeWallPush overwrites its y each
    // time.
    Vector2 p2 = vectorPool.obtain(p);
    float push = 0f;
    // Samples slopes at three heights 0.264 apart; each water cell adds damage in proportion to how
    // far its poison exceeds 0.2.
    push += computeWallPush(p2, p.y - step);
    push += computeWallPush(p2, p.y);
    push += computeWallPush(p2, p.y + step);
    vectorPool.release();
    push += pendingImpact;
    push = push * 0.016666668f * 1.5f;
    if (push > 0) {
      health -= push;
      world.listener.onHurt(push);
    }
    pendingImpact = 0;
  }


}
