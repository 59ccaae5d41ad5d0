/*
 * Builds every subsystem in a fixed order and links them. The Box2D world and its contact router
 * come first, then the PhysWorld wrapper, parts, caster, airspace, terrain and player, then one
 * .21 breakable per layout face, then boulder, turner and camera. Point queries go to the terrain
 * cell at that point when one exists, and to the airspace otherwise. shootAt combines a distance
 * test with a Box2D ray cast through RayCastFilter to decide what a shot reaches.
 */
package com.telvonix.hamster.physics;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.telvonix.phys.PhysBody;
import com.telvonix.phys.PhysWorld;
import com.telvonix.hamster.fluid.WorldTurner;
import com.telvonix.hamster.gait.Layout;
import com.telvonix.hamster.gait.WaterCell;
import com.telvonix.hamster.gait.Wall;
import com.telvonix.hamster.gait.Projector;
import com.telvonix.hamster.gait.TerrainMesh;
import com.telvonix.hamster.hex.HexVertex;
import com.telvonix.hamster.fight.ship.PartSystem;
import com.telvonix.mathutil.MathUtils;

import java.util.Iterator;

/**
 * Owns the Box2D world and steps it in a fixed order each tick; also keeps the lists of breakables
 * and bombs, which leave the world only through step().
 */
public class PhysicsWorld {
  public final Array<Breakable> breakables;
  public final Array<Projectile> bombs;
  public final HamsterPlayer player;
  public final Controller listener;
  public final PlayerSettings settings;
  public final WorldTurner turner;

  public final World world;
  public final PhysWorld physWorld;
  public final PartSystem parts;
  public final TerrainMesh terrain;
  public final Projector airspace;
  public final Creature boulder;
  public final RoundCamera camera;
  public final Caster raycaster;
  public int tick;
  public float time;

  public PhysicsWorld(Layout layout, float gravity, Controller listener, PlayerSettings settings, float aspectRatio) {
    this.settings = settings;
    // Gravity here is fixed at -9.8, and the gravity argument only reaches TerrainMesh. The false
    // argument turns off body sleeping.
    this.world = new World(new Vector2(0f, -9.8f), false);
    this.world.setContactListener(new ContactRouter(this));
    this.physWorld = new PhysWorld(this.world);
    parts = new PartSystem(this);
    raycaster = new Caster(this);
    this.listener = listener;
    airspace = new NullTerrain(this);
    terrain = new TerrainMesh(this, 1, layout, gravity);
    player = new HamsterPlayer(this, 0);

    breakables = new Array<>();
    bombs = new Array<>();
    for (HexVertex v : layout.faces) {
      HexVertex c = layout.resolveCorner(terrain, v);
      // A corner without a water cell stops construction right here rather than later inside the
      // breakable.
      if (c.waterCell == null) throw new AssertionError(c);
      Vector2 pos = new Vector2(c.getScreenPos());
      // setAsBox takes half-extents, so lowering the centre by SIDE - .21 puts the box's bottom
      // edge SIDE below the corner.
      pos.sub(0, HexVertex.SIDE - .21f);
      createBreakable(pos, .21f);
    }
    boulder = Creature.create(this, layout);

    turner = new WorldTurner(this);
    camera = new RoundCamera(this, layout.scale, aspectRatio);
  }

  /**
   * Rescales a value given per 1/60 s step to another step length; for example, a step of 1/30
   * halves v.
   */
  public static float scaleByStep(float v, float step) {
    return v / (step / 0.016666668f);
  }

  public Fixture addFixture(PhysBody b, Shape shape, boolean sensor, float density, int groupIndex, int categoryBits,
                            int maskBits) {
    // Uses a new FixtureDef with restitution 0 and friction .4.
    return addFixture(b, new FixtureDef(), shape, sensor, density, groupIndex, categoryBits, maskBits, 0, .4f);
  }

  public Fixture addFixture(
    PhysBody b, FixtureDef fd, Shape shape, boolean sensor, float density, int groupIndex, int categoryBits,
    int maskBits, float restitution, float friction) {
    fd.density = density;
    fd.restitution = restitution;
    fd.friction = friction;
    fd.shape = shape;
    fd.isSensor = sensor;
    // The filter fields are shorts, so the ints are cast and only their low 16 bits are kept.
    fd.filter.groupIndex = (short) groupIndex;
    fd.filter.categoryBits = (short) categoryBits;
    fd.filter.maskBits = (short) maskBits;
    return this.physWorld.fixtures.createFixture(b, fd);
  }

  /**
   * A null dynamic gives a kinematic body with an angular velocity of .1; false leaves the BodyDef
   * default type; true gives a dynamic body.
   */
  public PhysBody createBody(Boolean dynamic, Vector2 pos, float angle, Object userData) {
    BodyDef bodyDef = new BodyDef();
    if (dynamic == null) {
      bodyDef.type = BodyDef.BodyType.KinematicBody;
      bodyDef.angularVelocity = .1f;
    } else {
      if (dynamic) bodyDef.type = BodyDef.BodyType.DynamicBody;
    }
    bodyDef.position.set(pos);
    // The angle is taken in degrees and passed through MathUtils.toRadians, because Box2D reads
    // radians.
    bodyDef.angle = MathUtils.toRadians(angle);
    PhysBody b = this.physWorld.createBody(bodyDef);
    b.userData = userData;
    return b;
  }

