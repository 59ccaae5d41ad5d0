/*
 * Builds the game's services in create() in dependency order and then drives one frame per
 * render() call. Each frame either the level session or the menu scenes of GameState update and
 * draw, depending on whether levelLoader.loading is set; sound, life regeneration and, on the
 * phone, remote configuration then update in both modes. Progress is saved whenever the
 * application pauses. The platform fields are set by the launcher before create() runs and stay
 * null on the desktop.
 */
package com.telvonix.hamster;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.telvonix.hamster.control.GameSession;
import com.telvonix.hamster.gfx.ImageLoader;
import com.telvonix.hamster.map.GameState;
import com.telvonix.hamster.platform.ConfigLoader;
import com.telvonix.hamster.platform.RatingDialog;
import com.telvonix.hamster.platform.Sharer;
import com.telvonix.hamster.sound.SoundManager;
import com.telvonix.hamster.state.GameSaver;
import com.telvonix.hamster.state.LifeRegen;
import com.telvonix.hamster.state.PlayerState;

/**
 * The application: creates and holds the services that the screens and systems reach through it,
 * one field per service, and runs one frame per render call.
 */
public class Game implements ApplicationListener {
  /**
   * Height of the display in world units; the width follows the aspect ratio.
   */
  public static final float VIRTUAL_HEIGHT = 4.8f;

  public DisplayInfo displayInfo;
  public ImageLoader imageLoader;
  public Fonts fonts;
  public Strings strings;
  public PlayerState playerState;
  public GameSaver gameSaver;
  public LifeRegen lifeRegen;
  public SoundManager soundManager;
  public Store store;
  public LevelLoader levelLoader;
  public GameSession gameSession;
  public GameState gameState;
  /** The phone's platform bridge (android.AndroidPlatform), set by AndroidLauncher; null on the desktop. */
  public Object platform;
  /** Shares a finished level on the phone; null on the desktop. */
  public Sharer sharer;
  /** Remote configuration on the phone; null on the desktop. */
  public ConfigLoader configLoader;
  /** Asks the player to rate the game on the phone; null on the desktop. */
  public RatingDialog ratingDialog;

  @Override
  public void create() {
    // The world is 4.8 units tall, so a 1920 pixel tall screen gives 400 pixels per unit.
    displayInfo = new DisplayInfo(Gdx.graphics.getHeight() / VIRTUAL_HEIGHT);
    imageLoader = new ImageLoader();
    fonts = new Fonts(displayInfo);
    playerState = new PlayerState();
    // Strings needs fonts built first, because setLanguage generates them, and fonts need
    // displayInfo for their pixel size.
    strings = new Strings(fonts);
    // The saver loads the saved progress and language code; the texts follow that code.
    gameSaver = new GameSaver(this);
    strings.setLanguage(strings.langCode);
    lifeRegen = new LifeRegen(this);
    soundManager = new SoundManager(this);
    store = new Store();
    levelLoader = new LevelLoader(this);
    gameSession = new GameSession(this);
    gameState = new GameState(this);
    gameState.showScene(true);
  }

  @Override
  public void render() {
    displayInfo.update();
    // A non-null loading means a level is running; LevelLoader sets and clears it.
    if (levelLoader.loading != null) {
      // The session steps the round, then draws the world and its HUD.
      gameSession.update();
      gameSession.render();
    } else {
      gameState.update();
      gameState.render();
    }
    soundManager.update();
    lifeRegen.updateTimer();
    // Only the phone sets configLoader, so the desktop skips this step.
    if (configLoader != null) configLoader.update(this);
  }

  @Override
  public void resize(int width, int height) {
  }

  @Override
  public void pause() {
    // Saving on pause also covers the game being closed, since pause runs first.
    gameSaver.save();
  }

  @Override
  public void resume() {
  }

  @Override
  public void dispose() {
    // The backends call pause, which saves, before dispose.
    soundManager.stopAll();
  }
}
