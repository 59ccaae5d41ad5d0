/*
 * The constructor builds a plate at Y_OFFSET from the owner edge's screen point, turned with the
 * edge. It ties the plate to the terrain body with a motorised prismatic joint that lets the plate
 * slide between two limits. update keeps the last state in wasPressed and sets pressed from the
 * plate's distance to the edge point, so a reader comparing the two sees the frame where the state
 * flips.
 */
package com.telvonix.hamster.leg.effect;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJoint;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.telvonix.hamster.physics.PhysicsWorld;
import com.telvonix.hamster.gait.TerrainMesh;
import com.telvonix.hamster.hex.HexEdge;
import com.telvonix.mathutil.MathUtils;
import com.telvonix.phys.PhysBody;

/**
 * A body on a prismatic joint under the owner edge; pressed is recomputed from how far the body
 * sits from the edge.
 */
public class DoorButton implements Effect {
  public final HexEdge owner;
  public final boolean mirrored;
  public final PhysBody body;
  public final PrismaticJoint joint;
  public boolean wasPressed;
  public boolean pressed;
  /**
   * Distance, along the turned y axis, from the edge point to the joint anchor and the body
   * origin.
   */
  private static final float Y_OFFSET = 0.1525f;
  private static final float SIDE_OFFSET = 0.07f;

  public DoorButton(HexEdge owner, boolean mirrored) {
    this.owner = owner;
    this.mirrored = mirrored;

    TerrainMesh mesh = owner.cell.grid.terrain;
    PhysicsWorld level = mesh.level;
    World world = level.world;


    Vector2 parentGlobalAnchor = new Vector2(0, Y_OFFSET);
    // The unmirrored button faces the opposite way, turned 180 degrees from the edge angle.
    float parentSide = owner.getAngle() + (mirrored ? 0 : -180);
    MathUtils.rotate(parentGlobalAnchor, parentSide);
    parentGlobalAnchor.add(owner.getScreenPoints());

    PolygonShape shape = new PolygonShape();
    // A trapezoid 0.98 wide at the bottom and 0.7 at the top, 0.14 thick, centred on the body
    // origin.
    shape.set(new float[]{-0.49f, -0.07f, -0.35000002f, 0.07f, 0.35000002f, 0.07f, 0.49f, -0.07f});

    body = level.createBodyWithFixture(true, parentGlobalAnchor, parentSide, this,
      shape, false, 810.00006f, -mesh.zoneIndex, 1, 3);

    Vector2 hAxis = new Vector2(0, 1);
    MathUtils.rotate(hAxis, parentSide, true);


    PrismaticJointDef jd2 = new PrismaticJointDef();
    jd2.enableMotor = true;
    jd2.motorSpeed = 1f;
    jd2.upperTranslation = 0;
    // The body can travel 0.14 down from its anchor and not above it; the motor pushes it toward
    // the upper limit.
    jd2.lowerTranslation = -0.14f;
    jd2.enableLimit = true;
    // The extra 27 mass units let the motor hold a load beyond the button's own weight.
    jd2.maxMotorForce = (body.mass + 27f) * 9.8f;
    // The anchor is the body's own start point, so translation 0, the upper limit, is the position
    // where the plate is created.
    jd2.initialize(mesh.body.body, body.body, parentGlobalAnchor, hAxis);
    joint = (PrismaticJoint) world.createJoint(jd2);
  }

  @Override
  public void update() {
    // The previous value is saved first so Door can detect the frame where contact
    // changes.
    wasPressed = pressed;
    // SIDE_OFFSET cancels out on both sides, so this means the body lies within 0.1 of the edge's
    // screen point.
    pressed = getAnchor().dst(owner.getScreenPoints()) + SIDE_OFFSET - 0.1f < SIDE_OFFSET;

  }

  public Vector2 getAnchor() {
    return body.position;
  }

  /**
   * World y of the body origin, not its travel along the slide axis.
   */
  public float getHeight() {
    return body.position.y;
  }

  @Override
  public boolean isFinished() {
    return false;
  }

  @Override
  public HexEdge getOwner() {
    return owner;
  }

  @Override
  public boolean isActive() {
    // Reports mirrored, the side chosen at construction.
    return mirrored;
  }
}
