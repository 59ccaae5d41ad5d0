/*
 * Combines a cell's two surface ends into one line. update advances both ends, then stores the
 * slope through their target points and their mean height; heightAt uses the slope to give the
 * line's height at any x.
 */
package com.telvonix.hamster.gait;

import com.badlogic.gdx.math.Vector2;

/**
 * Front and rear surface ends, plus the line through their target points.
 */
public class WaterSurface {
  public final SurfaceEnd front, rear;
  public float midHeight;
  private float slope;

  public WaterSurface(WaterCell owner) {
    // The front end gets the flag false, so its SurfaceEnd accepts only edges left of the vertex;
    // the rear end gets true and accepts only edges to the right.
    this.front = new SurfaceEnd(owner, false);
    this.rear = new SurfaceEnd(owner, true);
  }

  public float heightAt(Vector2 position) {
    Vector2 targetOrigin = this.front.getPoint();
    // Measured along the line through the front target using the slope from the last update;
    // before the first update the slope is 0.
    return targetOrigin.y + (position.x - targetOrigin.x) * this.slope;
  }

  public SurfaceEnd getEnd(boolean front) {
    if (front) return this.front;
    return this.rear;
  }

  public void update() {
    this.front.update();
    this.rear.update();
    Vector2 start = this.front.getPoint();
    Vector2 end = this.rear.getPoint();
    float dx = end.x - start.x;
    // A zero horizontal gap gives a flat slope instead of a division by zero.
    this.slope = dx == 0 ? 0 : (end.y - start.y) / dx;
    this.midHeight = start.y / 2f + end.y / 2f;
  }
}
