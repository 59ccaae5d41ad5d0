package com.telvonix.hamster.render;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.s;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.control.GameSession;
import com.telvonix.hamster.game.physics.Bomb;
import com.telvonix.hamster.game.physics.Boulder;
import com.telvonix.hamster.physics.Breakable;
import com.telvonix.hamster.physics.HamsterPlayer;
import com.telvonix.hamster.game.physics.Level;
import com.telvonix.hamster.game.physics.gait.Maze;
import com.telvonix.hamster.game.physics.gait.cells.MazeCell;
import com.telvonix.hamster.game.physics.gait.devices.ButtonDevice;
import com.telvonix.hamster.game.physics.gait.devices.Converter;
import com.telvonix.hamster.game.physics.gait.devices.Device;
import com.telvonix.hamster.game.physics.gait.devices.SmartBomb;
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
  public static final Color deepWater = new Color(0x365F68FF);
  public static final Color fadeColor = Color.z;

  private static final Color tmpColor = new Color(Color.c);
  private static final VectorPool tmpVecPool = new VectorPool();

  public final GameSession game;
  private final com.badlogic.gdx.graphics.g2d.s batch;

  public final TileSprite whiteTexture;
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

  public final GlowRenderer effects;
  public final WallsRenderer wallsRenderer;
  private final ClickHighlighter uiRenderer;
  public final HeroWaterRenderer heroRenderer;
  public final ColorPalette levelGroup;
  public final ParticleEffects fogRenderer;

  private Color currentColor;
  private float shake;

  private s currentShader;

  public WorldRenderer(GameSession game) {
    this.game = game;
    batch = new com.badlogic.gdx.graphics.g2d.s();
    ImageLoader loader = game.app.imageLoader;
    effects = new GlowRenderer(this, loader);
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
    uiRenderer = new ClickHighlighter(this);
    levelGroup = null;
    fogRenderer = new ParticleEffects(this);

    backgroundTexture = loader.getSprite("bg/bg");
  }

  /**
   * When a level background is set, this replaces the whole world-layer pass and draws only the
   * background and the player.
   */
  private void drawBackground() {
    RenderUtils.clear(deepWater);
    currentShader = null;
    // Resetting currentShader lets the next sprite set the expected shader for the debug check in
    // drawSprite.
    drawSprite(bgTexture, game.round.maze.placement.position, 7.3f, 0);
    currentShader = null;
    drawHero();
  }

  private void drawBombs() {
    for (Bomb bomb : (Iterable<Bomb>) game.round.bombs) {
      drawSprite(bombTexture, bomb.getPos(), 2 * bomb.radius, bomb.getAngle());
    }
  }

  private void drawDevices() {
    for (Device device : (Iterable<Device>) game.round.maze.devices) {
      if (device instanceof Converter) {
        Converter converter = (Converter) device;
        TileSprite main = converterOffTexture;
        if (converter.activeTime > 0) {
          if (converter.convertTime > 0) main = converterPTexture;
          else main = converterTexture;
        }
        drawSprite(main, converter.body.getPos(), 0.6f, converter.angle);
      }
      if (device instanceof ButtonDevice) {
        ButtonDevice button = (ButtonDevice) device;
        Vector2 bgPos = tmpVecPool.obtain(0, 0.1f);
        float bgAngle = button.body.getAngle();
        // A button that is not up draws its base turned half a turn around the body.
        if (!button.up) bgAngle += 180;
        MathUtils.toWorld(bgPos, bgAngle, button.body.getPos());
        drawSprite(buttonBgTexture, bgPos, 0.14f, bgAngle);
        // Freed right after use because the pooled vector is only needed for this one draw.
        tmpVecPool.free();
        drawSprite(buttonTexture, button.getPos(), 0.14f, button.getAngle());
      }
      if (device instanceof SmartBomb) {
        SmartBomb bomb = (SmartBomb) device;
        TileSprite main = bomb.remote ? sBombRemoteTexture : sBombTexture;
        drawSprite(main, bomb.position, 0.4f, bomb.body.getAngle());
      }
    }
  }

  private void drawBoulders() {
    Boulder boulder = game.round.boulder;
    if (boulder == null) return;
    Vector2 pos = boulder.getCenter();
    // Compares floats exactly, so it only matches a radius stored as the same 0.35f literal.
    TileSprite texture = boulder.radius == 0.35f ? smallBoulderTexture : boulderTexture;
    drawSprite(texture, pos, 2 * boulder.radius, boulder.getRotation());
  }

  public final Color tmp = new Color();

  private void drawBgLayer() {
    Color col = tmp;
    col.a(Color.c).a(GlowRenderer.hitColor, shake);

    float perc = 0;
    HamsterPlayer player = game.round.player;
    if (!player.exploded && player.energyTimer <= 0) {
      // perc is the fraction of energy lost: 0 when full, 1 when empty.
      perc = 1 - player.energy / game.round.level.maxEnergy;
    }
    if (perc > 0) {
      Color toColor = GlowRenderer.lowEnergyColor;
      // perc is tripled and capped at 2: up to a third of energy lost tints toward the low-energy
      // color, and the next third continues from that color toward Color.z. For example perc 0.5
      // gives 1.5, which is the low-energy color blended halfway toward Color.z.
      float innerPerc = MathUtils.clamp(perc * 2 * 1.5f, 0, 2);
      if (innerPerc > 1) {
        col.a(toColor);
        toColor = Color.z;
        innerPerc -= 1;
      }
      col.a(toColor, innerPerc);
    }
    setColor(col);
    Level lvl = game.round.levelCache;
    drawSprite(backgroundTexture, lvl.position, lvl.width, lvl.getAngle());
    setColor(Color.c);
  }

  private void drawNothing() {

  }

  private void drawMaze() {
    Maze maze = game.round.maze;
    final float w = MazeCell.RADIUS * 2;
    drawSprite(mazeExitTexture, maze.exit.getPos(), w, maze.placement.angle);
  }

  private void drawWorld() {
    effects.helper.draw();
    drawMaze();
  }

  private void drawHero() {
    heroRenderer.draw();
  }

  private void drawJewels() {
    float p = game.round.time;
    // Glow alpha pulses with the round time; both the colour and the additive blending are reset
    // before the solid jewels are drawn.
    tmpColor.L = MathUtils.abs(MathUtils.sinOfTurn(game.round.time, 0.25f));
    setColor(tmpColor);
    RenderUtils.setAdditive(batch, true);
    for (Breakable specialJewel : (Iterable<Breakable>) game.round.jewels) {
      final Vector2 pos = specialJewel.getCenter();
      // Coins are told apart from shards only by an exact radius of 0.21f.
      boolean coin = specialJewel.radius == 0.21f;
      TileSprite background = coin ? jewelGlowTexture : shardGlowTexture;
      // The glow is drawn 1.7 times the jewel's size and spins with time at -20 degrees per time
      // unit.
      drawSprite(background, pos, specialJewel.radius * 2 * 1.7f, -20 * p);
    }
    RenderUtils.setAdditive(batch, false);

    setColor(Color.c);
    for (Breakable specialJewel : (Iterable<Breakable>) game.round.jewels) {
      final Vector2 pos = specialJewel.getCenter();
      boolean coin = specialJewel.radius == 0.21f;
      TileSprite main = coin ? treasureTexture : jewelShardTexture;
      drawSprite(main, pos, specialJewel.radius * 2, specialJewel.getAngle());
    }
  }

  private void drawEffects() {
    effects.draw(batch);
  }

  private void drawWallsFront() {
    wallsRenderer.drawAll();
  }

  private void drawWallsBack() {
    wallsRenderer.drawFront();
  }

  private void drawHeroFlash() {
    HamsterPlayer player = game.round.player;
    if (!player.exploded) return;

    final Vector2 pos = player.getPosition();
    setColor(shadowColor);
    RenderUtils.setAdditive(batch, true);
    float s1 = com.telvonix.mathutil.MathUtils.b(1.9f, 2.2f);
    float w = s1 * 0.4f * 2;
    drawSprite(teleTmpTexture, pos, w, com.telvonix.mathutil.MathUtils.a(360));
    RenderUtils.setAdditive(batch, false);
  }

  public void render() {
    // The camera matrix is set before the batch begins so that every layer in this frame uses it.
    batch.a(game.round.levelCache.camera.f);
    batch.b();
    if (bgTexture != null) drawBackground();
    else drawWorldLayers();
    uiRenderer.draw();
    batch.d();
  }

  /**
   * Hits equal to or above max energy add no shake; smaller ones add ten times their fraction of
   * max energy, capped at 1. For example 5 out of 100 adds 0.5.
   */
  public void addShake(float amount) {
    float maxEnergy = game.round.player.maxEnergy;
    if (maxEnergy <= amount) return;
    shake = MathUtils.clamp(amount / maxEnergy * 10 + shake, 1f);
  }

  public void setLevelBackground(int n, float z) {
    // Level numbers other than 1 to 4 clear the background, so render falls back to the layered
    // world pass.
    String name =  n == 1 ? "city" : null;
    if (n == 2) name = "lab";
    if (n == 3) name = "map";
    if (n == 4) name = "jungle";
    bgTexture = name == null ? null : game.app.imageLoader.getSprite("bg/" + name);
    effects.setZoom(z);
    fogRenderer.reset();
    uiRenderer.setLevel(n);
  }

  /**
   * Compares by reference, so changing a shared Color in place (such as tmp) needs a different
   * instance set in between or the batch keeps its old tint.
   */
  public void setColor(Color color) {
    if (color != currentColor) {
      currentColor = color;
      batch.a(color);
    }
  }

  /**
   * In debug builds, every sprite after a reset must use the same shader as the first one drawn,
   * or an AssertionError is thrown.
   */
  public void drawSprite(TileSprite s, final Vector2 c, float w, float o) {
    s shader = s.region.h();
    if (currentShader == null) currentShader = shader;
    else if (game.app.imageLoader.isDebug() && shader != currentShader) throw new AssertionError();

    s.draw(batch, c, w, o);
  }

  /**
   * Draw order sets the layering: background, maze, player, jewels, boulder, bombs, effects, back
   * fog, walls, devices, wall highlights, front fog, and finally the explosion flash on top.
   */
  public void drawWorldLayers() {
    currentShader = null;
    drawBgLayer();

    currentShader = null;
    drawWorld();
    drawNothing();
    drawHero();
    drawJewels();
    drawBoulders();
    drawBombs();
    currentShader = null;
    drawEffects();
    fogRenderer.draw(batch, false);
    drawWallsFront();
    drawDevices();
    drawWallsBack();
    fogRenderer.draw(batch, true);
    drawHeroFlash();
  }

  public void update() {
    // Shake fades by 5% per update.
    shake *= 0.95f;
    effects.update();
    wallsRenderer.update();
    heroRenderer.update();
    fogRenderer.updateEmitters();
    uiRenderer.update();
  }

  public void end() {
    batch.c();
    effects.dispose();
  }

}
