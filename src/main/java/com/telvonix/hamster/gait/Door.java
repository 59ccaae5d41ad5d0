/*
 * Builds and runs a sliding door across one hex edge. The constructor adds two fixed fixtures near
 * each cell centre to the terrain body and creates two panels. Each panel is tied to the terrain
 * by a motorised prismatic joint, the two joints sliding in opposite directions. update, called
 * every step, measures the panel gap, follows an attached DoorButton, drains the toggle cooldown
 * and switches the panel bodies on or off. detach removes everything the constructor created.
 */
package com.telvonix.hamster.gait;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJoint;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.telvonix.hamster.physics.PhysicsWorld;
import com.telvonix.hamster.leg.effect.DoorButton;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.hamster.hex.HexGrid;
import com.telvonix.mathutil.MathUtils;
import com.telvonix.phys.PhysBody;

/**
 * Two panels on opposing prismatic joints, plus two fixed fixtures on the terrain body; toggle()
 * switches the motors between pushing out and pulling in.
 */
public class Door implements WallKind {
  public final Vector2 frontPos = new Vector2();
  public final Vector2 backPos = new Vector2();
  public final Wall wall;
  public final Fixture frontFixture;
  public final Fixture backFixture;
  public final PhysBody frontPanel;
  public final PhysBody backPanel;
  public final PrismaticJoint backJoint;
  public final PrismaticJoint frontJoint;
  /**
   * Gap between the panels minus their reaches, set by update; it can be zero or negative when the
   * panels overlap.
   */
  private float length;
  /**
   * Whether the panel bodies are active; it starts false, so the first update that wants them
   * active switches them on.
   */
  private boolean extended;
  /**
   * Optional; while it is null, update never changes the closed state from button input.
   */
  public DoorButton button;
  private boolean closed;
  /**
   * Seconds left before toggle is accepted again; update subtracts 1/60 per call, so it can end
   * slightly below zero.
   */
  private float cooldown;


  public Door(Wall wall, float density) {
    this.wall = wall;
    HexEdge body = wall.edge;
    TerrainMesh config = wall.terrain;
    HexGrid grid = config.grid;
    PhysicsWorld level = config.level;
    World world = level.world;
    PhysBody projection = config.body;
    Vector2 bodyA = new Vector2(body.cell.center);
    Vector2 bodyB = new Vector2(body.getNeighbor().center);
    Vector2 globalAnchor = new Vector2();
    float bodyAngle = body.side;

    // Used both as the lerp fraction for the fixed fixtures and, with panelHalfLen, for where the
    // panels start along the edge.
    float scale = 0.22999999f;
    float width = 0.1f;

    // segmentHalfLen is 0.115, so each fixed fixture is centred 11.5% of the way from a cell
    // centre toward the other, with a half-length of 0.115 * 2.3 = 0.2645.
    float segmentHalfLen = scale / 2;

    globalAnchor.set(bodyA).lerp(bodyB, segmentHalfLen);

    PolygonShape shape1 = new PolygonShape();
    // setAsBox takes half extents, and its centre and angle are read in the local frame of the
    // terrain body the fixture is attached to.
    shape1.setAsBox(segmentHalfLen * 2.3f, width, globalAnchor, MathUtils.toRadians(bodyAngle));

    frontFixture = level.addFixture(projection, shape1, false, density, -config.zoneIndex, 1, 3);
    // Box2D copies the shape into the fixture, so the shape can be disposed right after
    // addFixture.
    shape1.dispose();

    globalAnchor.set(bodyB).lerp(bodyA, segmentHalfLen);

    PolygonShape shape2 = new PolygonShape();
    shape2.setAsBox(segmentHalfLen * 2.3f, width, globalAnchor, MathUtils.toRadians(bodyAngle));

    backFixture = level.addFixture(projection, shape2, false, density, -config.zoneIndex, 1, 3);
    shape2.dispose();


    float bodyRot = grid.angle;


    // The cell centres are rotated into grid space before the panels are placed, so the panels use
    // rotated positions while the fixtures above use unrotated ones.
    MathUtils.rotatedBy(bodyA, bodyRot, grid.origin);
    MathUtils.rotatedBy(bodyB, bodyRot, grid.origin);

    float panelAngle = bodyAngle + bodyRot;

    PolygonShape panelShape = new PolygonShape();
    float panelHalfLen = 0.135f;
    // The panel half-length is 2.3 * 0.135 = 0.3105, the same reach update subtracts from each
    // side of the gap.
    panelShape.setAsBox(2.3f * panelHalfLen, width);

    // Each panel is centred 0.23 + 0.135 = 0.365 of the way from its own rotated cell centre
    // toward the other.
    globalAnchor.set(bodyA).lerp(bodyB, scale + panelHalfLen);
    frontPanel = level.createBodyWithFixture(true, globalAnchor, panelAngle, this, panelShape, false, density, -config.zoneIndex,
      1, 3);
    globalAnchor.set(bodyB).lerp(bodyA, scale + panelHalfLen);
    backPanel = level.createBodyWithFixture(true, globalAnchor, panelAngle, this, panelShape, false, density, -config.zoneIndex,
      1, 3);
    panelShape.dispose();

    // Both joints share this anchor, the midpoint of the rotated cell centres; anchor aliases
    // globalAnchor.
    Vector2 anchor = globalAnchor.set(bodyA).lerp(bodyB, 0.5f);
    Vector2 axis = new Vector2(1f, 0f);
    MathUtils.rotate(axis, panelAngle, true);

    PrismaticJointDef jd = new PrismaticJointDef();
    jd.enableMotor = true;
    // Combined with the default upper limit of 0, each panel can slide back at most 0.621 from
    // where it was created, twice its half-length.
    jd.lowerTranslation = -0.621f;
    jd.enableLimit = true;
    // Motor force scales with the panel's own mass, so heavier panels get proportionally more push.
    jd.maxMotorForce = frontPanel.mass * 29.8f;


    // initialize converts the world anchor and axis into body-local values, so the same definition
    // can be initialised again for the back joint.
    jd.initialize(projection.body, frontPanel.body, anchor, axis);
    frontJoint = (PrismaticJoint) world.createJoint(jd);

    // the back panel slides along the opposite direction
    jd.initialize(projection.body, backPanel.body, anchor,
      axis.scl(-1f));
    backJoint = (PrismaticJoint) world.createJoint(jd);

    // closed starts false, so this call does change state and starts both motors at +1.5 without
    // notifying the listener.
    setClosed(true, false);
  }

