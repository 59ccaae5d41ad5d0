/*
 * Builds and drives the in-game HUD: three rows of buttons and icons placed in virtual units, plus
 * a meter, tutorial dialogue, phone portrait, pause control and steering wheel. update() resets
 * those parts and marks action buttons active from the player's unlocks once the tutorial has no
 * current line. render() advances per-frame state (scuba cooldown, stock counts, tilt, touch
 * positions projected through the camera) and hands it to each child. renderAll() then draws
 * everything in a fixed order inside one begin/end of the shared SpriteBatch. The public draw
 * helpers let the child controls draw through that same batch and colour state.
 */
package com.telvonix.hamster.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.telvonix.hamster.Button;
import com.telvonix.hamster.KeyState;
import com.telvonix.hamster.KeyStates;
import com.telvonix.hamster.ListRow;
import com.telvonix.hamster.PointerState;
import com.telvonix.hamster.control.GameSession;
import com.telvonix.hamster.physics.ActionType;
import com.telvonix.hamster.physics.HamsterPlayer;
import com.telvonix.hamster.fluid.level.LevelConfigBuilder;
import com.telvonix.hamster.render.GfxUtils;
import com.telvonix.hamster.gfx.TileSprite;
import com.telvonix.hamster.state.PlayerState;
import com.telvonix.mathutil.CameraUtils;
import com.telvonix.mathutil.MathUtils;

/**
 * HUD drawn in virtual units with its own camera centred at 0; rows of buttons and icons, the
 * wheel, tutorial and pause control all share one batch.
 */
public class HudScene {

    public final OrthographicCamera camera;
    /**
     * Static, so it is shared by every HudScene; setAlpha changes only its alpha and pushes it to
     * the batch.
     */
    public static final Color fadeColor = new Color(Color.WHITE);
    private final SpriteBatch batch;

    /**
     * Filled by createRow in creation order (top, mid, bottom), which is also the update and draw
     * order.
     */
    public final Array<ButtonRow> rows;
    public final Button scubaButton;
    public final Button jetButton;
    public final Button bombButton;
    public final Button teleButton;
    public final Button corkButton;
    public final Button scubaIcon;
    public final Button poisonIcon;
    public final Meter meter;
    public final DialogueBox tutorial;
    public final Vector2 leftPressPos = new Vector2();
    public final Vector2 leftTouchPos = new Vector2();
    public final Vector2 rightTouchPos = new Vector2();
    /**
     * Rotation in degrees applied to the HUD camera; forced to 0 when the wheel is enabled or the
     * level is not dangerous.
     */
    public float tilt;
    public final ButtonRow topRow;
    public final TileSprite tutArrow;
    public final PhonePortrait phonePortrait;
    public final ButtonRow midRow;

    public final Button lifeIcon;
    public final ButtonRow bottomRow;
    public final Button moneyLabel;
    public float cooldown = 1;//time since the scuba was last in use
    /**
     * Grows by one 60th per frame; the poison icon is shown while this is below 1, whatever the
     * health.
     */
    public float pulse = 1;
    public final Button menuButton;
    public final WheelControl wheel;
    public final PauseControl pauseControl;

    /**
     * Horizontal half-width of the wheel's touch area, measured from x = 0.
     */
    public static final float WHEEL_WIDTH = 0.4f;
    /**
     * Vertical half-height of the wheel's touch band, and the limit of its sideways deflection.
     */
    public static final float WHEEL_RADIUS = 0.2f;
    /**
     * Distance the wheel slides back toward the centre per untouched frame.
     */
    public static final float WHEEL_SPEED = 0.02666667f;
    /**
     * Spin added per frame at full deflection or while a spin key is held.
     */
    public static final float WHEEL_SPIN_SPEED = 0.5f;
    public static final float WHEEL_SCALE = 0.4f;

    /**
     * Scratch vector reused by drawTutorialArrow each frame.
     */
    private static final Vector2 tmpOffset = new Vector2();
    /**
     * Its alpha is rewritten every frame by the tutorial arrow.
     */
    private static final Color whiteColor = new Color(1, 1, 1, 1);
    /**
     * Kept with hysteresis in render so the flag does not toggle back and forth around one angle.
     */
    public boolean flipped;
    public final GameSession game;

