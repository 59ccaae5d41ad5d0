package com.telvonix.hamster.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.boulder.particles.bodies.Bodies;
import com.telvonix.hamster.gfx.ImageLoader;
import com.telvonix.hamster.fight.ship.PoisonData;

/**
 * Draws a blurred light layer for fluid particles over the world. update keeps its own
 * orthographic camera centred on the round camera, and setZoom sizes that camera to a y-down
 * square of the round camera's maxSize. render suspends the caller's batch and fills a 256x256
 * scene buffer with the light colour. It draws the water manager's shapes and a square per
 * particle into that buffer, and blurs it horizontally into a second buffer. The result is drawn
 * over the world with the vertical blur shader and the water tint, and the caller's batch is left
 * begun again.
 */
public class GlowRenderer {
  public final WorldRenderer renderer;
  public final WaterRenderManager waterRenderer;
  public final FrameBuffer blurBuffer;
  public final TextureRegion sceneRegion;

  private final FrameBuffer sceneBuffer;
  private final ShapeRenderer shapeRenderer;
  private final ShaderProgram blurXShader;
  private final ShaderProgram blurYShader;
  private final boolean hasBlur;
  private final OrthographicCamera camera;

  public GlowRenderer(WorldRenderer renderer, ImageLoader loader) {
    // With pedantic off, setting a uniform that a shader lacks does not throw.
    ShaderProgram.pedantic = false;
    this.renderer = renderer;
    this.waterRenderer = new WaterRenderManager(this, loader);
    this.sceneBuffer = new FrameBuffer(Pixmap.Format.RGBA4444, 256, 256, false);
    Texture sceneTexture = this.sceneBuffer.getColorBufferTexture();
    sceneTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
    this.blurBuffer = new FrameBuffer(Pixmap.Format.RGBA4444, 256, 256, false);
    this.sceneRegion = new TextureRegion(this.sceneBuffer.getColorBufferTexture());
    this.shapeRenderer = new ShapeRenderer();
    this.blurXShader = createBlurShader(true, 256);
    this.blurYShader = createBlurShader(false, 256);
    this.camera = new OrthographicCamera(1.0f, 1.0f);
    this.hasBlur = true;
  }

  public static final Color lightColor = new Color(11141119);
  /**
   * Copies the light colour, then overwrites all four channels, giving white with zero alpha.
   */
  public static final Color clearColor = new Color(lightColor).set(1.0f, 1.0f, 1.0f, 0.0f);
  public static final Color outlineColor = new Color(16711935);
  public static final Color tempColor = new Color();

  /**
   * Returns the shared tempColor, so each result must be used before the next call. Intensity 0
   * gives lightColor and 1 gives outlineColor.
   */
  public static Color fadeColor(float intensity) {
    tempColor.set(lightColor);
    tempColor.lerp(outlineColor, intensity);
    return tempColor;
  }

  private static ShaderProgram createBlurShader(boolean forHorizontal, int blurBufferSize) {
    String vertFile = forHorizontal ? "blur_my_x" : "blur_my_y";
    String fragFile = forHorizontal ? "blur_my" : "blur_cutoff_my";
    final ShaderProgram shader = GfxUtils.createShader(vertFile, fragFile);
    shader.begin();
    // The uniform receives one texel's size, 1/256, not the buffer width.
    float size = 1f / blurBufferSize;
    shader.setUniformf("uBlurBufferSize", size);
    shader.end();
    return shader;
  }

  private final static float cutoff = 0.15f;
  private final static float spread = 0.6f;

  private void configureCutoff(ShaderProgram shader, float intensity) {
    // With cutoff 0.15 and spread 0.6, ourSpread is 0.09, so the thresholds below are 0.35, 0.41,
    // 0.59 and 0.65.
    float ourSpread = spread * cutoff;
    shader.begin();
    shader.setUniformf("minThresh", 0.5f - cutoff);
    shader.setUniformf("minInnerThresh", 0.5f - ourSpread);
    shader.setUniformf("maxInnerThresh", 0.5f + ourSpread);
    shader.setUniformf("maxThresh", 0.5f + cutoff);
    Color inner = new Color(lightColor);
    inner.lerp(Color.BLACK, .5f);
    // A new Color starts as transparent black, so halfway towards opaque black gives black with
    // alpha 0.5.
    Color outer = new Color();
    outer.lerp(Color.BLACK, .5f);
    shader.setUniform4fv("midInnerColor", new float[]{inner.r, inner.g, inner.b, inner.a}, 0, 4);
    shader.setUniform4fv("midOuterColor", new float[]{outer.r, outer.g, outer.b, outer.a}, 0, 4);
    shader.end();
  }

