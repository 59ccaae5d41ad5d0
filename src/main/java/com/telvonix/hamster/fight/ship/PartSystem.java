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
  public final Bodies playerParts;
  public final Bodies enemyParts;
  public final Trace bulletTrace;
  private final PhysicsWorld owner;
  private final PartContactListener contactListener;
  private final PoisonDataPool anglePool;
  private int playerCount;
  private int enemyCount;


  public PartSystem(PhysicsWorld owner) {
    this.owner = owner;
    contactListener = new PartContactListener(owner);
    playerParts = new Bodies(owner.world, owner.physWorld);
    playerParts.setListener(contactListener);
    playerParts.setMaxSpeed(300f);
    playerParts.setRadius(0.075f);
    enemyParts = new Bodies(owner.world, owner.physWorld);
    enemyParts.setListener(contactListener);
    enemyParts.setMaxSpeed(0.36600003f);
    enemyParts.setRadius(0.075f);
    enemyParts.setGravityScale(-1f);
    bulletTrace = new Trace();
    anglePool = new PoisonDataPool();
  }
  public static float lengthFor(boolean player) {
    return player ? 3.7968752f : 0.004632188f;
  }

  // position one frame back along the velocity
  private WaterCell findCorner(Bodies bodies, int i, TerrainMesh terrain) {
    // Scales the velocity by -1/60 and adds the position, giving the point one 60 Hz step back.
    // Example: velocity (6,0) at (1,1) gives (0.9,1).
    Vector2 vel = vecPool.obtain(bodies.getVelocities()[i]).scl(-1f / (60f));
    vel.add(bodies.getPositions()[i]);
    WaterCell leg = terrain.cornerAtPoint(vel);
    // Release the pooled vector before returning, or the pool leaks one vector per call.
    vecPool.release();
    return leg;
  }

  private void routeToJoint(int i, Bodies allBodies, HexEdge terrainEdge, PointInfo state) {
    EdgeFlow joint = owner.terrain.getJoint(terrainEdge);
    if (joint == null) return;
    boolean hamsterSide = allBodies == playerParts;
    joint.routeHit(hamsterSide, i, state);
  }

  private void updateBodies(Bodies bodies) {
    boolean playerSide = bodies == playerParts;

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
    boolean playerSide = bodies == playerParts;
    WaterCell corner = findCorner(bodies, i, owner.terrain);
    if (corner != null) {
      // A part that leaves without contact pulls the opposite side's cell with force -1, using
      // index 0 as a placeholder.
      pullLeg(corner, !playerSide, -1, 0);
    }
    removePart(bodies, i);
  }

  private void steerEnemy(Bodies bodies, int i, Vector2 vel, WaterCell corner, Vector2 pos) {
    if (bodies != enemyParts) return;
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
    boolean playerSide = bodies == playerParts;
    // The player side checks air and the enemy side checks water; either below 1 sends the
    // search to the previous frame's corner on that terrain.
    boolean pulledTooShort = playerSide ? corner.air < 1 : corner.water < 1;
    WaterCell actual = corner;
    if (pulledTooShort) actual = findCorner(bodies, i, corner.terrain);
    if (actual == null) actual = corner;
    if (actual != null) pullLeg(actual, !playerSide, -1, 0);

    // The opposite side is pulled first with force -1, then this corner with force +1. On the
    // player side the part's angle is read before removePart returns its data to the pool.
    pullLeg(corner, playerSide, 1, i);
    removePart(bodies, i);
  }

  private void pullLeg(WaterCell corner, boolean playerSide, int force, int partIdx) {
    float ang = 0;
    // Only a positive pull from the player side reads the stored angle, because only player parts
    // carry PoisonData.
    if (playerSide && force > 0) ang = getAngle(partIdx);
    corner.addPull(playerSide, force, ang);
  }


  private boolean updatePart(int i, Vector2 pos, Vector2 vel, Bodies bodies) {
    if (!owner.terrain.isWithinBounds(pos)) return false;
    // state is a shared static instance, so locateVertex results from one part are overwritten by
    // the next.
    PointInfo state = emptyState;
    HexVertex vertex = owner.terrain.grid.locate(pos, state);
    WaterCell leg = owner.terrain.getCornerOf(vertex);

    boolean collided = tryAttach(i, pos, vel, bodies, leg);
    if (collided) return true;

    // A part that did not attach is offered to all three edge gaits before being steered.
    routeToJoint(i, bodies, vertex.getEdge(false), state);
    routeToJoint(i, bodies, vertex.getEdge(true), state);
    routeToJoint(i, bodies, vertex.getCenterEdge(), state);

    // An enemy part in open space, where the vertex has no cell, is steered by the airspace instead.
    if (leg != null || bodies == enemyParts) {
      steerEnemy(bodies, i, vel, leg, pos);
      return true;
    }
    return false;
  }

  private boolean tryAttach(int i, Vector2 pos, Vector2 vel, Bodies bodies, WaterCell leg) {
    if (leg == null) return false;

    boolean playerSide = bodies == playerParts;
    boolean below = leg.isBelow(pos);
    // A part on its own side of the cell attaches at once if the cell can support it; otherwise it
    // must get within reach of its lower or upper hex cell.
    if (below == playerSide) {
      boolean canPull = leg.canSupport(playerSide);
      if (canPull) {
        handleGroundContact(bodies, i, leg);
        return true;
      }
      return false;
    }
    boolean removed = isCellReachable(pos, vel, leg, playerSide);
    if (!removed) return false;
    handleGroundContact(bodies, i, leg);
    return true;
  }

  private boolean isCellReachable(Vector2 pos, Vector2 vel, WaterCell leg, boolean player) {
    HexCell cell = player ? leg.vertex.getLowerCell() : leg.vertex.getUpperCell();
    float dist = 0.16000001f;
    // The part must be within 0.16 of the cell's screen position.
    if (dist < pos.dst(cell.getScreenPos())) return false;
    if (player) {
      // On the player side stepping is set even when the attach then fails. The attach waits for
      // powerUp unless the scene is crowded.
      leg.stepping = true;
      if (leg.stepTimer < owner.settings.powerUp && !isCrowded()) return false;
    }
    return leg.canSupport(player);
  }

  private void removePart(Bodies bodies, int i) {
    boolean playerSide = bodies == playerParts;
    if (playerSide) {
      // Player data goes back to the pool here; getAngle must not be called for this index
      // afterwards.
      PoisonData data = (PoisonData) playerParts.getUserData()[i];
      anglePool.free(data);
    }
    Vector2 vel = bodies.getVelocities()[i];
    float velLen = vel.len();
    // The velocity length is read before the body is deactivated and is passed to the removal
    // listener.
    bodies.setActive(i, false);
    owner.listener.onPartImpact(playerSide, velLen);
  }

  public float getAngle(int partIdx) {
    Object data = playerParts.getUserData()[partIdx];
    PoisonData aData = (PoisonData) data;
    return aData.angle;
  }

  /**
   * The counters only ever increase; they are never decremented on removal.
   */
  public int addPart(boolean playerSide, Vector2 trailHead, Vector2 trailMid, float shimmerAngle) {
    if (playerSide) {
      playerCount++;
    } else {
      enemyCount++;
    }

    Bodies bodies = playerSide ? playerParts : enemyParts;
    bulletTrace.position.set(trailHead);
    if (trailMid != null) {
      bulletTrace.velocity.set(trailMid);
    } else {
      // With no mid point the trace end is zero.
      bulletTrace.velocity.set(0f, 0f);
    }
    int idx = bodies.add(bulletTrace);

    if (playerSide) {
      // Each player part receives pooled PoisonData stored at its body index.
      PoisonData sd = (PoisonData) anglePool.obtain();
      playerParts.getUserData()[idx] = sd.setAngle(shimmerAngle);
    }
    return idx;
  }

  public void stepPhysics() {
    playerParts.step(1f/60);
    enemyParts.step(1f/60);
  }

  public boolean isCrowded() {
    // Crowded means the total count is strictly greater than partLimit.
    return owner.settings.partLimit < playerParts.getCount() + enemyParts.getCount();
  }

  public void updateParts() {
    updateBodies(playerParts);
    updateBodies(enemyParts);
    if (isCrowded()) {
      Logger.log("parts full", playerParts.getCount(), enemyParts.getCount());
    }
  }
}
