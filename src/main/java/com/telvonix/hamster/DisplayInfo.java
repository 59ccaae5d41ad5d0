package com.telvonix.hamster;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;

/**
 * Screen size, input and tilt state, in world units where one unit is pixelsPerUnit pixels.
 */
public class DisplayInfo {
  public final boolean isAndroid;
  public final Vector2 virtualSize;
  public final float aspectRatio;
  public final float pixelsPerUnit;
  public final Vector2 tilt = new Vector2(0, 1);
  public float tiltZ;
  public final PointerState leftTouch;
  public final PointerState rightTouch;
  public final KeyStates keys;
  public final boolean hasAccelerometer;

  public DisplayInfo(float pixelsPerUnit) {
    isAndroid = Gdx.a.c() == Application.ApplicationType.Android;
    Vector2 size = new Vector2(Gdx.b.a(), Gdx.b.b());
    aspectRatio = size.d * 1f / size.e;
    // A value of 0 takes the density from Gdx.b.e().
    if (pixelsPerUnit == 0) pixelsPerUnit = Gdx.b.e();
    this.pixelsPerUnit = pixelsPerUnit;
    virtualSize = new Vector2(size).a(1 / pixelsPerUnit);

    hasAccelerometer = Gdx.d.a(Input.Peripheral.Accelerometer);
    Gdx.d.a(true);

    // Pointer 0 and 1 deltas are scaled to world units.
    leftTouch = new PointerState(0, 1/pixelsPerUnit);
    rightTouch = new PointerState(1, 1/pixelsPerUnit);
    keys = new KeyStates();
  }

  /**
   * This must run once per frame before the input states are read, since the just-pressed checks
   * compare against the previous call.
   */
  public void update() {
    tilt.d = Gdx.d.a();
    tilt.e = Gdx.d.b();
    tiltZ = Gdx.d.c();
    leftTouch.update();
    rightTouch.update();
    keys.updateAll();
  }

}
