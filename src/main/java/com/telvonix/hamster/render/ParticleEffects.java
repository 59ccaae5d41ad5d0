/*
 * Owns the particle emitters for bubbles, bomb smoke, bomb fire, fuse sparks, jet smoke and jewel
 * sparks. Each one is built in the constructor through createEmitter, which registers it in
 * allEmitters and in either the front or the back list. updateEmitters first spawns particles from
 * world state (water cells, bombs and wall bombs, the player's jet state, breakables) and then
 * advances every emitter by a fixed step. drawEmitters renders one layer, rotateAll turns live
 * particles about the terrain body's position, and clearAll resets all emitters. The static
 * scratch vectors are shared by all instances and calls.
 */
package com.telvonix.hamster.render;

import static com.telvonix.mathutil.MathUtils.random;
import static com.telvonix.mathutil.MathUtils.randomBoolean;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter.Particle;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter.ScaledNumericValue;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.telvonix.hamster.gfx.TileSprite;
import com.telvonix.hamster.physics.Breakable;
import com.telvonix.hamster.physics.HamsterPlayer;
import com.telvonix.hamster.physics.MoveState;
import com.telvonix.hamster.physics.Projectile;
import com.telvonix.hamster.gait.WaterCell;
import com.telvonix.hamster.leg.effect.Effect;
import com.telvonix.hamster.leg.effect.WallBomb;
import com.telvonix.hamster.hex.HexMath;
import com.telvonix.hamster.hex.HexVertex;
import com.telvonix.hamster.hex.Range;
import com.telvonix.mathutil.MathUtils;
import com.telvonix.mathutil.ParticleEffect;

public class ParticleEffects {
  public final WorldRenderer renderer;
  private final ParticleEffect bubbleEffect;
  private final ParticleEffect bombSmokeEffect;
  private final ParticleEffect bombFireEffect;
  private final ParticleEffect fuseSparkEffect;
  private final ParticleEffect jetSmokeEffect;
  private final ParticleEffect jewelSparkEffect;
  private final Array<ParticleEffect> allEmitters = new Array<ParticleEffect>();
  private final Array<ParticleEffect> backEmitters = new Array<ParticleEffect>();
  private final Array<ParticleEffect> frontEmitters = new Array<ParticleEffect>();
  private float jetTimer;
  private float jewelTimer;

  public ParticleEffects(WorldRenderer renderer) {
    // renderer must be assigned before the create calls, because createEmitter loads its sprites
    // through renderer.game.
    this.renderer = renderer;
    bubbleEffect = createBubble();
    bombSmokeEffect = createBombSmoke();
    bombFireEffect = createBombFire();
    fuseSparkEffect = createFuseSpark();
    jetSmokeEffect = createJetSmoke();
    jewelSparkEffect = createJewelSpark();
  }

  /**
   * Three-point curve: zero at birth, full at mid-life, zero again at the end.
   */
  private void configureScale(ScaledNumericValue scale) {
    scale.setActive(true);
    scale.setTimeline(new float[]{0, .5f, 1});
    scale.setScaling(new float[]{0, 1, 0});
  }

  /**
   * Two-point curve over the lifetime. reverse = false goes from 1 to 0, and reverse = true goes
   * from 0 to 1.
   */
  private void configureFade(ScaledNumericValue transp, boolean reverse) {
    transp.setActive(true);
    transp.setTimeline(new float[]{0, 1});
    float v1 = reverse ? 0f : 1f;
    float v2 = reverse ? 1f : 0f;
    transp.setScaling(new float[]{v1, v2});
  }

  private ParticleEffect createBombSmoke() {
    ParticleEffect res = createEmitter("bombSmoke", .9f, 1.2f, Color.WHITE, 1f, 2f, true);
    res.setContinuous(false);
    configureFade(res.getTransparency(), false);

    ScaledNumericValue angle = res.getAngle();
    // The angle curve is reused here with reverse = true. The high range of -45..45 is marked
    // relative and set on top of a low range of 0..360.
    configureFade(angle, true);
    angle.setLow(0, 360);
    angle.setRelative(true);
    angle.setHigh(-45f, 45f);

    return res;
  }

  private ParticleEffect createBombFire() {
    ParticleEffect res = createEmitter("bombFire", .5f, .7f, Color.WHITE, .3f, .7f, true);
    configureFade(res.getTransparency(), false);

    ScaledNumericValue angle = res.getAngle();
    configureFade(angle, true);
    angle.setLow(0, 360);
    angle.setRelative(true);
    angle.setHigh(-45f, 45f);

    return res;
  }

