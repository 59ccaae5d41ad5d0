package com.telvonix.hamster.fight.ship;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.boulder.particles.bodies.Bodies;
import com.telvonix.boulder.particles.bodies.Trace;
import com.telvonix.hamster.physics.PhysicsWorld;
import com.telvonix.hamster.gait.EdgeFlow;
import com.telvonix.hamster.gait.WaterCell;
import com.telvonix.hamster.gait.TerrainMesh;
import com.telvonix.hamster.hex.HexCell;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.hamster.hex.HexVertex;
import com.telvonix.hamster.hex.PointInfo;
import com.telvonix.mathutil.Logger;
import com.telvonix.mathutil.VectorPool;

public class PartSystem {

  private static final PointInfo emptyState = new PointInfo();
  private static final VectorPool vecPool = new VectorPool();
  public final Bodies waterParts;
  public final Bodies airParts;
  public final Trace trace;
  private final PhysicsWorld owner;
  private final PartContactListener contactListener;
  private final PoisonDataPool poisonPool;
  private int waterCount;
  private int airCount;


  public PartSystem(PhysicsWorld owner) {
    this.owner = owner;
    contactListener = new PartContactListener(owner);
    waterParts = new Bodies(owner.world, owner.physWorld);
    waterParts.setListener(contactListener);
    waterParts.setMaxSpeed(300f);
    waterParts.setRadius(0.075f);
    airParts = new Bodies(owner.world, owner.physWorld);
    airParts.setListener(contactListener);
    airParts.setMaxSpeed(0.36600003f);
    airParts.setRadius(0.075f);
    airParts.setGravityScale(-1f);
    trace = new Trace();
    poisonPool = new PoisonDataPool();
  }
  public static float massFor(boolean water) {
    return water ? 3.7968752f : 0.004632188f;
  }

  // position one frame back along the velocity
  private WaterCell findCorner(Bodies bodies, int i, TerrainMesh terrain) {
    // Scales the velocity by -1/60 and adds the position, giving the point one 60 Hz step back.
    // Example: velocity (6,0) at (1,1) gives (0.9,1).
    Vector2 vel = vecPool.obtain(bodies.getVelocities()[i]).scl(-1f / (60f));
    vel.add(bodies.getPositions()[i]);
    WaterCell cell = terrain.cornerAtPoint(vel);
    // Release the pooled vector before returning, or the pool leaks one vector per call.
    vecPool.release();
    return cell;
  }

  private void routeToJoint(int i, Bodies allBodies, HexEdge terrainEdge, PointInfo state) {
    EdgeFlow joint = owner.terrain.getJoint(terrainEdge);
    if (joint == null) return;
    boolean water = allBodies == waterParts;
    joint.routeHit(water, i, state);
  }

  private void updateBodies(Bodies bodies) {
    Vector2[] poses = bodies.getPositions();
    Vector2[] vels = bodies.getVelocities();
    // getCount() is re-read each pass, so the bound follows any change to the count in the loop.
    for (int i = 0; i < bodies.getCount(); i++) {
      boolean found = updatePart(i, poses[i], vels[i], bodies);
      if (!found) {
        handleNoContact(bodies, i);
      }
    }
  }

  private void handleNoContact(Bodies bodies, int i) {
    boolean water = bodies == waterParts;
    WaterCell corner = findCorner(bodies, i, owner.terrain);
    if (corner != null) {
      // A part that leaves without contact pulls the opposite side's cell with force -1, using
      // index 0 as a placeholder.
      pullCell(corner, !water, -1, 0);
    }
    removePart(bodies, i);
  }

  private void steerAir(Bodies bodies, int i, Vector2 vel, WaterCell corner, Vector2 pos) {
    if (bodies != airParts) return;
    Vector2 targetVel;
    if (corner == null) {
      targetVel = owner.airspace.project(pos);
    } else {
      targetVel = corner.terrain.velocityAt(pos);
    }
    // The excess speed over the local target velocity is capped at 2. Example: an excess of length
    // 5 is scaled by 2/5 to length 2 and added back onto the target.
    Vector2 dVel = vecPool.obtain(vel).sub(targetVel);
    float diff = dVel.len();
    // Every early return releases the pooled vector, to keep the obtain and release calls paired.
    if (diff <= 0) {
      vecPool.release();
      return;
    }
    float maxDiff = 2f;
    if (diff < maxDiff) {
      vecPool.release();
      return;
    }
    dVel.scl(maxDiff/diff);
    vel.set(targetVel).add(dVel);
    vecPool.release();
  }

  private void handleGroundContact(Bodies bodies, int i, WaterCell corner) {
    boolean water = bodies == waterParts;
    // The water side checks air and the air side checks water; either below 1 sends the
    // search to the previous frame's corner on that terrain.
    boolean pulledTooShort = water ? corner.air < 1 : corner.water < 1;
    WaterCell actual = corner;
    if (pulledTooShort) actual = findCorner(bodies, i, corner.terrain);
    if (actual == null) actual = corner;
    if (actual != null) pullCell(actual, !water, -1, 0);

    // The opposite side is pulled first with force -1, then this corner with force +1. On the
    // water side the part's poison is read before removePart returns its data to the pool.
    pullCell(corner, water, 1, i);
    removePart(bodies, i);
  }

