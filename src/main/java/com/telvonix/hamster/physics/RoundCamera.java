/*
 * Frames the round with an orthographic camera centred on the terrain body. The view size is fixed
 * at construction from partR and the aspect ratio. Each update puts the camera on the terrain body
 * plus a shake offset in a random direction and turns it by getAngle. shake grows through boost
 * and addIfActive and decays in fade, which then calls update.
 */
package com.telvonix.hamster.physics;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.mathutil.CameraUtils;
import com.telvonix.mathutil.MathUtils;

public class RoundCamera {
  public final PhysicsWorld owner;
  public final Vector2 position = new Vector2();
  public final Vector2 offset = new Vector2();
  /**
   * Radius of the random offset added to the camera position each update; 0 means a steady view.
   */
  public float shake;

  public final OrthographicCamera camera;
  private static final Vector2 tmpVector = new Vector2();
  public final float baseSize;
  public final float maxSize;

  public RoundCamera(PhysicsWorld owner, float partR, float aspect) {
    this.owner = owner;
    // The view is the part diameter plus a 0.2 margin on each side, stretched along the longer
    // axis by the aspect ratio.
    baseSize = (0.2f + partR) * 2;
    // Example: partR 1 and aspect 1.5 give baseSize 2.4, width 3.6 and height 2.4; aspect 0.5
    // would give width 2.4 and height 4.8 instead.
    float width = baseSize;
    float height = baseSize;
    if (aspect > 1) {
      width *= aspect;
    } else {
      height /= aspect;
    }
    // maxSize is the larger of the two sides.
    maxSize = width > height ? width : height;
    camera = new OrthographicCamera(width, height);

    fade();
  }

  public void fade() {
    // Below 0.03 the shake snaps to zero so the decay ends instead of shrinking forever.
    if (shake < 0.03f) {
      shake = 0;
    } else {
      shake *= 0.95f;
    }
    update();
  }

  public void onWorldTurned(float angle) {
  }

  public void addIfActive(float force, boolean isActive) {
    if (!isActive) return;
    shake += 0.02f * force;
  }

  public void update() {
    position.set(owner.terrain.body.position);
    offset.set(shake, 0);
    // Offsets the camera by the shake amount in a random direction each update, which gives a shake.
    MathUtils.rotate(offset, com.badlogic.gdx.math.MathUtils.random(360));
    position.add(offset);
    camera.position.set(position, 0);
    CameraUtils.setRotation(camera, getAngle());
    camera.update();
  }

  /**
   * With camera follow on, the view turns with the terrain body plus a configured offset;
   * otherwise it stays level at 0.
   */
  public float getAngle() {
    if (owner.settings.cameraFollow) {
      return owner.terrain.body.angle + owner.settings.cameraOffset;
    }
    return 0;
  }

  public void boost() {
    shake += 0.3f;
  }
}
