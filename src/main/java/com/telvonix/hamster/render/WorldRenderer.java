/*
 * Draws one frame of a round into a single SpriteBatch. render sets the camera projection, begins
 * the batch, and draws either a level background picture with the hero or the full layered world,
 * then adds the click highlighter and ends the batch. update decays the screen shake and steps the
 * sub-renderers, and end disposes the batch and the glow renderer. currentColor and currentTexture
 * are shared by every draw call: the first skips repeated batch colour changes, and the second
 * backs a debug check that one group of sprites shares a texture.
 */
package com.telvonix.hamster.render;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.control.GameSession;
import com.telvonix.hamster.physics.Breakable;
import com.telvonix.hamster.physics.Creature;
import com.telvonix.hamster.physics.RoundCamera;
import com.telvonix.hamster.physics.HamsterPlayer;
import com.telvonix.hamster.physics.Projectile;
import com.telvonix.hamster.gait.TerrainMesh;
import com.telvonix.hamster.hex.HexVertex;
import com.telvonix.hamster.leg.effect.Converter;
import com.telvonix.hamster.leg.effect.Effect;
import com.telvonix.hamster.leg.effect.DoorButton;
import com.telvonix.hamster.leg.effect.WallBomb;
import com.telvonix.hamster.gfx.Globals;
import com.telvonix.hamster.gfx.ImageLoader;
import com.telvonix.hamster.gfx.TileSprite;
import com.telvonix.mathutil.MathUtils;
import com.telvonix.mathutil.VectorPool;

// draws geometry of what's on the screen
public class WorldRenderer {
  public static final Color clearColor = new Color(1, 1, 1, 0);
  public static final Color shadowColor = new Color(1, 1, 1, 0.6f);
  public static final Color waterColor = new Color(1, 1, 1, 0.7f);
  public static final Color mostWhite = new Color(1, 1, 1, 0.8f);
  /**
   * Fills the screen before the level background picture is drawn.
   */
  public static final Color deepWater = new Color(0x365F68FF);
  public static final Color fadeColor = Color.RED;

  /**
   * Static and shared; drawJewels overwrites its alpha each frame to pulse the glows.
   */
  private static final Color tmpColor = new Color(Color.WHITE);
  private static final VectorPool tmpVecPool = new VectorPool();

  public final GameSession game;
  private final com.badlogic.gdx.graphics.g2d.SpriteBatch batch;

  public final TileSprite whiteTexture;
  /**
   * Null until setLevelBackground names a known level; while set, render draws only this picture
   * and the hero.
   */
  private TileSprite bgTexture;
  private final TileSprite treasureTexture;
  private final TileSprite jewelGlowTexture;
  private final TileSprite shardGlowTexture;
  private final TileSprite bombTexture;
  private final TileSprite boulderTexture;
  private final TileSprite smallBoulderTexture;
  private final TileSprite jewelShardTexture;
  private final TileSprite mazeExitTexture;
  private final TileSprite buttonTexture;
  private final TileSprite buttonBgTexture;
  private final TileSprite converterTexture;
  private final TileSprite converterOffTexture;
  private final TileSprite converterPTexture;
  private final TileSprite sBombTexture;
  private final TileSprite sBombRemoteTexture;
  private final TileSprite teleTmpTexture;
  private final TileSprite backgroundTexture;

  public final GlowRenderer glowRenderer;
  public final WallsRenderer wallsRenderer;
  private final ClickHighlighter clickHighlighter;
  public final HeroWaterRenderer heroRenderer;
  public final ColorPalette levelGroup;
  public final ParticleEffects particleEffects;

  /**
   * Compared by identity, so changing the fields of an already-current Color does not reach the
   * batch.
   */
  private Color currentColor;
  /**
   * Kept between 0 and 1. It tints the background toward warning red and decays by 5% each update.
   */
  private float shake;

  /**
   * Reset to null before each group of sprites; the next drawSprite adopts its texture.
   */
  private Texture currentTexture;

