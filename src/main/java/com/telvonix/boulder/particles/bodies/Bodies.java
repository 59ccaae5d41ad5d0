/*
 * Moves a pool of small round parts through a Box2D world without giving them bodies of their own.
 * add() fills slots in parallel arrays, which grow() enlarges. step() first compacts out the parts
 * switched off, then for each part adds scaled gravity, caps its speed and lets move() ray-cast
 * along its path through Hit to stop at the nearest accepted fixture. An AABB query through Touch
 * then reports, every step, the fixtures the part's centre lies in that shouldCollide rejected.
 * The scratch vectors and both callbacks are shared by all parts, so the trailVel a listener
 * receives is overwritten for the next part and must be copied to be kept.
 */
package com.telvonix.boulder.particles.bodies;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.telvonix.boulder.particles.ContactListener;
import com.telvonix.phys.PhysBody;
import com.telvonix.phys.PhysWorld;

/**
 * A set of small round parts (water) moved by the world's gravity and stopped by the fixtures of
 * the Box2D world that the listener's shouldCollide accepts; the listener's onCollide hears of each
 * such hit, and, every step, of each other fixture a part's centre lies in. Parts live in arrays indexed 0..getCount()-1; a part switched off with
 * setActive(i, false) leaves the arrays at the next step(), when the last parts move down into the
 * gaps (user data moves with them).
 */
public class Bodies {
  private final World world;
  private final PhysWorld physWorld;
  private ContactListener listener;
  /**
   * Parallel arrays: index i in each describes the same part. Slots from count up hold spare
   * preallocated Vector2s, so add() and compact() reuse objects through set() instead of
   * allocating.
   */
  private Vector2[] positions = new Vector2[0];
  private Vector2[] velocities = new Vector2[0];
  private Object[] userData = new Object[0];
  /**
   * Cleared only by setActive; a false entry keeps its part in the arrays until compact() runs at
   * the start of the next step().
   */
  private boolean[] active = new boolean[0];
  private int count;
  // radius of a part
  private float radius = 0.05f;
  // highest speed a part can reach
  private float maxSpeed = Float.MAX_VALUE;
  // gravity scale: 1 falls with the world's gravity, -1 rises against it
  private float gravityScale = 1f;

  /**
   * Scratch state reused for every part within a step; trailVel is the vector handed to the
   * listener, so it is only valid during the onCollide call.
   */
  private final Vector2 gravity = new Vector2();
  private final Vector2 target = new Vector2();
  private final Vector2 trailVel = new Vector2();
  private final Hit hit = new Hit();
  private final Touch touch = new Touch();

  public Bodies(World world, PhysWorld physWorld) {
    this.world = world;
    this.physWorld = physWorld;
  }

  public void setListener(ContactListener listener) {
    this.listener = listener;
  }

  public void setRadius(float radius) {
    this.radius = radius;
  }

  public void setMaxSpeed(float maxSpeed) {
    this.maxSpeed = maxSpeed;
  }

  public void setGravityScale(float gravityScale) {
    this.gravityScale = gravityScale;
  }

  public int getCount() {
    return count;
  }

  /** Positions of the parts; entries from getCount() on are spare. */
  public Vector2[] getPositions() {
    return positions;
  }

  public Vector2[] getVelocities() {
    return velocities;
  }

  /** One free slot per part for its owner's data. */
  public Object[] getUserData() {
    return userData;
  }

  public void setVelocity(int i, Vector2 vel) {
    velocities[i].set(vel);
  }

  public void setActive(int i, boolean on) {
    active[i] = on;
  }

  /** Changes the speed of part i by impulse (per unit mass) along its motion; it cannot turn it back. */
  public void applyImpulse(int i, float impulse) {
    Vector2 v = velocities[i];
    float len = v.len();
    // A part at rest has no direction to push along, so it is left unchanged.
    if (len == 0) return;
    // The new speed is clamped at zero: speed 3 with impulse -5 gives max(0, -2) / 3 = 0, so the
    // part stops instead of reversing.
    v.scl(Math.max(0f, len + impulse) / len);
  }

  /** Adds a part at trace.position moving with trace.velocity; returns its index. */
  public int add(Trace trace) {
    if (count == positions.length) grow();
    int i = count++;
    positions[i].set(trace.position);
    velocities[i].set(trace.velocity);
    userData[i] = null;
    active[i] = true;
    return i;
  }

  // Arrays only grow, and the Vector2 objects of existing parts are kept, so a caller holding the
  // old arrays still sees its parts; the first 512 slots come at once.
  private void grow() {
    // Capacity goes 0 to 512, then 1024, 2048 and so on.
    int n = Math.max(512, positions.length * 2);
    Vector2[] p = new Vector2[n];
    Vector2[] v = new Vector2[n];
    Object[] d = new Object[n];
    boolean[] a = new boolean[n];
    System.arraycopy(positions, 0, p, 0, count);
    System.arraycopy(velocities, 0, v, 0, count);
    System.arraycopy(userData, 0, d, 0, count);
    System.arraycopy(active, 0, a, 0, count);
    // Only the first count entries were copied; every slot above them gets a fresh vector so that
    // add() can always call set().
    for (int i = count; i < n; i++) {
      p[i] = new Vector2();
      v[i] = new Vector2();
    }
    positions = p;
    velocities = v;
    userData = d;
    active = a;
  }