  private void pullCell(WaterCell corner, boolean water, int force, int partIdx) {
    float poison = 0;
    // Only a positive pull from the water side reads the stored poison, because only water parts
    // carry PoisonData.
    if (water && force > 0) poison = getPoison(partIdx);
    corner.addPull(water, force, poison);
  }


  private boolean updatePart(int i, Vector2 pos, Vector2 vel, Bodies bodies) {
    if (!owner.terrain.isWithinBounds(pos)) return false;
    // state is a shared static instance, so locateVertex results from one part are overwritten by
    // the next.
    PointInfo state = emptyState;
    HexVertex vertex = owner.terrain.grid.locate(pos, state);
    WaterCell corner = owner.terrain.getCornerOf(vertex);

    boolean collided = tryAttach(i, pos, vel, bodies, corner);
    if (collided) return true;

    // A part that did not attach is offered to all three edge gaits before being steered.
    routeToJoint(i, bodies, vertex.getEdge(false), state);
    routeToJoint(i, bodies, vertex.getEdge(true), state);
    routeToJoint(i, bodies, vertex.getCenterEdge(), state);

    // An air part in open space, where the vertex has no cell, is steered by the airspace instead.
    if (corner != null || bodies == airParts) {
      steerAir(bodies, i, vel, corner, pos);
      return true;
    }
    return false;
  }

  private boolean tryAttach(int i, Vector2 pos, Vector2 vel, Bodies bodies, WaterCell corner) {
    if (corner == null) return false;

    boolean water = bodies == waterParts;
    boolean below = corner.isBelow(pos);
    // A part on its own side of the cell attaches at once if the cell can support it; otherwise it
    // must get within reach of its lower or upper hex cell.
    if (below == water) {
      boolean canPull = corner.canSupport(water);
      if (canPull) {
        handleGroundContact(bodies, i, corner);
        return true;
      }
      return false;
    }
    boolean removed = isCellReachable(pos, vel, corner, water);
    if (!removed) return false;
    handleGroundContact(bodies, i, corner);
    return true;
  }

  private boolean isCellReachable(Vector2 pos, Vector2 vel, WaterCell corner, boolean water) {
    HexCell cell = water ? corner.vertex.getLowerCell() : corner.vertex.getUpperCell();
    float dist = 0.16000001f;
    // The part must be within 0.16 of the cell's screen position.
    if (dist < pos.dst(cell.getScreenPos())) return false;
    if (water) {
      // On the water side stepping is set even when the attach then fails. The attach waits for
      // powerUp unless the scene is crowded.
      corner.stepping = true;
      if (corner.stepTimer < owner.settings.powerUp && !isCrowded()) return false;
    }
    return corner.canSupport(water);
  }

  private void removePart(Bodies bodies, int i) {
    boolean water = bodies == waterParts;
    if (water) {
      // Water data goes back to the pool here; getPoison must not be called for this index
      // afterwards.
      PoisonData data = (PoisonData) waterParts.getUserData()[i];
      poisonPool.free(data);
    }
    Vector2 vel = bodies.getVelocities()[i];
    float velLen = vel.len();
    // The velocity length is read before the body is deactivated and is passed to the removal
    // listener.
    bodies.setActive(i, false);
    owner.listener.onPartImpact(water, velLen);
  }

  public float getPoison(int partIdx) {
    PoisonData data = (PoisonData) waterParts.getUserData()[partIdx];
    return data.poison;
  }

  /**
   * The counters only ever increase; they are never decremented on removal.
   */
  public int addPart(boolean water, Vector2 position, Vector2 velocity, float poison) {
    if (water) {
      waterCount++;
    } else {
      airCount++;
    }

    Bodies bodies = water ? waterParts : airParts;
    trace.position.set(position);
    if (velocity != null) {
      trace.velocity.set(velocity);
    } else {
      // With no mid point the trace end is zero.
      trace.velocity.set(0f, 0f);
    }
    int idx = bodies.add(trace);

    if (water) {
      // Each water part receives pooled PoisonData stored at its body index.
      PoisonData sd = (PoisonData) poisonPool.obtain();
      waterParts.getUserData()[idx] = sd.setPoison(poison);
    }
    return idx;
  }

  public void stepPhysics() {
    waterParts.step(1f/60);
    airParts.step(1f/60);
  }

  public boolean isCrowded() {
    // Crowded means the total count is strictly greater than partLimit.
    return owner.settings.partLimit < waterParts.getCount() + airParts.getCount();
  }

  public void updateParts() {
    updateBodies(waterParts);
    updateBodies(airParts);
    if (isCrowded()) {
      Logger.log("parts full", waterParts.getCount(), airParts.getCount());
    }
  }
}