  public PhysBody createBodyWithFixture(
    Boolean dynamic, Vector2 pos, float angle, Object userData, Shape shape, boolean isSensor, float density,
    int groupIndex, int categoryBits, int maskBits) {
    PhysBody body = createBody(dynamic, pos, angle, userData);
    addFixture(body, shape, isSensor, density, groupIndex, categoryBits, maskBits);
    return body;
  }

  public Breakable createBreakable(Vector2 pos, float size) {
    Breakable res = new Breakable(this, pos, size);
    breakables.add(res);
    return res;
  }

  public void addBomb(Vector2 pos, Vector2 vel) {
    Projectile bomb = new Projectile(this, pos, vel);
    bombs.add(bomb);
  }

  public void clearForces() {
    world.clearForces();
  }

  public Vector2 findGround(Vector2 p) {
    WaterCell closest = terrain.cornerAtPoint(p);
    if (closest == null) return airspace.project(p);
    return terrain.velocityAt(p);
  }

  public void shootAt(PhysBody shooter, Vector2 aimWorld, boolean excludeFire) {
    RayCastFilter cb = new RayCastFilter(this, shooter, aimWorld);
    // The player counts as hit when within .4 of the shot point, or when the ray reaches it.
    if (castRay(cb, player.getPosition(), player.body, .4f)) player.explode();
    for (Breakable breakable : breakables) {
      if (breakable.size != .21f) continue;
      if (castRay(cb, breakable.getPosition(), breakable.body, breakable.size)) breakable.broken = true;
    }
    // Walls are collected first and relocated after the loop, so terrain.lines does not change
    // while it is being iterated.
    Array<Wall> rem = new Array<>();
    for (Wall wall : terrain.lines) {
      if (!wall.isBreakable()) continue;
      if (excludeFire && terrain.getEffect(wall.edge) != null) continue;
      if (aimWorld.dst(wall.edge.getScreenPoints()) < 1.15f) rem.add(wall);
    }
    for (Wall wall : rem) {
      terrain.relocateLine(wall, HamsterPlayer.rangeCode(false));
    }
    // Solidity at the aim point is passed to the listener along with the point.
    boolean pathable = isSolidAt(aimWorld);
    listener.onExplosion(aimWorld, pathable);
  }

  // true when the target is within radius of the shot point, or close enough and first hit by a ray from it
  public boolean castRay(RayCastFilter cb, Vector2 bodyPos, PhysBody body, float radius) {
    float dist = cb.shotPoint.dst(bodyPos);
    if (dist < radius) return true;
    // With radius .4, a distance of .3 hits outright, 1.0 needs the ray, and 2.0 never hits.
    if (1.7f < dist) return false;
    // The ray runs from the shot point to the body.
    cb.rayEnd.set(bodyPos);
    // These fields must be set before every rayCast, because the callback reads targetBody and writes
    // targetHit.
    cb.targetBody = body;
    cb.targetHit = false;
    world.rayCast(cb, cb.shotPoint, cb.rayEnd);
    return cb.targetHit;
  }

  public void step() {
    tick++;
    // Time is derived from the tick count rather than summed, so tick 60 gives exactly 1 second
    // with no drift.
    time = tick * 0.016666668f;
    turner.update();
    // player.reset and boulder.clearContact run before world.step, which is when the contact
    // listener fires.
    player.reset();
    if (boulder != null) boulder.clearContact();
    // A fixed 1/60 s step with 6 velocity iterations and 2 position iterations.
    world.step(0.016666668f, 6, 2);
    physWorld.step();
    parts.stepPhysics();
    terrain.refresh();
    parts.updateParts();
    terrain.tick();
    airspace.update();
    player.update();
    // Breakables are updated and removed after world.step, because Box2D does not allow bodies to
    // be destroyed during a step. Removal goes through the iterator so the loop can continue.
    Iterator<Breakable> it = breakables.iterator();
    while (it.hasNext()) {
      Breakable breakable = it.next();
      breakable.update();
      if (breakable.remove) {
        it.remove();
        destroyBody(breakable.body);
      }
    }
    Iterator<Projectile> bi = bombs.iterator();
    while (bi.hasNext()) {
      Projectile b = bi.next();
      b.update();
      // A bomb is removed once its timer reaches zero or below.
      if (b.timer <= 0) {
        bi.remove();
        destroyBody(b.body);
      }
    }
    if (boulder != null) boulder.update();
    camera.fade();
  }

  public boolean isSolidAt(Vector2 vec) {
    WaterCell closest = terrain.cornerAtPoint(vec);
    // With no cell, the airspace's contains decides; otherwise the cell's isBelow decides.
    if (closest == null) return airspace.contains(vec);
    return closest.isBelow(vec);
  }

  public void attachFixture(PhysBody body, Fixture fixture) {
    physWorld.fixtures.attach(body, fixture);
  }

  public void destroyFixture(PhysBody body, Fixture fixture) {
    physWorld.fixtures.destroy(body, fixture);
  }

  public void destroyBody(PhysBody body) {
    physWorld.destroyBody(body);
  }
}
