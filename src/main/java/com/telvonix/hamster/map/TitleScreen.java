/*
 * Runs the title scene: a rotating background, falling jewels, the title image, and buttons to
 * play, switch music and sound, and choose a language. update handles the buttons and opens the
 * exit dialog when space is pressed. While that dialog is visible, the title buttons take no
 * input, drawHand gets false for them, and the dialog draws on top. The music button's two flags
 * carry the music and sound settings into each click and back out of it.
 */
package com.telvonix.hamster.map;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.Button;
import com.telvonix.hamster.KeyState;
import com.telvonix.hamster.KeyStates;
import com.telvonix.hamster.gfx.TileSprite;
import com.telvonix.hamster.state.PlayerState;
import com.telvonix.mathutil.ParticleEffect;

public class TitleScreen implements Scene {
  public final GameState owner;
  public final TileSprite bgTexture;
  private final TileSprite titleTexture;
  /**
   * Set to the length of the virtual size, the screen diagonal; used both for the background size
   * and for the jewel speed.
   */
  private final float bgScale;
  private final ParticleEffect jewelEffect;
  public final Button playButton;
  private final Button musicButton;
  private final Button langButton;
  private final TitleDialog dialogs;

  public TitleScreen(GameState owner) {
    this.owner = owner;
    bgTexture = owner.game.imageLoader.getSprite("bg/bg");
    titleTexture = owner.game.imageLoader.getSprite("ui/title/title");
    KeyStates keys = owner.game.displayInfo.keys;
    playButton = createButton("bPlay", null, null, 0, -0.8f, 0.3f, keys.escapeKey);
    Vector2 virtualSize = owner.game.displayInfo.virtualSize;
    // Music sits one button size in from the bottom-left corner; the language button is 0.44, two
    // sizes, to its right.
    musicButton = createButton("bMusic", "bSound", "bNoSound", -virtualSize.x / 2 + 0.22f, -virtualSize.y/2 + 0.22f, 0.22f, keys.keyV);
    langButton = createButton("bLang", null, null, -virtualSize.x / 2 + 0.22f * 2 + 0.22f, -virtualSize.y/2 + 0.22f, 0.22f, keys.keyS);
    bgScale = virtualSize.len();
    jewelEffect = createJewelEffect();
    dialogs = new TitleDialog(this);
  }

  // jewels falling from the top edge of the screen
  private ParticleEffect createJewelEffect() {
    TileSprite jewel = owner.game.imageLoader.getSprite("ui/title/jewel");
    Sprite jewelReg = new Sprite(jewel.region);
    ParticleEffect effect = new ParticleEffect();
    // At most 64 jewels exist at once, all drawn from the one jewel region.
    effect.setMaxParticleCount(64);
    effect.setSprites(com.badlogic.gdx.utils.Array.with(jewelReg));
    float baseSize = jewel.frameHeight;
    // Jewels are drawn at 0.12 to 0.14 of the sprite's frame height.
    effect.getXScale().setHigh(baseSize * 0.12f, baseSize * 0.14f);
    effect.getTint().setColors(new float[]{1f, 1f, 1f});
    float lifeS = 0.5f;
    // The emitter counts time in milliseconds.
    effect.getDuration().setLow(lifeS * 1000);
    effect.setContinuous(false);
    // Velocity grows with the background scale; at a scale of 0.5 it is 1 unit per second.
    float viewPXScale = bgScale / 0.5f;
    effect.getVelocity().setActive(true);
    effect.getVelocity().setHigh(viewPXScale);
    effect.getEmission().setHigh(0.3f * 1000, 1.02f * 1000);
    effect.getTransparency().setHigh(1);
    // Emitted half a unit above the top edge, so the jewels enter from off screen.
    effect.setPosition(0, owner.game.displayInfo.virtualSize.y / 2 + 0.5f);
    effect.getLife().setActive(true);
    effect.getLife().setHigh(lifeS * 1000, lifeS * 1500);
    effect.getAngle().setActive(true);
    float angle = -90f;
    float angleDev = 35f;
    // Angles run from -125 to -55 degrees, a downward fan 35 degrees to either side of straight
    // down.
    effect.getAngle().setHigh(angle - angleDev, angle + angleDev);
    float rotSpeed = 1080f;
    effect.getRotation().setActive(true);
    effect.getRotation().setRelative(true);
    effect.getRotation().setHigh(-rotSpeed, rotSpeed);
    effect.getRotation().setLow(0, 360);
    effect.getRotation().setScaling(new float[]{0, 1});
    effect.getRotation().setTimeline(new float[]{0, 1});
    effect.setAdditive(true);
    effect.start();
    return effect;
  }

