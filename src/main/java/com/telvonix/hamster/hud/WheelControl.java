/*
 * Runs the on-screen steering wheel that players with the wheel option use: a touch or the Z/Y
 * keys move it and accumulate a spin angle in wheelSpin. The constructor places it once from the
 * virtual size and the menu button size. Each update clears the hover pointer, finds a pointer on
 * the wheel band, shifts the wheel by that pointer's movement and adds spin in proportion to the
 * deflection. With no pointer, it eases the wheel back to centre. draw shows it only on dangerous
 * levels, adding a blended second pass while it is held.
 */
package com.telvonix.hamster.hud;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.DisplayInfo;
import com.telvonix.hamster.Button;
import com.telvonix.hamster.PointerState;
import com.telvonix.hamster.fluid.level.LevelConfigBuilder;
import com.telvonix.hamster.gfx.TileSprite;
import com.telvonix.hamster.state.PlayerState;
import com.telvonix.mathutil.MathUtils;

public class WheelControl {
    /**
     * Cleared at the start of every update and stays null when the wheel is disabled or touches
     * are off.
     */
    public PointerState hoverTarget;
    /**
     * Normalised with normalizeAngle after each change in findTarget.
     */
    public float wheelSpin;
    public final TileSprite wheelSprite;
    public final Vector2 wheelPos;
    public final HudScene scene;

    /**
     * For example, take a virtual size of 1×2 and a menu radius of 0.08. tvButtonBottom is -1 +
     * 0.16 + 0.42 = -0.42 and screenBottom is -0.5, so wheelBottom is -0.46 and the wheel centre
     * is at y = -0.66.
     */
    public WheelControl(HudScene hudScene) {
        scene = hudScene;
        Vector2 virtualSize = scene.game.app.displayInfo.virtualSize;
        float w = virtualSize.x;
        float h = virtualSize.y;
        float buttonDiameter = 2 * scene.menuButton.radius;
        float tvButtonBottom = -h / 2 + buttonDiameter + 0.02f + 0.4f;
        float screenBottom = -w / 2;
        // halfway between the menu button area and the screen bottom, when there is room for that
        float wheelBottom = tvButtonBottom;
        if (screenBottom < tvButtonBottom) wheelBottom = tvButtonBottom * 0.5f + screenBottom * 0.5f;

        wheelSprite = scene.game.app.imageLoader.getSprite("ui/scene/bWheel");

        wheelPos = new Vector2(0, wheelBottom - HudScene.WHEEL_RADIUS);
    }

    /**
     * Untouched, x steps toward 0 by about 0.0267 per frame, so full deflection of 0.2 returns to
     * centre in 8 frames.
     */
    public void update(Vector2 leftPressPos, Vector2 leftTouchPos, Vector2 rightTouchPos, boolean touchesOn) {
        hoverTarget = null;
        findTarget(leftPressPos, leftTouchPos, rightTouchPos, touchesOn);
        if (hoverTarget == null) {
            wheelPos.x = MathUtils.moveTowards(wheelPos.x, 0, HudScene.WHEEL_SPEED);
        }
    }

    /**
     * When not on the main batch, the first pass is tinted blue and the colour is then restored to
     * white.
     */
    public void draw(boolean mainBatch) {
        PlayerState playerState = scene.game.app.playerState;
        if (!playerState.wheelEnabled) return;
        if (!LevelConfigBuilder.isDangerous(scene.game.level, scene.game.round.time)) return;
        if (!mainBatch) scene.setColor(Button.BLUE_TINT);
        scene.drawSprite(wheelSprite, wheelPos, HudScene.WHEEL_SCALE, 0);

        if (!mainBatch) scene.useWhite();

        if (hoverTarget != null) {
            scene.setBlending(true);
            scene.drawSprite(wheelSprite, wheelPos, HudScene.WHEEL_SCALE, 0);
            scene.setBlending(false);
        }
    }

    /**
     * Z gives +1 and Y gives -1, so holding both cancels out. The left touch wins over the right.
     * Spin added is x/0.2×0.5, so half deflection (0.1) adds 0.25 per frame.
     */
    public void findTarget(Vector2 leftPressPos, Vector2 leftTouchPos, Vector2 rightTouchPos, boolean touchesOn) {
        DisplayInfo di = scene.game.app.displayInfo;
        PlayerState playerState = scene.game.app.playerState;
        if (!playerState.wheelEnabled) return;
        if (!touchesOn) return;
        int spinDir = 0;
        if (di.keys.keyZ.down) spinDir = 1;
        if (di.keys.keyY.down) spinDir--;
        if (spinDir != 0) {
            wheelSpin += spinDir * HudScene.WHEEL_SPIN_SPEED;
            wheelSpin = MathUtils.normalizeAngle(wheelSpin);
        }
        hoverTarget = checkTarget(di.leftTouch, leftTouchPos);
        if (hoverTarget == null) hoverTarget = checkTarget(di.rightTouch, rightTouchPos);
        if (hoverTarget != null) {
            wheelPos.x += hoverTarget.delta.x;
            wheelPos.x = MathUtils.clamp(wheelPos.x, -HudScene.WHEEL_RADIUS, HudScene.WHEEL_RADIUS);
            wheelSpin += wheelPos.x / HudScene.WHEEL_RADIUS * HudScene.WHEEL_SPIN_SPEED;
            wheelSpin = MathUtils.normalizeAngle(wheelSpin);
        }

    }

    /**
     * The x test is against 0, not wheelPos.x, so the touch area stays fixed while the wheel
     * slides.
     */
    private PointerState checkTarget(PointerState pointer, Vector2 touchPos) {
        if (!pointer.isDown) return null;
        if (HudScene.WHEEL_RADIUS < MathUtils.abs(touchPos.y - wheelPos.y)) return null;
        if (HudScene.WHEEL_WIDTH < MathUtils.abs(touchPos.x)) return null;
        return pointer;
    }

    public void reset() {
        wheelPos.x = 0;
        wheelSpin = 0;
    }

    /**
     * Unlike the spin changes in findTarget, this stores the value without normalising it.
     */
    public void setSpin(float spin) {
        wheelSpin = spin;
    }
}
