package com.telvonix.hamster.physics;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.mathutil.CameraUtils;
import com.telvonix.mathutil.MathUtils;

public class Glow {
  public final PhysicsWorld owner;
  public final Vector2 position = new Vector2();
  public final Vector2 offset = new Vector2();
  public float intensity;

  public final OrthographicCamera mesh;
  private static final Vector2 tmpVector = new Vector2();
  public final float baseSize;
  public final float maxSize;

  public Glow(PhysicsWorld owner, float partR, float aspect) {
    this.owner = owner;
    // The view is the part diameter plus a 0.2 margin on each side, stretched along the longer
    // axis by the aspect ratio.
    baseSize = (0.2f + partR) * 2;
    float width = baseSize;
    float height = baseSize;
    if (aspect > 1) {
      width *= aspect;
    } else {
      height /= aspect;
    }
    // maxSize is the larger of the two sides.
    maxSize = width > height ? width : height;
    mesh = new OrthographicCamera(width, height);

    fade();
  }

  public void fade() {
    // Below 0.03 the intensity snaps to zero so the decay ends instead of shrinking forever.
    if (intensity < 0.03f) {
      intensity = 0;
    } else {
      intensity *= 0.95f;
    }
    render();
  }

  public void onDamage(float damage) {
  }

  public void addIfActive(float force, boolean isActive) {
    if (!isActive) return;
    intensity += 0.02f * force;
  }

  public void render() {
    position.set(owner.terrain.projection.position);
    offset.set(intensity, 0);
    // Offsets the camera by the intensity in a random direction each render, which gives a shake.
    MathUtils.rotate(offset, com.badlogic.gdx.math.MathUtils.random(360));
    position.add(offset);
    mesh.position.set(position, 0);
    CameraUtils.setRotation(mesh, getYOffset());
    mesh.update();
  }

  public float getYOffset() {
    if (owner.level.cameraFollow) {
      return owner.terrain.projection.angle + owner.level.cameraOffset;
    }
    return 0;
  }

  public void boost() {
    intensity += 0.3f;
  }
}