  @SuppressWarnings("SameParameterValue")
  public Button createButton(String name, String soundOnName, String soundOffName, float x, float y, float size, KeyState key) {
    TileSprite sprite = owner.game.imageLoader.getSprite("ui/title/" + name);
    // The second sprite is loaded only when an off-state name is given, so plain buttons get null
    // for both extra sprites; the music button gets bSound here and bNoSound as altSprite.
    TileSprite soundOnSprite = soundOffName == null ? null : (owner.game.imageLoader.getSprite("ui/title/" + soundOnName));
    Vector2 center = new Vector2(x, y);
    Button res = new Button(owner.game.displayInfo, center, null, size, sprite, soundOnSprite, null, false, key,
            owner.game.soundManager);
    if (soundOffName != null) {
      res.altSprite = owner.game.imageLoader.getSprite("ui/title/" + soundOffName);
    }
    return res;
  }


  @Override
  public void show() {
  }

  @Override
  public void update(Vector2 touchPos, Vector2 lastDragPos) {
    PlayerState settings = owner.game.playerState;
    // Computed before the dialog updates, so in the frame that opens the dialog the title buttons
    // still take input.
    boolean drawButtons = !dialogs.isVisible();
    playButton.update(touchPos, lastDragPos, drawButtons);
    if (playButton.clicked) {
      owner.openScene(owner.mainMenu);
    }
    // selected is set from music being on and altSide from sound being on before update, so a click
    // reads the toggled state.
    musicButton.selected = settings.musicEnabled;
    musicButton.altSide = settings.soundEnabled;
    musicButton.update(touchPos, lastDragPos, drawButtons);
    if (musicButton.clicked) {
      settings.musicEnabled = !musicButton.altSide;
      // Music and sound are muted together, unmuted together, or sound alone is muted; the music
      // is restarted only from the both-on or both-off state, the clicks that switch it.
      settings.soundEnabled = musicButton.selected && !musicButton.altSide;
      if (musicButton.selected == musicButton.altSide) {
        owner.game.soundManager.startMusic();
      }
    }
    langButton.update(touchPos, lastDragPos, drawButtons);
    if (langButton.clicked) {
      owner.openScene(owner.languageList);
    }
    // The effect advances a fixed 1/60 s per update rather than the real frame time, so its speed
    // follows the update rate.
    float tpf = 1f / 60f;
    jewelEffect.update(tpf);

    // Space is also the dialog's cancel key; the dialog's justShown flag keeps this same press
    // from cancelling it at once.
    boolean isAnyKey = owner.game.displayInfo.keys.spaceKey.isJustPressed();
    if (!dialogs.visible && isAnyKey) {
      dialogs.show();
    }
    dialogs.update(touchPos, lastDragPos);
  }

  @Override
  public void hide() {
  }

  @Override
  public void draw() {
    boolean drawButtons = !dialogs.isVisible();
    // The background's rotation grows by 10 per unit of elapsed.
    owner.draw(bgTexture, Vector2.Zero, bgScale, owner.elapsed * 10);
    owner.draw(jewelEffect);
    owner.draw(titleTexture, Vector2.Zero, 1, 0);

    owner.drawHand(playButton, drawButtons);

    owner.drawHand(musicButton, drawButtons);
    owner.drawHand(langButton, drawButtons);
    // The footer text is centered at y = -0.325 across twice the screen width.
    owner.drawText(owner.game.fonts.titleFont, owner.game.strings.footerText, 0, -0.325f, owner.game.displayInfo.virtualSize.x * 2, 1, null);
    dialogs.draw();
  }

  @Override
  public boolean isModal() {
    return true;
  }
}