  public WorldRenderer(GameSession game) {
    this.game = game;
    batch = new com.badlogic.gdx.graphics.g2d.SpriteBatch();
    ImageLoader loader = game.app.imageLoader;
    glowRenderer = new GlowRenderer(this, loader);
    heroRenderer = new HeroWaterRenderer(this);

    treasureTexture = loader.getSprite("preWater/treasure");

    jewelGlowTexture = loader.getSprite("preWater/jewelGlo");

    bombTexture = loader.getSprite("preWater/bomb");
    boulderTexture = loader.getSprite("preWater/boulder");

    smallBoulderTexture = loader.getSprite("preWater/smallBoulder");
    jewelShardTexture = loader.getSprite("preWater/jewelShard");
    shardGlowTexture = loader.getSprite("preWater/shardGlo");

    mazeExitTexture = loader.getSprite("preWater/mazeExit");
    buttonTexture = loader.getSprite("postWater/button");
    buttonBgTexture = loader.getSprite("postWater/buttonBg");

    converterTexture = loader.getSprite("postWater/converter");
    converterOffTexture = loader.getSprite("postWater/converterOff");
    converterPTexture = loader.getSprite("postWater/converterP");

    sBombTexture = loader.getSprite("postWater/sBomb");
    sBombRemoteTexture = loader.getSprite("postWater/sBombRemote");

    teleTmpTexture = loader.getSprite("postWater/teleTmp");

    whiteTexture = loader.getSprite("postWater/white");

    wallsRenderer = new WallsRenderer(this);
    clickHighlighter = new ClickHighlighter(this);
    levelGroup = null;
    particleEffects = new ParticleEffects(this);

    backgroundTexture = loader.getSprite("bg/bg");
  }

  private void drawBackground() {
    // The screen is cleared to deepWater and currentTexture is reset before the picture, and reset
    // again before the hero so the hero sprite may use a different texture.
    GfxUtils.clearScreen(deepWater);
    currentTexture = null;
    // Resetting currentTexture lets the next sprite set the expected texture for the debug check in
    // drawSprite.
    drawSprite(bgTexture, game.round.terrain.body.position, 7.3f, 0);
    currentTexture = null;
    drawHero();
  }

  private void drawBombs() {
    for (Projectile bomb : game.round.bombs) {
      drawSprite(bombTexture, bomb.getPosition(), 2 * bomb.radius, bomb.getAngle());
    }
  }

  private void drawDevices() {
    for (Effect device : game.round.terrain.effects) {
      if (device instanceof Converter) {
        Converter converter = (Converter) device;
        TileSprite main = converterOffTexture;
        // Converters show the off sprite when flow is zero or less; with flow, the P sprite shows
        // while spawnAccumulator is above zero.
        if (converter.flow > 0) {
          if (converter.spawnAccumulator > 0) main = converterPTexture;
          else main = converterTexture;
        }
        drawSprite(main, converter.owner.getScreenPoints(), 0.6f, converter.angle);
      }
      if (device instanceof DoorButton) {
        DoorButton button = (DoorButton) device;
        // The pooled vector holds a point 0.1 out from the wall, rotated by the wall angle plus
        // 180 unless mirrored. It is released right after its one draw.
        Vector2 bgPos = tmpVecPool.obtain(0, 0.1f);
        float bgAngle = button.owner.getAngle();
        if (!button.mirrored) bgAngle += 180;
        MathUtils.rotatedBy(bgPos, bgAngle, button.owner.getScreenPoints());
        drawSprite(buttonBgTexture, bgPos, 0.14f, bgAngle);
        tmpVecPool.release();
        drawSprite(buttonTexture, button.getAnchor(), 0.14f, button.body.angle);
      }
      if (device instanceof WallBomb) {
        WallBomb bomb = (WallBomb) device;
        TileSprite main = bomb.remote ? sBombRemoteTexture : sBombTexture;
        drawSprite(main, bomb.pos, 0.4f, bomb.owner.getAngle());
      }
    }
  }