  private ParticleEffect createFuseSpark() {
    ParticleEffect res = createEmitter("fuseSpark", .1f, .2f, Color.YELLOW, .3f, .7f, true);
    configureFade(res.getXScale(), false);

    ScaledNumericValue speed = res.getVelocity();
    speed.setActive(true);
    speed.setHigh(0, 1);

    ScaledNumericValue rotation = res.getRotation();
    rotation.setActive(true);
    rotation.setHigh(0, 360);

    ScaledNumericValue angle = res.getAngle();
    angle.setActive(true);
    angle.setHigh(0, 360);

    return res;
  }

  private ParticleEffect createJetSmoke() {
    ParticleEffect res = createEmitter("jetSmoke", .2f, .3f, Color.WHITE, .3f, .6f, false);
    res.setContinuous(false);
    configureFade(res.getTransparency(), false);
    configureFade(res.getXScale(), true);
    res.getXScale().setLow(0.1f);

    ScaledNumericValue speed = res.getVelocity();
    speed.setActive(true);
    speed.setHigh(.5f, 2f);

    ScaledNumericValue rotation = res.getRotation();
    rotation.setActive(true);
    rotation.setHigh(-80f, -100f);

    ScaledNumericValue angle = res.getAngle();
    angle.setActive(true);
    angle.setHigh(0, 360);

    res.getXOffsetValue().setActive(true);
    res.getYOffsetValue().setActive(true);
    return res;
  }

  private ParticleEffect createJewelSpark() {
    ParticleEffect res = createEmitter("jewelSpark", .42f, .42f, Color.WHITE, .5f, .5f, true);
    configureScale(res.getXScale());
    ScaledNumericValue angle = res.getAngle();
    configureFade(angle, true);
    // Unlike the other emitters, jewel sparks get a single fixed low angle of 90 and a high angle
    // of -90, with no random range.
    angle.setLow(90);
    angle.setHigh(-90);
    return res;
  }

  public ParticleEffect createBubble() {
    Color outline = GlowRenderer.outlineColor;
    ParticleEffect res = createEmitter("bubble", .1f, .2f, outline, .3f, .7f, false);
    // The bubble transparency rises from 0 to full within the first tenth of the life and then
    // falls back to 0.
    res.getTransparency().setTimeline(new float[]{0, .1f, 1});
    res.getTransparency().setScaling(new float[]{0, 1, 0});
    res.getVelocity().setActive(true);
    res.getVelocity().setHigh(.4f, .8f);
    res.getRotation().setActive(true);
    res.getRotation().setHigh(90);
    return res;
  }

  /**
   * front chooses which draw layer the emitter joins. Every emitter lands in exactly one of
   * frontEmitters and backEmitters, and always in allEmitters.
   */
  public ParticleEffect createEmitter(String imgName, float szFrom, float szTo, Color color, float spawnTime, float spawnTimeVar, boolean front) {
    TileSprite texture = renderer.game.app.imageLoader.getSprite("postWater/eff/" + imgName);
    final Sprite emitter = new Sprite(texture.region);
    ParticleEffect res = new ParticleEffect();
    // Each emitter holds at most 64 particles. spawnBubbles checks against this cap.
    res.setMaxParticleCount(64);
    // Life times are given in seconds and scaled by 1000 here. For example, bomb smoke's 1 and 2
    // become 1000 and 2000.
    res.getLife().setHigh(spawnTime * 1000, spawnTimeVar * 1000);
    res.setSprites(Array.with(emitter));
    // Particle size range is the texture frame width scaled by szFrom..szTo. For example, fuse
    // sparks use 0.1 to 0.2 frame widths.
    res.getXScale().setHigh(texture.frameWidth * szFrom, texture.frameWidth * szTo);
    res.getTint().setColors(new float[]{color.r, color.g, color.b});
    res.getTransparency().setHigh(1);
    allEmitters.add(res);
    (front ? frontEmitters : backEmitters).add(res);

    return res;
  }

  public void rotateAll(float angle) {
    for (ParticleEffect emitter : allEmitters) {
      rotateParticles(emitter, angle);
    }
  }

  private static final Vector2 tmpPos = new Vector2();