    /**
     * w and h are half the virtual size, so the edges are at ±w and ±h. The top buttons take
     * min(w/4, 0.22): a virtual width of 2 gives w = 1 and 0.22, while a width of 0.8 gives w =
     * 0.4 and 0.1.
     */
    public HudScene(GameSession game) {
        this.game = game;
        Vector2 virtualSize = game.app.displayInfo.virtualSize;
        float w = virtualSize.x / 2;
        float h = virtualSize.y / 2;
        camera = new OrthographicCamera(virtualSize.x, virtualSize.y);
        batch = new SpriteBatch();
        rows = new Array<ButtonRow>();
        float rowSize1 = 0.22f;
        float buttonSize = w / 4;
        if (rowSize1 < buttonSize) buttonSize = rowSize1;
        // Placed one button size below the top edge.
        topRow = createRow(h - buttonSize, 2 * w - 8 * buttonSize, rowSize1);
        float rowSize2 = 0.16f;
        // Placed one row size above the bottom edge.
        midRow = createRow(-h + rowSize2, 2 * w - 8 * rowSize2, rowSize2);
        float rowSize3 = 0.4f;
        bottomRow = createRow(-h + rowSize3, 0, rowSize3);

        KeyStates keys = game.app.displayInfo.keys;
        // The four top buttons take offsets -2 to 1 in the row, bound to keys 1 to 4.
        teleButton = createButton(topRow, "bTele", rowSize1, -2, keys.key1, buttonSize, -w * 0);
        scubaButton = createButton(topRow, "bScuba", rowSize1, -1, keys.key2, buttonSize, -w * 0);
        corkButton = createButton(topRow, "bCork", rowSize1, 0, keys.key3, buttonSize, w * 0);
        bombButton = createButton(topRow, "bBomb", rowSize1, 1, keys.key4, buttonSize, w * 0);
        scubaIcon = createIcon(bottomRow, "iScuba", rowSize3, 0, false, rowSize3, -w);
        poisonIcon = createIcon(bottomRow, "iPoison", rowSize3, -1, false, rowSize3, w);


        moneyLabel = createIcon(midRow, "sMoney", rowSize2, -2, false, rowSize2, -w * 0);
        jetButton = createButton(midRow, "bJet", rowSize2, -1, keys.key5, rowSize2, -w * 0);
        menuButton = createButton(midRow, "sMenu", rowSize2, 0, keys.spaceKey, rowSize2, w * 0);
        lifeIcon = createIcon(midRow, "sLife", rowSize2, 1, false, rowSize2, w * 0);

        // The child controls come after every button, because the WheelControl constructor reads
        // menuButton.radius.
        meter = new Meter(this);
        tutorial = new DialogueBox(this);
        tutArrow = game.app.imageLoader.getSprite("ui/scene/portraits/tutArrow");
        phonePortrait = new PhonePortrait(this);
        pauseControl = new PauseControl(this);

        wheel = new WheelControl(this);
    }


    /**
     * Uses the named sprite as the icon and the shared bbCancel sprite as the back, with a key
     * state so the button can be pressed by key.
     */
    private Button createButton(ButtonRow row, String iconPath, float scale, float xOffset, KeyState state, float yOffset, float zOffset) {
        TileSprite icon = game.app.imageLoader.getSprite("ui/scene/" + iconPath);
        TileSprite back = game.app.imageLoader.getSprite("ui/scene/bbCancel");
        return row.addSegment(game.app.displayInfo, scale, xOffset, icon, back, null, false, state, yOffset, zOffset, game.app.soundManager);
    }

    /**
     * Passes the sprite in the third sprite slot, with no icon, back or key, so the segment only
     * shows a picture and label.
     */
    public Button createIcon(ButtonRow row, String iconPath, float length, float xOffset, boolean heavy, float yOffset, float zOffset) {
        TileSprite icon = game.app.imageLoader.getSprite("ui/scene/" + iconPath);
        return row.addSegment(game.app.displayInfo, length, xOffset, null, null, icon, heavy, null, yOffset, zOffset, game.app.soundManager);
    }

