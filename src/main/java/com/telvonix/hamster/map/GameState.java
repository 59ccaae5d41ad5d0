package com.telvonix.hamster.map;

import com.badlogic.gdx.graphics.b;
import com.badlogic.gdx.graphics.g2d.s;
import com.badlogic.gdx.math.h;
import com.telvonix.common.CameraUtils;
import com.telvonix.mathutil.ParticleEffect;
import com.telvonix.hamster.Game;
import com.telvonix.hamster.GrabHandle;
import com.telvonix.hamster.Level;
import com.telvonix.hamster.ListRow;
import com.telvonix.hamster.anim.Anim;
import com.telvonix.hamster.render.GfxUtils;

/**
 * Owns the shared camera and sprite batch that every screen draws through, and holds the one
 * active scene.
 */
public class GameState {
  private final s batch;
  public final com.badlogic.gdx.graphics.m camera;
  /**
   * Colour the frame is cleared to before the active scene draws.
   */
  public static final b FRAME_CLEAR = new b(808867583);

  public final Game game;
  /**
   * Shared and mutated by setFadeAlpha, so every user sees the last alpha set.
   */
  public static final b fadeColor = new b(b.c);

  public final TitleScreen titleScreen;
  public final LanguageList languageList;
  public final MainMenuScreen mainMenu;
  public final ShopScreen shopScreen;
  public Scene scene;
  public final com.badlogic.gdx.math.h tmpPos1 = new com.badlogic.gdx.math.h();
  public final com.badlogic.gdx.math.h tmpPos2 = new com.badlogic.gdx.math.h();
  public float elapsed;

  public GameState(Game game1) {
    game = game1;
    final h logicalSize = game.displayInfo.size;
    // The camera spans the logical display size, so world units match that size rather than
    // physical pixels.
    camera = new com.badlogic.gdx.graphics.m(logicalSize.d, logicalSize.e);
    camera.a();
    batch = new s();
    batch.a(camera.f);
    // Screens are built after the batch and camera exist, because they receive this object and may
    // reach into it.
    titleScreen = new TitleScreen(this);
    languageList = new LanguageList(this);
    mainMenu = new MainMenuScreen(this);
    shopScreen = new ShopScreen(this);
  }

  private boolean isLevelLoading() {
    return game.levelHolder.loading != null;
  }

  /**
   * The shop ticks even while a level is loading; the scene and the elapsed time do not advance
   * then.
   */
  public void update() {
    shopScreen.tick();
    if (isLevelLoading()) return;
    // Fixed step of 1/60 s per call, independent of real frame time.
    elapsed += 0.016666668F;
    // Both touch points are converted to world space into reused vectors, so the scene must not
    // keep references to them.
    CameraUtils.screenToWorld(camera, game.displayInfo.leftTouch.start, tmpPos1);
    CameraUtils.screenToWorld(camera, game.displayInfo.leftTouch.current, tmpPos2);
    scene.update(tmpPos1, tmpPos2);
  }

  public void setFadeAlpha(float alpha) {
    fadeColor.L = alpha;
    batch.a(fadeColor);
  }

  public void setColor(b color) {
    batch.a(color);
  }

  public void drawText(com.badlogic.gdx.graphics.g2d.b font, CharSequence text, float x, float y, float width, int size, Boolean heightByNextLine) {
    GfxUtils.drawText(batch, font, text, x, y, width, size, heightByNextLine);
  }

  public void draw(ParticleEffect effect) {
    effect.draw(batch);
  }

  public void drawHands(GrabHandle hand, b color) {
    hand.draw(batch, color);
  }

  public void drawHand(GrabHandle hand, boolean skipIfCantGo) {
    hand.draw(batch, skipIfCantGo);
  }

  /**
   * The old scene is hidden before the new one is shown; null is allowed and leaves no scene
   * active.
   */
  public void setScene(Scene scene) {
    if (this.scene != null) this.scene.hide();
    this.scene = scene;
    if (this.scene != null) this.scene.show();
  }

  public void draw(ListRow row) {
    row.draw(batch);
  }

  public void draw(Anim anim, h pos, float width, float height) {
    anim.draw(batch, pos, width, height);
  }

  /**
   * Must not be called while a load is in progress; the scene is cleared so nothing updates or
   * draws during loading.
   */
  public void startLevel(Level level) {
    if (isLevelLoading()) throw new AssertionError();
    setScene(null);
    game.levelHolder.start(level);
  }

  public void showScene(boolean loaded) {
    if (isLevelLoading()) throw new AssertionError();
    // The title screen is shown when loaded is true, otherwise the main menu, followed by the
    // return action.
    setScene(loaded ? titleScreen : mainMenu);
    game.titleScreen.onMenuShown();
    if (!loaded) {
      game.hud.returnAction.run(game);
    }
  }


  /**
   * Nothing is drawn while loading, which also keeps a null scene from being touched.
   */
  public void render() {
    if (!isLevelLoading()) {
      GfxUtils.clear(FRAME_CLEAR);
      boolean modal = scene.isModal();
      if (modal) {
        batch.b();
      }
      scene.draw();
      if (modal) {
        batch.d();
      }
    }
  }

  public void setBlend(boolean source) {
    GfxUtils.setAdditive(batch, source);
  }

  public void clear() {
    batch.a(b.c);
  }

  public void flush() {
    batch.c();
  }
}