  /**
   * Inactive bodies take no part in the Box2D simulation, so while extended is false the panels
   * neither collide nor move.
   */
  private void setExtended(boolean extended) {
    if (this.extended == extended) return;
    // Only runs on a real change of state; both motors are stopped when the door goes from extended
    // to not extended.
    frontPanel.body.setActive(extended);
    backPanel.body.setActive(extended);
    if (this.extended && !extended) {
      frontJoint.setMotorSpeed(0f);
      backJoint.setMotorSpeed(0f);
    }
    this.extended = extended;
  }

  private void setClosed(boolean closed, boolean notifyListener) {
    // Repeating the current state is silent: the motors keep their speed and the listener is not
    // called.
    if (this.closed == closed) return;
    // the motor pushes the panels out or pulls them in depending on the new state
    float speed = 1.5f * MathUtils.sign(closed);
    frontJoint.setMotorSpeed(speed);
    backJoint.setMotorSpeed(speed);
    this.closed = closed;
    if (notifyListener) {
      wall.terrain.level.listener.onDoorToggled(this.closed);
    }
  }


  public void toggle() {
    // The 0.5 cooldown drains by one 60 Hz step per update, so toggles are accepted at most about
    // every 30 updates.
    if (cooldown > 0) return;
    setClosed(!closed, true);
    cooldown = 0.5f;
  }


  @Override
  public void update() {
    Vector2 posA = frontPanel.position;
    Vector2 posB = backPanel.position;
    float dist = posA.dst(posB);
    // Length is the gap between panels after removing each panel's reach of 0.3105 and a 0.01 margin.
    // For example, a distance of 1.0 gives 1.0 - 0.621 - 0.01 = 0.369.
    length = dist - 2f * 0.3105f - 0.01f;
    // When length is not positive, frontPos and backPos keep their last values.
    if (length > 0) {
      // ratio places frontPos 0.3105 from the front panel centre toward the back panel, and
      // backPos the same distance from the back; for example, dist 1.0 gives a ratio of 0.3105.
      float ratio = (0.3105f / dist);
      frontPos.set(posA).lerp(posB, ratio);
      backPos.set(posB).lerp(posA, ratio);
    }
    if (button != null && button.pressed != button.wasPressed) {
      // The new closed state follows the button's previous contact value, which at a change is the
      // opposite of the new one: the door is closed while the button is up, as it starts, and the
      // listener is notified.
      setClosed(button.wasPressed, true);
    }
    if (cooldown > 0) {
      cooldown -= 1f / 60f;
    }
    // A door that is not closed stays extended only while it is not stretched past 1.22958.
    boolean stretched = 1.22958f < length;
    // Example: an open door with length 1.3 is stretched, so its panels are deactivated, while a
    // closed door always keeps them active.
    setExtended(closed || !stretched);
  }

  @Override
  public float getLength() {
    return length;
  }

  /**
   * Returns the internal vector itself, which later updates overwrite in place.
   */
  @Override
  public Vector2 getPosA() {
    return frontPos;
  }

  @Override
  public Vector2 getPosB() {
    return backPos;
  }

  @Override
  public boolean isBreakable() {
    // Always false, whatever the closed field holds.
    return false;
  }

  @Override
  public void detach() {
    // Joints are destroyed before the bodies they connect.
    PhysicsWorld level = wall.terrain.level;
    level.world.destroyJoint(frontJoint);
    level.world.destroyJoint(backJoint);
    level.destroyBody(frontPanel);
    level.destroyBody(backPanel);
    // The fixed fixtures sit on the shared terrain body, so they are removed one by one rather
    // than by destroying a body.
    level.destroyFixture(wall.terrain.body, frontFixture);
    level.destroyFixture(wall.terrain.body, backFixture);
  }
}
