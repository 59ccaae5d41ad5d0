/*
 * Owns the sprite batch and a camera sized to the display's virtual size, creates the menu
 * screens, and switches between Scene objects, passing the per-frame update and draw on to the
 * current one. Touch positions are turned into world coordinates before update. Both update and
 * render skip the scene while the level loader reports a level in progress. Every scene change
 * calls hide on the old scene before show on the new one. startLevel clears the scene and hands
 * control to the level loader, and showScene brings the menus back once loading is idle.
 */
package com.telvonix.hamster.map;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.mathutil.CameraUtils;
import com.telvonix.mathutil.ParticleEffect;
import com.telvonix.hamster.Game;
import com.telvonix.hamster.Button;
import com.telvonix.hamster.Level;
import com.telvonix.hamster.ListRow;
import com.telvonix.hamster.gfx.TileSprite;
import com.telvonix.hamster.render.GfxUtils;

public class GameState {
  private final SpriteBatch batch;
  public final OrthographicCamera camera;
  public static final Color FRAME_CLEAR = new Color(808867583);

  public final Game game;
  /**
   * This colour is static and so shared by all instances; setFadeAlpha changes its alpha in place.
   */
  public static final Color fadeColor = new Color(Color.WHITE);

  public final TitleScreen titleScreen;
  public final LanguageList languageList;
  public final MainMenuScreen mainMenu;
  public final ShopScreen shopScreen;
  public Scene scene;
  /**
   * The scene that openScene left; the language list and the map return to it.
   */
  public Scene previousScene;
  public final Vector2 tmpPos1 = new Vector2();
  public final Vector2 tmpPos2 = new Vector2();
  public float elapsed;

  public GameState(Game game) {
    this.game = game;
    final Vector2 logicalSize = game.displayInfo.virtualSize;
    camera = new OrthographicCamera(logicalSize.x, logicalSize.y);
    camera.update();
    batch = new SpriteBatch();
    // The projection is copied into the batch only here, so a later camera change needs another
    // setProjectionMatrix call.
    batch.setProjectionMatrix(camera.combined);
    titleScreen = new TitleScreen(this);
    languageList = new LanguageList(this);
    mainMenu = new MainMenuScreen(this);
    shopScreen = new ShopScreen(this);
  }

  private boolean isLevelLoading() {
    return game.levelLoader.loading != null;
  }

  public void update() {
    // This runs before the loading check, so purchase handling goes on even while a level loads.
    shopScreen.onPurchased();
    if (isLevelLoading()) return;
    // Time advances by a fixed 1/60 second per call, whatever the real frame time is.
    elapsed += 0.016666668F;
    CameraUtils.screenToWorld(camera, game.displayInfo.leftTouch.pressPos, tmpPos1);
    CameraUtils.screenToWorld(camera, game.displayInfo.leftTouch.pos, tmpPos2);
    // scene is null after startLevel; this line relies on update returning early until showScene
    // sets a scene again.
    scene.update(tmpPos1, tmpPos2);
  }

  public void setFadeAlpha(float alpha) {
    fadeColor.a = alpha;
    batch.setColor(fadeColor);
  }

  public void setColor(Color color) {
    batch.setColor(color);
  }

  public void drawText(BitmapFont font, CharSequence text, float x, float y, float width, int lineOffset, Boolean align) {
    GfxUtils.drawText(batch, font, text, x, y, width, lineOffset, align);
  }

  public void draw(ParticleEffect effect) {
    effect.draw(batch);
  }

  public void drawLabels(Button hand, BitmapFont font) {
    hand.drawLabels(batch, font);
  }

  public void drawHand(Button hand, boolean skipIfCantGo) {
    hand.drawHand(batch, skipIfCantGo);
  }

  public void setScene(Scene scene) {
    if (this.scene != null) this.scene.hide();
    this.scene = scene;
    if (this.scene != null) this.scene.show();
  }

  /**
   * Shows scene like setScene, remembering the scene it leaves as previousScene.
   */
  public void openScene(Scene scene) {
    previousScene = this.scene;
    setScene(scene);
  }

  public void draw(ListRow row) {
    row.draw(batch);
  }

  public void draw(TileSprite sprite, Vector2 pos, float size, float angle) {
    sprite.draw(batch, pos, size, angle);
  }

  public void startLevel(Level level) {
    if (isLevelLoading()) throw new AssertionError();
    setScene(null);
    game.levelLoader.start(level);
  }

  public void showScene(boolean loaded) {
    if (isLevelLoading()) throw new AssertionError();
    // The title screen is shown when loaded is true, otherwise the main menu, whose map cells are
    // then refreshed from the progress the level left.
    setScene(loaded ? titleScreen : mainMenu);
    game.soundManager.playLobbyMusic();
    if (!loaded) {
      mainMenu.worldMap.refreshStates();
    }
  }


  public void render() {
    if (!isLevelLoading()) {
      GfxUtils.clearScreen(FRAME_CLEAR);
      // Only modal scenes have their draw wrapped in begin and end here; other scenes draw with no
      // batch opened by this method.
      boolean modal = scene.isModal();
      if (modal) {
        batch.begin();
      }
      scene.draw();
      if (modal) {
        batch.end();
      }
    }
  }

  public void setBlend(boolean additive) {
    GfxUtils.setBlend(batch, additive);
  }

  public void resetColor() {
    batch.setColor(Color.WHITE);
  }

  public void dispose() {
    batch.dispose();
  }
}