    public ButtonRow createRow(float yOffset, float zOffset, float radius) {
        ButtonRow res = new ButtonRow(game.app.displayInfo, yOffset, zOffset, radius);
        // Every row is kept in rows so render updates it and renderAll draws it.
        rows.add(res);
        return res;
    }

    /**
     * While the tutorial still has a current line after advancing, all five action buttons stay
     * inactive, even ones that are unlocked.
     */
    public void update() {
        PlayerState playerState = game.app.playerState;

        tutorial.loadLines();
        tutorial.nextLine();
        boolean typingDone = tutorial.currentLine == null;
        corkButton.active = typingDone && playerState.corkTiers.isUnlocked();
        bombButton.active = typingDone && playerState.bombTiers.isUnlocked();
        teleButton.active = typingDone && playerState.teleTiers.isUnlocked();
        scubaButton.active = typingDone && playerState.scubaTiers.isUnlocked();
        jetButton.active = typingDone && playerState.jetTiers.isUnlocked();
        updateMoneyLabel();
        meter.reset();
        phonePortrait.refreshShown();

        pauseControl.reset();
        wheel.reset();
    }

    /**
     * Caps the label at three digits: 1250 shows as "999". Values below 999 pass unchanged.
     */
    public void updateMoneyLabel() {
        int money = game.app.playerState.money;
        if (999 < money) money = 999;
        moneyLabel.label = money + "";
    }

    public void render() {
        updateButtons();
        updateTilt();
        // Camera rotation must be applied before touch points are projected so touches map into
        // the tilted HUD.
        CameraUtils.setRotation(camera, tilt);
        camera.update();

        // Folds the tilt into a distance from horizontal in 0..180. For example, -150 becomes 30.
        float tiltAbs = MathUtils.abs(tilt);
        if (90 < tiltAbs) tiltAbs = 180-tiltAbs;
        // Flips above 65 and unflips below 55. Between those angles, such as 60, the previous
        // state is kept.
        if (flipped) {
            if (tiltAbs < 90 - 35) flipped = false;
        } else {
            if (90 - 25 < tiltAbs) flipped = true;
        }

        // While the pause control is active, rows and the wheel ignore touches.
        boolean touchesOn = !pauseControl.isOpen();
        // Touch points are projected into HUD coordinates once per frame, then shared by the rows,
        // the pause control and the wheel.
        CameraUtils.screenToWorld(camera, game.app.displayInfo.leftTouch.pressPos, leftPressPos);
        CameraUtils.screenToWorld(camera, game.app.displayInfo.leftTouch.pos, leftTouchPos);
        CameraUtils.screenToWorld(camera, game.app.displayInfo.rightTouch.pos, rightTouchPos);
        for (ButtonRow row : rows) {
            row.update(flipped, tilt, leftPressPos, leftTouchPos, touchesOn);
        }
        meter.update();
        tutorial.typeNextChar();
        pauseControl.update(leftPressPos, leftTouchPos);
        wheel.update(leftPressPos, leftTouchPos, rightTouchPos, touchesOn);

        phonePortrait.tick(touchesOn);
    }

    /**
     * The wheel is drawn only when it is enabled and the level is dangerous, while tilt applies
     * only when it is disabled and the level is dangerous. A dangerous level therefore gets
     * exactly one of the two.
     */
    private void updateTilt() {
        PlayerState playerState = game.app.playerState;
        if (playerState.wheelEnabled) {
            tilt = 0;
            return;
        }

        boolean shouldTilt = LevelConfigBuilder.isDangerous(game.level, game.round.time);
        if (!shouldTilt) {
            tilt = 0;
            return;
        }

        float stepAngle = 2;
        // Tilt follows the view angle in 30 degree steps, by at most 2 per frame.
        tilt = game.rotation.snapAngle(tilt, 30, stepAngle);
    }

