/*
 * Collects screen and input state for the game. The constructor fixes the screen size in virtual
 * units and creates two pointer trackers and a key table. update() must run once per frame to
 * refresh the tilt, both pointers and all keys. The same pixelsPerUnit scale goes to both
 * pointers, so their deltas come out in virtual units.
 */
package com.telvonix.hamster;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;

public class DisplayInfo {
  public final boolean isAndroid;
  public final Vector2 virtualSize;
  public final float aspectRatio;
  public final float pixelsPerUnit;
  /**
   * Starts at (0, 1) until the first update() overwrites it with accelerometer readings.
   */
  public final Vector2 tilt = new Vector2(0, 1);
  public float tiltZ;
  public final PointerState leftTouch;
  public final PointerState rightTouch;
  public final KeyStates keys;
  public final boolean hasAccelerometer;

  public DisplayInfo(float pixelsPerUnit) {
    isAndroid = Gdx.app.getType() == Application.ApplicationType.Android;
    Vector2 size = new Vector2(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    aspectRatio = size.x / size.y;
    // A value of 0 takes the density from Gdx.graphics.getDensity().
    if (pixelsPerUnit == 0) pixelsPerUnit = Gdx.graphics.getDensity();
    this.pixelsPerUnit = pixelsPerUnit;
    // Example: a 1280x720 screen at 2 pixels per unit gives a virtual size of 640x360.
    virtualSize = new Vector2(size).scl(1 / pixelsPerUnit);

    hasAccelerometer = Gdx.input.isPeripheralAvailable(Input.Peripheral.Accelerometer);
    // Catching the back key stops the platform's default back action, so KeyState can count it as
    // escape.
    Gdx.input.setCatchBackKey(true);

    leftTouch = new PointerState(0, 1/pixelsPerUnit);
    rightTouch = new PointerState(1, 1/pixelsPerUnit);
    keys = new KeyStates();
  }

  public void update() {
    tilt.x = Gdx.input.getAccelerometerX();
    tilt.y = Gdx.input.getAccelerometerY();
    tiltZ = Gdx.input.getAccelerometerZ();
    leftTouch.update();
    rightTouch.update();
    keys.updateAll();
  }

}