  /** Drops the switched-off parts, then moves the rest by dt under gravity, stopping them at fixtures. */
  public void step(float dt) {
    compact();
    // Gravity becomes a velocity change per step computed once: gravity (0, -10), scale 1 and dt
    // 1/60 add (0, -0.1667) to each part.
    gravity.set(world.getGravity()).scl(gravityScale * dt);
    for (int i = 0; i < count; i++) {
      Vector2 v = velocities[i];
      v.add(gravity);
      // The cap is applied after gravity, so maxSpeed holds even when gravity would push past it.
      v.limit(maxSpeed);
      move(i, dt);
      Vector2 p = positions[i];
      // Touch reads the part index from this field, so it must be set before the query.
      touch.part = i;
      // The box around the centre has half-size radius; Touch then narrows it to fixtures that
      // contain the centre point itself.
      world.QueryAABB(touch, p.x - radius, p.y - radius, p.x + radius, p.y + radius);
    }
  }

  private void compact() {
    int j = 0;
    // Kept parts slide down in their old order, j being the next write slot: active [true, false,
    // true] copies part 2 into slot 1 and leaves count 2.
    for (int i = 0; i < count; i++) {
      if (!active[i]) continue;
      if (i != j) {
        positions[j].set(positions[i]);
        velocities[j].set(velocities[i]);
        userData[j] = userData[i];
        active[j] = true;
      }
      j++;
    }
    // The freed tail is reset so removed parts' user data is no longer referenced and those slots
    // read as switched off.
    for (int i = j; i < count; i++) {
      userData[i] = null;
      active[i] = false;
    }
    count = j;
  }

  // moves part i along its velocity; the first fixture it would touch stops it on the surface
  private void move(int i, float dt) {
    Vector2 p = positions[i];
    Vector2 v = velocities[i];
    float dist = v.len() * dt;
    // A standing part skips the ray cast, which also keeps the division by dist below from
    // dividing by zero.
    if (dist == 0) return;
    // The ray reaches one radius beyond the end point, so the part stops with its edge at the surface.
    target.set(v).scl((dist + radius) / dist * dt).add(p);
    // Hit keeps the last fixture it accepted, so it is cleared first; a null after the cast means
    // the path is free.
    hit.fixture = null;
    world.rayCast(hit, p, target);
    if (hit.fixture == null) {
      p.mulAdd(v, dt);
      return;
    }
    // The velocity is copied before the into-surface component is removed, so the listener sees
    // the speed of impact.
    trailVel.set(v);
    // It backs off along its own path, which crossed no fixture, so in a corner it never ends up
    // inside the next face (a ray from inside a fixture would not see it).
    p.add(target.sub(p).nor().scl(Math.max(0f, hit.point.dst(p) - radius)));
    // vn is negative when the part moves into the surface: v (3, -4) against normal (0, 1) gives
    // vn -4 and leaves v (3, 0).
    float vn = v.dot(hit.normal);
    // Only the part of the velocity into the surface is taken away; the part slides along it.
    if (vn < 0) v.mulAdd(hit.normal, -vn);
    if (listener != null) listener.onCollide(hit.body, hit.fixture, this, i, hit.point, trailVel);
  }

  // reports the fixtures the part is inside of but passes through
  private class Touch implements QueryCallback {
    int part;

    @Override
    public boolean reportFixture(Fixture f) {
      // Sensors are skipped, and without a listener there is nobody to tell.
      if (listener == null || f.isSensor()) return true;
      Vector2 p = positions[part];
      // The AABB query reports fixtures whose bounds overlap the box, so testPoint keeps only
      // those that really contain the centre.
      if (!f.testPoint(p)) return true;
      PhysBody c = physWorld.getObject(f.getBody());
      // Fixtures that shouldCollide accepts were already met by the ray cast in move(), and
      // fixtures of bodies without a PhysBody are ignored; only rejected ones are reported here,
      // once per step while the centre stays inside.
      if (c == null || listener.shouldCollide(c, f, Bodies.this)) return true;
      trailVel.set(velocities[part]);
      listener.onCollide(c, f, Bodies.this, part, p, trailVel);
      return true;
    }
  }

  private class Hit implements RayCastCallback {
    Fixture fixture;
    PhysBody body;
    final Vector2 point = new Vector2();
    final Vector2 normal = new Vector2();

    @Override
    public float reportRayFixture(Fixture f, Vector2 pt, Vector2 n, float fraction) {
      // Returning -1 tells Box2D to ignore this fixture and continue the cast.
      if (f.isSensor()) return -1;
      PhysBody c = physWorld.getObject(f.getBody());
      if (c == null) return -1;
      if (listener != null && !listener.shouldCollide(c, f, Bodies.this)) return -1;
      fixture = f;
      body = c;
      point.set(pt);
      normal.set(n);
      // Returning the fraction clips the ray to this point, so later reports can only be nearer
      // and the values stored last belong to the nearest accepted fixture.
      return fraction;
    }
  }
}