    /**
     * Counters step by one 60th per frame. cooldown reaches 1, which hides the scuba icon, about
     * 60 frames after scubaTime drops to 0.
     */
    private void updateButtons() {
        HamsterPlayer hamster = game.round.player;
        PlayerState playerState = game.app.playerState;
        if (hamster.scubaTime > 0) {
            cooldown = 0;
        } else {
            cooldown += 0.016666668f;
        }
        pulse += 0.016666668f;
        // Only requests opening; the pause control acts on it in its own update.
        if (menuButton.clicked && !pauseControl.isOpen()) {
            pauseControl.openRequested = true;
        }
        // The selection match uses S_BOMB when the player has the second bomb, and plain BOMB
        // otherwise.
        ActionType bombType = playerState.hasBombTwo() ? ActionType.S_BOMB : ActionType.BOMB;
        updateCountButton(bombButton, playerState.bombCount.count, bombType);
        updateCountButton(teleButton, playerState.teleCount.count, ActionType.TELE);
        // Checked after updateCountButton, which would otherwise set enabled from the stock
        // count alone.
        if (hamster.teleported) teleButton.enabled = false;
        // Jet and scuba pass a null type, so they are never shown as selected.
        updateCountButton(jetButton, playerState.jetCount.count, null);
        if (hamster.jetTime > 0) jetButton.enabled = false;
        updateCountButton(scubaButton, playerState.scubaCount.count, null);
        updateCountButton(corkButton, playerState.corkCount.count, ActionType.CORK);

        // The cast truncates: 2.7 seconds shows as 2.
        scubaIcon.label = CountFormat.format((int) hamster.scubaTime);
        boolean scubaHidden = cooldown >= 1;
        // blink while the scuba is about to run out
        if (!scubaHidden && hamster.scubaTime < 2) {
            // Glow is re-armed only after it has dropped to 0 or below, so a running glow is not
            // restarted each frame.
            if (scubaIcon.glowTime <= 0) scubaIcon.glowTime = 0.1f;
        } else {
            scubaIcon.glowTime = 0;
        }
        // The flags pair up inversely: lifeIcon gets the opposite of poisonIcon's flag, and
        // moneyLabel the opposite of scubaIcon's, so each pair swaps together.
        bottomRow.attach(scubaIcon, scubaHidden);

        boolean poisonShown;
        if (game.app.playerState.pillTiers.isUnlocked()) {
            int poison = hamster.getHealthPercent();
            // A health of 20 shows the icon without glow, and 8 shows it glowing. At 40, it is
            // shown only while pulse is below 1.
            poisonShown = poison < 25 || pulse < 1;
            poisonIcon.label = CountFormat.format(poison);
            if (poisonShown && poison < 10) {
                if (poisonIcon.glowTime <= 0) poisonIcon.glowTime = 0.1f;
            } else {
                poisonIcon.glowTime = 0;
            }
        } else {
            poisonShown = false;
        }
        bottomRow.attach(poisonIcon, !poisonShown);
        lifeIcon.label = CountFormat.format(playerState.lifeCount.count);
        midRow.attach(lifeIcon, poisonShown);
        midRow.attach(moneyLabel, !scubaHidden);
    }

    /**
     * dist is the gap between the terrain's max x and the player, over 2.3, clamped to 0..1. The
     * arrow repeats every second, sliding 0..0.2 in x while fading in. For example, a gap of 1.15
     * gives dist 0.5; at round time 4.5, arrowTime is 0.5, x is 0.1 and alpha is 0.5×0.5×2 = 0.5.
     */
    private void drawTutorialArrow() {
        // Arrow shows only on tutorial levels of type 2 or less, after 4 seconds.
        if (!game.level.isTutorial() || 2 < game.level.getType()) {
            return;
        }
        float fromStart = game.round.time;
        if (fromStart < 4) return;

        float leftBarDistance = game.round.terrain.getBoundsMax().x - game.round.player.getPosition().x;
        float allowedDist = 2.3f;
        float dist = MathUtils.clamp(leftBarDistance / allowedDist, 0, 1);
        if (dist <= 0) return;

        float period = 1f;
        float arrowTime = (fromStart - 4) % period / period;
        float arrowDistWithinProgress = 0.2f;
        float arrowX = arrowTime * arrowDistWithinProgress;
        float bottomCenter = -0.15f;
        tmpOffset.set(arrowX, bottomCenter);

        float totalAlpha = 2;
        whiteColor.a = MathUtils.clamp(dist * arrowTime * totalAlpha, 0, 1);
        setColor(whiteColor);
        tutArrow.setFlip(false, false);
        float arrowSize = 0.25f;
        drawSprite(tutArrow, tmpOffset, arrowSize, 0);
        // Batch colour persists across draws, so it is reset here for whatever draws next.
        setColor(Color.WHITE);
    }