  private void drawBoulders() {
    Creature boulder = game.round.boulder;
    if (boulder == null) return;
    Vector2 pos = boulder.getPosition();
    // An exact float match on 0.35 selects the small boulder sprite.
    TileSprite texture = boulder.radius == 0.35f ? smallBoulderTexture : boulderTexture;
    drawSprite(texture, pos, 2 * boulder.radius, boulder.getAngle());
  }

  public final Color tmp = new Color();

  private void drawBgLayer() {
    Color col = tmp;
    col.set(Color.WHITE).lerp(ColorPalette.WARNING_RED, shake);

    float perc = 0;
    HamsterPlayer player = game.round.player;
    // The energy tint applies only while the player is alive and not in the death countdown. For
    // example energy 25 of 100 gives perc 0.75.
    if (!player.exploded && player.deathTimer <= 0) {
      perc = 1 - player.energy / game.round.settings.maxEnergy;
    }
    if (perc > 0) {
      Color toColor = ColorPalette.DARK_OVERLAY;
      // perc is tripled and capped at 2: up to a third of energy lost tints toward the low-energy
      // color, and the next third continues from that color toward Color.RED. For example perc 0.5
      // gives 1.5, which is the low-energy color blended halfway toward Color.RED.
      float innerPerc = MathUtils.clamp(perc * 2 * 1.5f, 0, 2);
      if (innerPerc > 1) {
        col.set(toColor);
        toColor = Color.RED;
        innerPerc -= 1;
      }
      col.lerp(toColor, innerPerc);
    }
    setColor(col);
    RoundCamera lvl = game.round.camera;
    drawSprite(backgroundTexture, lvl.position, lvl.maxSize, lvl.getAngle());
    setColor(Color.WHITE);
  }

  private void drawNothing() {

  }

  private void drawMaze() {
    TerrainMesh maze = game.round.terrain;
    final float w = HexVertex.SIDE * 2;
    // The exit sprite is two hex sides wide and turns with the maze body.
    drawSprite(mazeExitTexture, maze.exit.getScreenPos(), w, maze.body.angle);
  }

  private void drawWorld() {
    glowRenderer.waterRenderer.prepare();
    drawMaze();
  }

  private void drawHero() {
    heroRenderer.draw();
  }

  private void drawJewels() {
    float p = game.round.time;
    // Glow alpha is the absolute sine of round time, so the glows fade in and out.
    tmpColor.a = MathUtils.abs(MathUtils.sinOfTurn(game.round.time, 0.25f));
    setColor(tmpColor);
    GfxUtils.setBlend(batch, true);
    for (Breakable specialJewel : game.round.breakables) {
      final Vector2 pos = specialJewel.getPosition();
      // An exact size of 0.21 marks a coin. Its glow is drawn 1.7 times the jewel diameter and
      // spins at -20 times the round time.
      boolean coin = specialJewel.size == 0.21f;
      TileSprite background = coin ? jewelGlowTexture : shardGlowTexture;
      drawSprite(background, pos, specialJewel.size * 2 * 1.7f, -20 * p);
    }
    GfxUtils.setBlend(batch, false);

    setColor(Color.WHITE);
    for (Breakable specialJewel : game.round.breakables) {
      final Vector2 pos = specialJewel.getPosition();
      boolean coin = specialJewel.size == 0.21f;
      TileSprite main = coin ? treasureTexture : jewelShardTexture;
      drawSprite(main, pos, specialJewel.size * 2, specialJewel.getAngle());
    }
  }

  private void drawEffects() {
    glowRenderer.render(batch);
  }

  private void drawWalls() {
    wallsRenderer.drawAll();
  }

  private void drawDoors() {
    wallsRenderer.drawDoors();
  }