  /**
   * For each bomb, the fuse point is the offset (radius, radius) rotated by the bomb's angle about
   * its position. With radius 0.5, the offset is (0.5, 0.5) before rotation. Each bomb starts one
   * fuse-spark emission per call with its tint left unchanged.
   */
  private void emitFromCreatures() {
    Array<Projectile> bullets = renderer.game.round.bombs;
    for (Projectile b : bullets) {
      tmpPos.set(b.radius, b.radius);
      MathUtils.rotatedBy(tmpPos, b.getAngle(), b.getPosition());
      fuseSparkEffect.setPosition(tmpPos.x, tmpPos.y);
      applyTint(fuseSparkEffect, 0);
    }

    Array<Effect> effects = renderer.game.round.terrain.effects;
    for (Effect effect : effects) {
      if (effect instanceof WallBomb) {
        WallBomb spark = (WallBomb) effect;
        // Remote wall bombs emit no fuse sparks. Local ones use a fixed offset of (0.4, 0.2)
        // turned by the owner's angle about the bomb's position.
        if (spark.remote) continue;
        tmpPos.set(2 * .2f, .2f);
        MathUtils.rotatedBy(tmpPos, spark.owner.getAngle(), spark.pos);
        fuseSparkEffect.setPosition(tmpPos.x, tmpPos.y);
        applyTint(fuseSparkEffect, 0);
      }
    }
  }

  private static final Vector2 jetPos = new Vector2();

  private void emitJetFlames() {
    HamsterPlayer player = renderer.game.round.player;
    // Smoke is emitted only while the player is in the JET state. The timer counts down by a fixed
    // step of about 0.0167 per call, so with a reset value of 0.1 a puff pair comes out roughly
    // every six calls.
    if (player.state != MoveState.JET) return;
    if (jetTimer > 0) {
      jetTimer -= 0.016666668f;
      return;
    }
    jetTimer = .1f;
    Vector2 pos = renderer.heroRenderer.position;
    Vector2 velo = player.getVelocity();
    float angle = renderer.heroRenderer.angle;
    // The emitter's low x and y offsets are set to the player's current velocity.
    jetSmokeEffect.getXOffsetValue().setLow(velo.x);
    jetSmokeEffect.getYOffsetValue().setLow(velo.y);

    // There are two nozzles, mirrored at x = ±0.44 and y = -0.48 in hero space and rotated by the
    // hero's drawn angle. Each gets its own start with tint darkened by up to 0.4.
    jetPos.set(-.44000003f, -.48000002f);
    MathUtils.rotatedBy(jetPos, angle, pos);
    jetSmokeEffect.setPosition(jetPos.x, jetPos.y);
    applyTint(jetSmokeEffect, .4f);

    jetPos.set(.44000003f, -.48000002f);
    MathUtils.rotatedBy(jetPos, angle, pos);
    jetSmokeEffect.setPosition(jetPos.x, jetPos.y);
    applyTint(jetSmokeEffect, .4f);
  }

  private static final Vector2 jewelPos = new Vector2();
  private static final Vector2 ringPos = new Vector2();

  private void emitFromItems() {
    Array<Breakable> items = renderer.game.round.breakables;
    // With no breakables the timer is left alone, so sparks resume at once when breakables exist
    // again.
    if (items.size == 0) return;
    if (jewelTimer > 0) {
      jewelTimer -= 0.016666668f;
      return;
    }
    // The next spark waits a random 2 to 3 time units. The spark itself goes at a random distance
    // from 0 to size from a random breakable's position, in a random direction.
    jewelTimer = random(2f, 3f);
    Breakable item = items.random();
    jewelPos.set(random(0f, item.size), 0);
    MathUtils.rotatedBy(jewelPos, random(360f), item.getPosition());
    jewelSparkEffect.setPosition(jewelPos.x, jewelPos.y);
    applyTint(jewelSparkEffect, 0);
  }

  private static final Vector2 tmpVec = new Vector2();

  public void rotateParticles(ParticleEffect emitter, float angle) {
    // The emitter is skipped when nothing is alive, so the center is not even read.
    if (emitter.getActiveCount() <= 0) return;
    Vector2 center = renderer.game.round.terrain.body.position;

    boolean[] flags = emitter.activeFlags;
    Particle[] particles = emitter.particles;

    // Particle positions are taken at the center of the bounds by adding half-extents, rotated
    // about center, then shifted back.
    final float sx = emitter.getBoundingBox().getWidth() / 2;
    final float sy = emitter.getBoundingBox().getHeight() / 2;
    for (int i = 0, n = flags.length; i < n; i++) {
      if (!flags[i]) continue;
      // turn each live particle around the water center by angle
      Particle particle = particles[i];
      tmpVec.set(particle.getX(), particle.getY());
      tmpVec.add(sx, sy);
      tmpVec.sub(center);
      MathUtils.rotate(tmpVec, angle, false);
      tmpVec.add(center);
      tmpVec.sub(sx, sy);
      particle.setPosition(tmpVec.x, tmpVec.y);
    }
  }

