/*
 * Fills the physics round's PlayerSettings from player upgrades and from per-frame input.
 * buildState makes a fresh settings object for each new PhysicsWorld. tick runs right after that
 * world exists. refresh runs every frame before round.step and writes straight into
 * session.round.settings. refresh settles the world angle first, then picks a touch that is not
 * over the HUD, converts it to world points for AimAssist to read, and finally chooses a velocity
 * and an item from the HUD buttons.
 */
package com.telvonix.hamster.control;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.DisplayInfo;
import com.telvonix.hamster.PointerState;
import com.telvonix.hamster.physics.ActionType;
import com.telvonix.hamster.physics.PlayerSettings;
import com.telvonix.hamster.fluid.level.LevelConfigBuilder;
import com.telvonix.hamster.hex.HexVertex;
import com.telvonix.hamster.state.PlayerState;
import com.telvonix.mathutil.CameraUtils;
import com.telvonix.mathutil.MathUtils;

public class FrameBuilder {
  /**
   * Overwrites oVec with vec turned by the camera angle; vec is not passed on, so touch.delta
   * keeps its value.
   */
  private void alignToCamera(Vector2 vec, Vector2 oVec) {
    oVec.set(vec);
    // Screen directions turn with the camera into world directions.
    MathUtils.rotate(oVec, session.round.camera.getAngle());
  }

  public final AimAssist aim;

  public final GameSession session;

  public FrameBuilder(GameSession session) {
    this.session = session;
    aim = new AimAssist(this);
  }

  public PlayerSettings buildState() {
    PlayerSettings result = new PlayerSettings();
    PlayerState ps = session.app.playerState;
    result.maxEnergy = ps.lungTiers.value;
    result.maxHealth = ps.pillTiers.value;
    result.corkStrength = ps.corkTiers.value;
    result.bombArmed = ps.hasBombThree();
    // Reach grows by one HexVertex.HEIGHT per tele tier plus a 0.1 margin, so 2 tiers give 2 *
    // HEIGHT + 0.1.
    result.teleRange = ps.teleTiers.value * HexVertex.HEIGHT + 0.1f;
    result.wallJumpEnabled = LevelConfigBuilder.isLightCell(session.level);
    return result;
  }

  /**
   * Stores the camera's turn relative to the terrain body; a level that is not dangerous at the
   * current round time gets no offset.
   */
  public void updateMotion(boolean softCam) {
    if (!LevelConfigBuilder.isDangerous(session.level, session.round.time)) {
      session.round.settings.cameraOffset = 0;
      return;
    }
    float camAngle = session.rotation.angle;
    // The grid is 30 degrees and every angle lies within 15 of a multiple, which is inside the 0.7
    // * 30 window, so the angle is eased towards that multiple, e.g. 47 towards 60.
    if (softCam) camAngle = session.rotation.snapAngle(camAngle, 30, 360);
    session.round.settings.cameraOffset = camAngle - session.round.terrain.body.angle;
  }

  /**
   * Called by GameSession.startRound once the new PhysicsWorld is assigned, since both steps read
   * session.round.
   */
  public void tick() {
    aim.collectHits();
    updateMotion(true);
  }

  public void refresh() {
    DisplayInfo di = session.app.displayInfo;
    PlayerSettings level = session.round.settings;
    PlayerState playerState = session.app.playerState;

    boolean dangerous = LevelConfigBuilder.isDangerous(session.level, session.round.time);
    level.cameraFollow = !playerState.wheelEnabled && dangerous;

    if (dangerous) {
      if (playerState.wheelEnabled) {
        level.worldAngle = session.hudScene.wheel.wheelSpin;
      } else {
        // The angle as seen through the camera offset is eased on a 1-degree grid with step 0.5,
        // then the offset is taken off again so worldAngle stays in world terms.
        float camAngle = level.worldAngle + level.cameraOffset;
        level.worldAngle = session.rotation.snapAngle(camAngle, 1, 0.5f) - level.cameraOffset;
      }
    } else {
      level.worldAngle = 0;
    }

    // The left touch wins; a touch over the HUD is ignored, and if both are covered there is no
    // touch at all.
    PointerState touch = null;
    if (!session.hudScene.isHovered(di.leftTouch)) touch = di.leftTouch;
    else if (!session.hudScene.isHovered(di.rightTouch)) touch = di.rightTouch;

    level.wasPressed = touch != null && touch.isDown;
    level.pressed = touch != null && touch.wasDown;

    // Cleared each frame so that a frame without a touch leaves both points at the origin instead
    // of at an old position.
    level.touchPoint.setZero();
    level.pressPoint.setZero();

    if (touch != null) {
      CameraUtils.screenToWorld(session.round.camera.camera, touch.pos, level.touchPoint);
      CameraUtils.screenToWorld(session.round.camera.camera, touch.pressPos, level.pressPoint);
    }

    // Must run after touchPoint is converted, since aim reads it as the touch point.
    aim.aim(level.wasPressed, level.touchPoint);

    level.baseVelocity.setZero();

    if (aim.active) {
      level.baseVelocity.set(aim.outputVec);
    } else {
      if (touch != null) {
        alignToCamera(touch.delta, level.baseVelocity);
      }

      // Each held arrow key adds 0.04 on its axis on top of the rotated drag, so left plus up adds
      // (-0.04, 0.04), and opposite keys cancel.
      if (di.keys.leftKey.down) level.baseVelocity.x -= 0.04f;
      if (di.keys.rightKey.down) level.baseVelocity.x += 0.04f;
      if (di.keys.downKey.down) level.baseVelocity.y -= 0.04f;
      if (di.keys.upKey.down) level.baseVelocity.y += 0.04f;
    }

    // The planner's action is the default item, kept unless a button below changes it.
    level.item = session.round.player.planner.action;

    if (
        session.hudScene.bombButton.pressed ||
        session.hudScene.corkButton.pressed ||
        session.hudScene.teleButton.pressed
    ) {
      // An item button held down hides the ground item; the one released this frame may replace
      // it, cork last and so with highest precedence.
      level.item = null;
    }

    // Buttons are checked bomb, tele, cork, so a later click in the same frame overrides an
    // earlier one; a click with a zero count changes nothing.
    if (session.hudScene.bombButton.clicked) {
      if (playerState.bombCount.count > 0) {
        level.item = playerState.hasBombTwo() ? ActionType.S_BOMB : ActionType.BOMB;
      }
    }

    if (session.hudScene.teleButton.clicked) {
      if (playerState.teleCount.count > 0) level.item = ActionType.TELE;
    }

    level.jetUsed = session.hudScene.jetButton.clicked && playerState.jetCount.count > 0;

    level.scubaTime = 0;
    if (session.hudScene.scubaButton.clicked && playerState.scubaCount.count > 0) {
      level.scubaTime = playerState.scubaTiers.value;
    }

    if (session.hudScene.corkButton.clicked) {
      if (playerState.corkCount.count > 0) level.item = ActionType.CORK;
    }

    // A pending tutorial doubles both values: the part limit goes from 150 to 300 and powerUp from
    // 1 to 2.
    level.partLimit = playerState.tutorialPending ? 300 : 150;
    level.powerUp = playerState.tutorialPending ? 2 : 1;
  }
}