  private void drawHeroFlash() {
    HamsterPlayer player = game.round.player;
    // The flash draws only after an explosion. Width is random from 1.52 to 1.76 with a random
    // angle on each frame, so it flickers.
    if (!player.exploded) return;

    final Vector2 pos = player.getPosition();
    setColor(shadowColor);
    GfxUtils.setBlend(batch, true);
    float s1 = com.badlogic.gdx.math.MathUtils.random(1.9f, 2.2f);
    float w = s1 * 0.4f * 2;
    drawSprite(teleTmpTexture, pos, w, com.badlogic.gdx.math.MathUtils.random(360));
    GfxUtils.setBlend(batch, false);
  }

  public void render() {
    // The projection is taken from the round camera on every render, so camera moves apply on the
    // next frame.
    batch.setProjectionMatrix(game.round.camera.camera.combined);
    batch.begin();
    if (bgTexture != null) drawBackground();
    else drawWorldLayers();
    clickHighlighter.draw();
    batch.end();
  }

  /**
   * Adds amount as a fraction of max energy times 10, capped at 1; an amount at or above max
   * energy is ignored. For example, with max 100, a hit of 5 adds 0.5.
   */
  public void addShake(float amount) {
    float maxEnergy = game.round.settings.maxEnergy;
    if (maxEnergy <= amount) return;
    shake = MathUtils.min(amount / maxEnergy * 10 + shake, 1f);
  }

  /**
   * Levels 1 to 4 map to city, lab, map and jungle. Any other n leaves bgTexture null, so render
   * falls back to the layered world. Zoom, particles and the highlighter are reset for the new
   * level as well.
   */
  public void setLevelBackground(int n, float z) {
    String name =  n == 1 ? "city" : null;
    if (n == 2) name = "lab";
    if (n == 3) name = "map";
    if (n == 4) name = "jungle";
    bgTexture = name == null ? null : game.app.imageLoader.getSprite("bg/" + name);
    glowRenderer.setZoom(z);
    particleEffects.clearAll();
    clickHighlighter.onLevelStart(n);
  }

  public void setColor(Color color) {
    if (color != currentColor) {
      currentColor = color;
      batch.setColor(color);
    }
  }

  /**
   * In debug builds, every sprite after a reset must use the same texture as the first one drawn,
   * or an AssertionError is thrown.
   */
  public void drawSprite(TileSprite sprite, final Vector2 position, float size, float angle) {
    Texture texture = sprite.region.getTexture();
    // Outside debug builds a texture mismatch is not checked, and the sprite is still drawn.
    if (currentTexture == null) currentTexture = texture;
    else if (Globals.debug && texture != currentTexture) throw new AssertionError();

    sprite.draw(batch, position, size, angle);
  }

  /**
   * Draw order sets the layering: background, maze, player, jewels, boulder, bombs, effects, back
   * particles, walls, devices, doors, front particles, and finally the explosion flash on top.
   */
  public void drawWorldLayers() {
    // Each reset starts a new texture group: the background, then the world objects, then the
    // effects and everything after them.
    currentTexture = null;
    drawBgLayer();

    currentTexture = null;
    drawWorld();
    drawNothing();
    drawHero();
    drawJewels();
    drawBoulders();
    drawBombs();
    currentTexture = null;
    drawEffects();
    particleEffects.drawEmitters(batch, false);
    drawWalls();
    drawDevices();
    drawDoors();
    particleEffects.drawEmitters(batch, true);
    drawHeroFlash();
  }

  public void update() {
    // For example a full shake of 1 falls to about 0.36 after 20 updates, since 0.95^20 ≈ 0.358.
    shake *= 0.95f;
    glowRenderer.update();
    wallsRenderer.update();
    heroRenderer.update();
    particleEffects.updateEmitters();
    clickHighlighter.update();
  }

  /**
   * Releases the batch and glow resources; the renderer must not draw after this.
   */
  public void end() {
    batch.dispose();
    glowRenderer.dispose();
  }

}