  /**
   * Spawning runs before the update loop, so particles started this call are also advanced in it.
   */
  public void updateEmitters() {
    spawnBubbles();
    emitFromCreatures();
    emitJetFlames();
    emitFromItems();

    for (ParticleEffect effect : allEmitters) {
      effect.update(0.016666668f);
    }
  }

  public void spawnBubbles() {
    Array<WaterCell> cells = renderer.game.round.terrain.waterCells;
    for (WaterCell cell : cells) {
      // Cells that fail the random pick for their poison spawn no bubbles this frame.
      if (!randomBoolean(cell.poison)) continue;
      // The loop uses break rather than continue: once the bubble emitter is full, no later cell
      // spawns bubbles this call.
      if (bubbleEffect.getMaxParticleCount() <= bubbleEffect.getActiveCount()) break;
      float shrinkage = cell.water * 0.012656251f;
      if (shrinkage < .1f * HexVertex.AREA) continue;
      // The fractional part becomes a chance of one more bubble. For example, f = 2.3 gives n = 2,
      // and 3 with a 30% chance. Values of f below 1 usually give 0 and skip the cell.
      float f = 6* shrinkage * 0.016666668f;
      int n = (int) f;
      if (randomBoolean(f - n)) n++;
      if (n <= 0) continue;

      Vector2 oPos = cell.vertex.getUpperCell().getScreenPos();
      float y = oPos.y;
      float lowY = cell.surface.midHeight - .2f;
      // When the top is above the surface bottom, bubbles start at a random height between them.
      if (y < lowY) y = random(y, lowY);

      Vector2 rightPos = cell.vertex.getScreenPos();
      float angle = cell.vertex.getScreenAngle();
      // Horizontal range is the hex boundary at that height and angle, relative to the vertex
      // position.
      Range r = HexMath.getBoundaryRange(y - rightPos.y, angle);

      for (int i = 0; i < n; i++) {
        float x = random(r.min, r.max);
        float wx = x + rightPos.x;
        bubbleEffect.setPosition(wx, y);
        applyTint(bubbleEffect, 0);
        // The emitter can fill up in the middle of a cell, so the whole method returns as soon as
        // the cap is hit.
        if (bubbleEffect.getMaxParticleCount() <= bubbleEffect.getActiveCount()) return;
      }

    }
  }

  public void emitBurst(Vector2 center, boolean inSolid) {
    // Smoke ring with radius 2 only when inSolid is false; the fire ring with radius 1.7 is always
    // emitted.
    if (!inSolid) {
      for (int i = 0; i < 30; i++) {
        ringPos.set(random(0f, 2f), 0);
        // The radius is uniform in 0..2 and the direction is uniform, so the points fill a disc
        // and cluster toward its center rather than lying on a circle.
        MathUtils.rotate(ringPos, random(0, 360));
        ringPos.add(center);
        bombSmokeEffect.setPosition(ringPos.x, ringPos.y);
        applyTint(bombSmokeEffect, .4f);
      }
    }
    for (int i = 0; i < 30; i++) {
      ringPos.set(random(0f, 1.7f), 0);
      MathUtils.rotate(ringPos, random(0, 360));
      ringPos.add(center);
      bombFireEffect.setPosition(ringPos.x, ringPos.y);
      applyTint(bombFireEffect, .6f);
    }
  }

  /**
   * The tint is only changed when maxDarkening is not zero. Every call starts an emission at the
   * emitter's current position.
   */
  public void applyTint(ParticleEffect effect, float maxDarkening) {
    if (maxDarkening != 0) {
      float[] values = effect.getTint().getColors();
      // A single gray factor goes on all three channels. For example, maxDarkening 0.4 gives a
      // factor between 0.6 and 1.
      float tint = random(1 - maxDarkening, 1f);
      values[0] = tint;
      values[1] = tint;
      values[2] = tint;
    }
    effect.start();
  }

  /**
   * Resets every emitter from both layers.
   */
  public void clearAll() {
    for (ParticleEffect emitter: allEmitters) {
      emitter.reset();
    }
  }

  public void drawEmitters(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, boolean front) {
    for (ParticleEffect effect : (front ? frontEmitters : backEmitters)) {
      // Emitters with no live particles are skipped without a draw call.
      if (effect.getActiveCount() <= 0) continue;
      effect.draw(batch);
    }
  }
}
