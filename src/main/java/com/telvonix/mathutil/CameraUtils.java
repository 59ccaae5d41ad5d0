/*
 * Static helpers that work directly on a libGDX OrthographicCamera. screenToWorld uses one shared
 * scratch vector, so calls from several threads at once would overwrite each other.
 */
package com.telvonix.mathutil;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

/**
 * Camera helpers for the 2D views: a rotation about the view axis set as an absolute angle, and
 * conversion of a touch position in screen pixels into the camera's world units.
 */
public class CameraUtils {
  private static final Vector3 tmp = new Vector3();

  /**
   * Turns the camera so that its up vector is the y axis rotated by angle degrees
   * counterclockwise; the angle replaces any earlier rotation. Takes effect on camera.update().
   */
  public static void setRotation(OrthographicCamera camera, float angle) {
    // Resetting the direction to -z before setting up keeps the camera looking straight into the
    // plane, whatever direction was set before.
    camera.direction.set(0, 0, -1);
    camera.up.set(-MathUtils.sin(angle), MathUtils.cos(angle), 0);
  }

  /**
   * Writes into target the world point under the screen position (pixels, y down) as seen through
   * the camera's last update; screen may be target.
   */
  public static Vector2 screenToWorld(OrthographicCamera camera, Vector2 screen, Vector2 target) {
    camera.unproject(tmp.set(screen.x, screen.y, 0));
    return target.set(tmp.x, tmp.y);
  }
}