    /**
     * Draw order sets the layering. The wheel sits under the rows. All labels come after all
     * button sprites, so no row's sprites cover another row's text. The pause control is drawn
     * last, on top.
     */
    public void renderAll() {
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        // Same rule as touchesOn: the main batch is used only while the pause control is inactive.
        boolean mainBatch = !pauseControl.isOpen();

        wheel.draw(mainBatch);

        for (ButtonRow row : rows) drawRow(mainBatch, row);
        meter.draw();
        for (ButtonRow row : rows) drawRowItems(row);
        tutorial.draw();
        drawTutorialArrow();
        phonePortrait.update();
        pauseControl.draw();

        batch.end();
    }

    public void useWhite() {
        batch.setColor(Color.WHITE);
    }

    public void drawButton(Button button, boolean mainBatch) {
        button.drawHand(batch, mainBatch);
    }

    public void drawRow(boolean mainBatch, ButtonRow row) {
        for (Button button : row.buttons) drawButton(button, mainBatch);
    }

    public void setColor(Color color) {
        batch.setColor(color);
    }

    public void drawSprite(TileSprite sprite, Vector2 position, float size, float angle) {
        sprite.draw(batch, position, size, angle);
    }

    public void setBlending(boolean on) {
        GfxUtils.setBlend(batch, on);
    }

    public void drawText(BitmapFont font, CharSequence text, float x, float y, float width, int lineOffset, Boolean align) {
        GfxUtils.drawText(batch, font, text, x, y, width, lineOffset, align);
    }

    /**
     * Picks the font by exact match of the row length against four sizes. Any other length throws
     * AssertionError, so a new row size needs a branch here.
     */
    public void drawRowItems(ButtonRow row) {
        BitmapFont font;
        if (row.length == 0.16f) {
            font = game.app.fonts.smallFont;
        } else if (row.length == 0.22f) {
            font = game.app.fonts.mediumFont;
        } else if (row.length == 0.3f) {
            font = game.app.fonts.largeFont;
        } else if (row.length == 0.4f) {
            font = game.app.fonts.hugeFont;
        } else {
            throw new AssertionError();
        }
        for (Button button : row.buttons) {
            drawButtonLabel(button, font);
        }
    }

    public void drawButtonLabel(Button button, BitmapFont font) {
        button.drawLabels(batch, font);
    }

    /**
     * Enabled only with stock above 0 and no return animation running. Selected only when a
     * non-null type equals the player's planned action.
     */
    public void updateCountButton(Button button, int count, ActionType type) {
        button.enabled = 0 < count && game.returnAnim == null;
        button.label = CountFormat.format(count);
        button.selected = type != null && type == game.round.player.planner.action;
    }

    public void drawItem(ListRow row) {
        row.draw(batch);
    }

    /**
     * True only for the pointer that is holding the wheel in the latest update.
     */
    public boolean isHovered(PointerState pointer) {
        return wheel.hoverTarget == pointer;
    }

    /**
     * Releases the batch; no drawing through this scene may follow.
     */
    public void endBatch() {
        batch.dispose();
    }

    /**
     * Since only the alpha of fadeColor is changed here, the batch gets the colour's RGB at alpha
     * x.
     */
    public void setAlpha(float x) {
        fadeColor.a = x;
        batch.setColor(fadeColor);
    }
}