  private void drawLightShapes(ShapeRenderer shapes, Bodies bodies, Color bodyColor) {
    // Only the primary fluid gets per-particle colours, and its user data must hold PoisonData for
    // every particle.
    boolean fadeJoints = bodies == this.renderer.game.round.parts.waterParts;
    if (!fadeJoints) shapes.setColor(bodyColor);
    Vector2[] joints = bodies.getPositions();
    Object[] angles = fadeJoints ? bodies.getUserData() : null;
    // The square size follows the camera size with a floor. maxSize 20 gives radius 3 and side
    // 0.3375, while maxSize 5 gives 0.75, which is raised to 1.3 for a side of 0.14625.
    float radius = 0.15f * this.renderer.game.round.camera.maxSize;
    if (radius < 1.3f) radius = 1.3f;
    float size = radius * 0.112500004f;
    for (int i = 0; i < bodies.getCount(); i++) {
      if (fadeJoints) shapes.setColor(fadeColor(((PoisonData) angles[i]).poison));
      Vector2 joint = joints[i];
      // Each square is centred on its particle.
      shapes.rect(joint.x - size / 2, joint.y - size / 2, size, size);
    }
  }

  private void drawSceneSprite(SpriteBatch batch) {
    float x = this.camera.position.x;
    float y = this.camera.position.y;
    // Half extents in world units with zoom applied, so the sprite covers exactly what this camera
    // sees.
    float halfWidth = camera.zoom * camera.viewportWidth / 2;
    float halfHeight = camera.zoom * camera.viewportHeight / 2;
    batch.draw(this.sceneRegion, x - halfWidth, y - halfHeight, halfWidth, halfHeight, halfWidth * 2, halfHeight * 2, 1, 1, 0);
  }

  public void update() {
    // The light camera follows the view centre, so the light layer lies over the world in view.
    this.camera.position.set(this.renderer.game.round.camera.position, 0);
    this.camera.update();
    this.waterRenderer.update();
  }

  public void render(SpriteBatch batch) {
    // The batch is ended so the shape renderer and framebuffers can draw without an open batch.
    batch.end();
    this.shapeRenderer.setProjectionMatrix(this.camera.combined);
    GfxUtils.clearFrameBuffer(this.sceneBuffer, lightColor);
    Gdx.gl20.glEnable(GL20.GL_BLEND);
    // ONE/ZERO makes each shape replace the pixel, alpha included, so the air particles'
    // zero-alpha colour cuts holes in the light rather than mixing with it.
    Gdx.gl20.glBlendFuncSeparate(GL20.GL_ONE, GL20.GL_ZERO, GL20.GL_ONE, GL20.GL_ZERO);
    this.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
    this.waterRenderer.draw(this.shapeRenderer);
    // bodyColor is ignored for the primary fluid because its colours come per particle.
    drawLightShapes(this.shapeRenderer, this.renderer.game.round.parts.waterParts, null);
    drawLightShapes(this.shapeRenderer, this.renderer.game.round.parts.airParts, clearColor);
    this.shapeRenderer.end();
    this.sceneBuffer.end();
    this.sceneRegion.setRegion(this.sceneBuffer.getColorBufferTexture());
    if (this.hasBlur) {
      GfxUtils.clearFrameBuffer(this.blurBuffer, Color.BLACK);
      batch.begin();
      batch.setProjectionMatrix(this.camera.combined);
      batch.setShader(this.blurXShader);
      batch.enableBlending();
      // In libgdx, -1 stops the batch from setting its own blend function, so the
      // glBlendFuncSeparate call below stays in effect.
      batch.setBlendFunction(-1, -1);
      Gdx.gl20.glBlendFuncSeparate(GL20.GL_ONE, GL20.GL_ZERO, GL20.GL_ONE, GL20.GL_ZERO);
      drawSceneSprite(batch);
      batch.end();
      this.blurBuffer.end();
      this.sceneRegion.setRegion(this.blurBuffer.getColorBufferTexture());
    }
    batch.begin();
    // The last pass uses the world camera so the light texture lands on world coordinates.
    batch.setProjectionMatrix(this.renderer.game.round.camera.camera.combined);
    batch.setShader(this.hasBlur ? this.blurYShader : null);
    batch.setColor(WorldRenderer.waterColor);
    GfxUtils.setBlend(batch, false);
    drawSceneSprite(batch);
    // Restores the default shader and colour. The batch stays begun, matching the caller's state
    // on entry.
    batch.setShader(null);
    batch.setColor(Color.WHITE);
  }

  public void dispose() {
    sceneBuffer.dispose();
    blurBuffer.dispose();
    shapeRenderer.dispose();
    blurXShader.dispose();
    blurYShader.dispose();
  }

  public void setZoom(float intensity) {
    float v = renderer.game.round.camera.maxSize;
    // setToOrtho also recentres the camera, so the next update moves it back onto the round
    // camera.
    this.camera.setToOrtho(true, v, v);
    configureCutoff(blurYShader, intensity);
  }

}
