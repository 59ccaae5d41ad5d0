/*
 * Wraps a Box2D body and mirrors its state in plain fields so game code can read them without
 * calling Box2D. refresh copies everything. The setters and moveTo write to the body and update
 * only the fields they change, and updateMass recomputes mass after fixture changes. Angles are
 * held in degrees and converted from and to Box2D's radians.
 */
package com.telvonix.phys;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

/**
 * Wraps one Box2D body. position, velocity, offset, angle (degrees), spin, speed and mass are copies
 * of the body's state, refreshed by PhysWorld.step() after each world step and by the setters here.
 */
public class PhysBody {
  public final Body body;
  public final Vector2 position = new Vector2();
  public final Vector2 velocity = new Vector2();
  // offset of the centre of mass from the body origin, in body coordinates
  public final Vector2 offset = new Vector2();
  public float angle;
  /**
   * Angular velocity as Box2D gives it, in radians per second, unlike angle.
   */
  public float spin;
  /**
   * Length of velocity, kept in step by refresh and setVelocity.
   */
  public float speed;
  public float mass;
  // true for a dynamic body, whose velocity turns with it when it is moved
  public boolean dynamic;
  public Object userData;

  public PhysBody(Body body) {
    this.body = body;
    // Fields are filled at once, so a new wrapper does not wait for the first step to hold the
    // body's state.
    refresh();
  }

  public void refresh() {
    position.set(body.getPosition());
    velocity.set(body.getLinearVelocity());
    offset.set(body.getLocalCenter());
    angle = body.getAngle() * MathUtils.radiansToDegrees;
    spin = body.getAngularVelocity();
    speed = velocity.len();
    mass = body.getMass();
    dynamic = body.getType() == BodyDef.BodyType.DynamicBody;
  }

  /** Recomputes the mass after a fixture was added, removed or changed. */
  public void updateMass() {
    body.resetMassData();
    mass = body.getMass();
    offset.set(body.getLocalCenter());
  }

  /** Velocity of the body's material at the world point p; the result is reused by the next call. */
  public Vector2 velocityAt(Vector2 p) {
    return body.getLinearVelocityFromWorldPoint(p);
  }

  public void setVelocity(Vector2 v) {
    body.setLinearVelocity(v);
    velocity.set(v);
    // speed is recomputed here because refresh would only catch up after the next step.
    speed = velocity.len();
  }

  public void setSpin(float spin) {
    body.setAngularVelocity(spin);
    this.spin = spin;
  }

  public void setGravityScale(float scale) {
    body.setGravityScale(scale);
  }

  public void applyForce(Vector2 force, Vector2 point, boolean wake) {
    body.applyForce(force, point, wake);
  }

  public void applyImpulse(Vector2 impulse) {
    // The impulse acts at the centre of mass, so it changes only the linear velocity, and it wakes
    // the body.
    body.applyLinearImpulse(impulse, body.getWorldCenter(), true);
  }

  public void applyImpulse(Vector2 impulse, Vector2 point) {
    body.applyLinearImpulse(impulse, point, true);
  }

  /** Puts the body at pos turned to angle (degrees). */
  public void moveTo(Vector2 pos, float angle) {
    body.setTransform(pos, angle * MathUtils.degreesToRadians);
    position.set(pos);
    // Only position and angle are copied; velocity, spin and speed keep their earlier values.
    this.angle = angle;
  }
}
