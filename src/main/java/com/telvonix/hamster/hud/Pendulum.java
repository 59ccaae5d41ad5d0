package com.telvonix.hamster.hud;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.telvonix.hamster.DisplayInfo;
import com.telvonix.hamster.Button;
import com.telvonix.hamster.KeyState;
import com.telvonix.hamster.sound.SoundManager;
import com.telvonix.hamster.gfx.TileSprite;
import com.telvonix.mathutil.MathUtils;

public class Pendulum {

  public final float length;
  public final Array<Button> bodies = new Array<Button>();
  public final ObjectSet leftSide = new ObjectSet();
  public final ObjectSet rightSide = new ObjectSet();
  public final Vector2 upperArm = new Vector2();
  public final Vector2 lowerArm = new Vector2();
  public float swing;
  private final DisplayInfo owner;
  private final float maxSwing;
  private final float gravityOffset;

  public Pendulum(DisplayInfo owner, float maxSwing, float m, float length) {
    this.owner = owner;
    this.maxSwing = maxSwing;
    // This always evaluates to 0, so falling uses half the normal length.
    gravityOffset = 0f * m;
    this.length = length;
  }

  public Button addSegment(DisplayInfo owner, float radius, float disp, TileSprite repr, TileSprite trailRepr, TileSprite armRepr, boolean facingRight, KeyState ks, float upperLen, float offset, SoundManager sm) {
    // Example: with disp 0.5, upperLen 1 and offset 0, armLen is 2; the ends sit at ±armLen.
    float armLen = (0.5f + disp) * upperLen * 2 + offset;
    Button bar = new Button(owner, new Vector2(armLen, 0), new Vector2(-armLen, 0), radius, repr, trailRepr, armRepr, facingRight, ks, sm);
    bodies.add(bar);
    if (repr == null) bar.enabled = false;
    return bar;
  }

  public void attach(Button bar, boolean leftSide) {
    boolean currSide = rightSide.contains(bar);
    // Returns without doing anything when the requested side already matches membership in
    // rightSide.
    if (leftSide == currSide) return;

    // leftSide marks a bar as transitioning; update() removes it once the displacement arrives.
    this.leftSide.add(bar);
    if (leftSide) {
      rightSide.add(bar);
    }  else {
      rightSide.remove(bar);
    }
  }

  public void updateSwing(boolean falling, float angle) {
    float normLen = owner.virtualSize.x;
    boolean angleSide = angle > 0; 
    boolean swingSide = maxSwing > 0;
    boolean frontSide = angleSide == swingSide;
    float maxValue;
    if (falling) {
      maxValue = MathUtils.sign(frontSide) * ((normLen + gravityOffset) / 2);
    } else if (MathUtils.abs(angle) < 90) {
      maxValue = 0;
    } else {
      maxValue = MathUtils.sign(frontSide) * normLen;
      // If the swing has the wrong sign it snaps straight to the target instead of easing across
      // zero.
      if (swing != 0 && (swing > 0) != (maxValue > 0)) {
        swing = maxValue;
      }
    }
    // Moves at most 0.2 per call.
    swing = MathUtils.moveTowards(swing, maxValue, 0.2f);
    upperArm.set(swing, maxSwing);
    MathUtils.rotate(upperArm, angle);
    // The lower arm takes the remainder of normLen opposite the swing, mirrored vertically.
    lowerArm.set(MathUtils.sign(swing > 0) * normLen - swing, -maxSwing);
    MathUtils.rotate(lowerArm, angle);
  }

  public void update(boolean falling, float ang, Vector2 pos, Vector2 baby, boolean needToChangeStuff) {
    updateSwing(falling, ang);
    for (Object body : bodies) {
      Button bar = (Button) body;
      boolean left = leftSide.contains(bar);
      if (left) {
        boolean right = rightSide.contains(bar);
        float normSwing = owner.virtualSize.y / 2;
        float eSwing = 1.5f * bar.radius + normSwing;
        float targetDisp = MathUtils.sign(maxSwing > 0) * eSwing - maxSwing;
        // A bar that is leaving rightSide eases back to zero displacement.
        if (!right) {
          targetDisp = 0;
        }
        bar.startPos.y = MathUtils.moveTowards(bar.startPos.y, targetDisp, 0.2f);
        bar.endPos.y = MathUtils.moveTowards(bar.endPos.y, -targetDisp, 0.2f);
        // The equality is exact, which holds because moveTowards reaches its target.
        if (bar.startPos.y == targetDisp) {
          leftSide.remove(bar);
        }
      }
      bar.setHand(false, upperArm, ang);
      bar.setHand(true, lowerArm, ang);
      bar.update(pos, baby, needToChangeStuff);
    }
  }
}
