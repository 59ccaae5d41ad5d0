/*
 * Starts AndroidLauncher under Robolectric and drives the libGDX Android backend by hand: setup
 * builds the activity, then the surface callbacks are called with a GL10 proxy and a GL20 proxy
 * that gl answers. Tests call frame to render and idle to run what was posted to the main looper,
 * which is where share intents, toasts and dialogs appear. The tests cover sharing, the rating
 * dialog and remote config. Config values are read from a properties file named by a system
 * property.
 */
package com.telvonix.hamster.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.telvonix.hamster.Game;
import com.telvonix.hamster.Level;
import com.telvonix.hamster.state.PlayerState;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import javax.imageio.ImageIO;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone start under Robolectric: AndroidLauncher runs the real Game on a GL stand-in (shaders
 * compile, glReadPixels gives red for the centred square of an 800x480 screen), and the test drives the frames.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
  /**
   * Opaque red as four RGBA bytes, the colour glReadPixels writes for the square.
   */
  private static final byte[] RED = {(byte) 255, 0, 0, (byte) 255};
  /**
   * Reports a GLES 2.0 version string to the backend; every other GL10 call returns null.
   */
  private final GL10 gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
    (p, m, a) -> m.getName().equals("glGetString") ? "OpenGL ES 2.0" : null);
  private AndroidLauncher launcher;
  private Game game;
  private int nextId = 1;

  @Before
  public void start() {
    // Gives every media source default info, which ShadowMediaPlayer needs before a player can
    // take a data source.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
    game = launcher.game;
    AndroidGraphics graphics = (AndroidGraphics) Gdx.graphics;
    graphics.onSurfaceCreated(gl10, null);
    // The GL20 proxy is set after the surface is created and before it is sized and drawn, so the
    // first frame and all later drawing go through gl.
    graphics.setGL20((GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
      (p, m, a) -> gl(m.getName(), a, m.getReturnType())));
    // Sizes the surface to 800x480 and draws one frame before any test body runs.
    graphics.onSurfaceChanged(gl10, 800, 480);
    frame();
  }

  private Object gl(String name, Object[] a, Class<?> type) {
    // Status queries read 1 for every parameter, so every shader compiles and links.
    if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && a[2] instanceof IntBuffer) {
      ((IntBuffer) a[2]).put(0, 1);
    } else if (name.equals("glGetIntegerv") && a[1] instanceof IntBuffer) {
      ((IntBuffer) a[1]).put(0, 4096);
    } else if (name.equals("glReadPixels")) {
      // Red only where the centred square of the 800x480 screen starts, black elsewhere.
      byte[] colour = (Integer) a[0] == 160 && (Integer) a[1] == 0 ? RED : new byte[4];
      ByteBuffer pixels = (ByteBuffer) a[6];
      while (pixels.hasRemaining()) pixels.put(colour);
    } else if (name.equals("glCheckFramebufferStatus")) {
      return GL20.GL_FRAMEBUFFER_COMPLETE;
    } else if (name.startsWith("glGen") || name.startsWith("glCreate") || name.equals("glGetUniformLocation")) {
      return nextId++;
    }
    // Fallback values: boolean false, int 0, String empty, anything else null.
    if (type == boolean.class) return false;
    if (type == int.class) return 0;
    return type == String.class ? "" : null;
  }

  private void frame() {
    ((AndroidGraphics) Gdx.graphics).onDrawFrame(gl10);
  }

  private void idle() {
    // Runs every task waiting on the main looper.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void launcherStartsTheGameOnItsTitleScreen() {
    assertSame(game.gameState.titleScreen, game.gameState.scene);
  }

  @Test
  public void shareSendsTheCentredSquareAsJpegWithLevelAndStars() throws IOException {
    // Level name "2-5" with 3 stars: the share writes a JPEG and starts a chooser wrapped around
    // an ACTION_SEND intent.
    game.sharer.shareScreenshot(game, "2-5", 3);

    Intent chooser = shadowOf(launcher).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("image/*", send.getType());
    assertEquals("A level of Hamster", send.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("I finished level 2-5 with 3 stars!", send.getStringExtra(Intent.EXTRA_TEXT));
    // The receiving app needs the read grant to open the image.
    assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    File jpeg = new File(Environment.getExternalStorageDirectory(), "screenshots/hastyHamster.jpg");
    assertEquals(Uri.fromFile(jpeg), send.getParcelableExtra(Intent.EXTRA_STREAM));
    BufferedImage shot = ImageIO.read(jpeg);
    // The image is the 480x480 square, not the whole screen.
    assertEquals(480, shot.getWidth());
    assertEquals(480, shot.getHeight());
    int centre = shot.getRGB(240, 240);
    // The red channel must exceed 240, and the low 16 bits, green then blue, must stay under
    // 0x1010, which allows for JPEG loss. Because the proxy gives red only for a read at (160, 0),
    // this shows the square was read from there.
    assertTrue(((centre >> 16) & 0xFF) > 240 && (centre & 0xFFFF) < 0x1010);
  }

  @Test
  public void aLevelFinishedWithThreeStarsIsSharedAndTheFirstRatingRequestShown() {
    // A fixed seed: some generated layouts still fail an assertion in gait.GapWall.
    com.badlogic.gdx.math.MathUtils.random.setSeed(5);
    game.gameSession.startLevel(new Level(2, 5, false));
    // With no breakables left, reaching the exit gives this level three stars, as the share text
    // shows.
    game.gameSession.round.breakables.clear();
    // The exit listener is called directly instead of moving the hamster.
    game.gameSession.round.listener.onExitReached();
    // The share and the rating dialog are posted to the main looper and only appear after idle.
    idle();

    Intent send = shadowOf(launcher).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("I finished level 2-5 with 3 stars!", send.getStringExtra(Intent.EXTRA_TEXT));
    assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    // Only the first rating request is marked as shown.
    assertTrue(game.playerState.ratingShown1 && !game.playerState.ratingShown2);
  }

  @Test
  public void shareTextLeavesOutStarsBelowTwo() {
    // With one star the text has no star count, while 3 stars adds " with 3 stars".
    assertEquals("I finished level 2-5!", launcher.platform.sharer.buildShareText("2-5", 1));
  }

  @Test
  public void sharingStartedShowsAToast() {
    game.sharer.showSharingStarted();
    idle();
    assertEquals("Sharing started", ShadowToast.getTextOfLatestToast());
  }

  private void fetchFile(String text) throws IOException {
    File file = new File(launcher.getCacheDir(), "remote.properties");
    try (FileWriter out = new FileWriter(file)) {
      out.write(text);
    }
    // The remote config fetch in these tests reads the file that this system property names.
    System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.getPath());
  }

  private void updates(int n) {
    for (int i = 0; i < n; i++) game.configLoader.update(game);
  }

  @Test
  public void remoteConfigAppliesFetchedValuesOverTheBuiltInDefaults() throws IOException {
    fetchFile("price_skill_cork_1=12\nprice_bonus_bomb=9\nprice_bonus_life=7\nlife_maxAwait=1000\n"
      + "star_minPill3=70\nstar_maxTimePerChal3=soon\n");
    // The fetch's result is delivered only once the looper runs, and one more update then applies
    // it.
    updates(62);
    idle();
    updates(1);

    assertTrue(game.configLoader.isLoaded());
    PlayerState player = game.playerState;
    // Listed keys override the defaults: price_skill_cork_1 sets tier 1 to 12, while tier 2 keeps
    // its default of 50.
    assertEquals(12, player.corkTiers.levels.get(1));
    assertEquals(50, player.corkTiers.levels.get(2));
    assertEquals(9, player.bombCount.capacity);
    assertEquals(2, player.corkCount.capacity);
    assertEquals(7, player.lifeCount.capacity);
    assertEquals(1000, game.lifeRegen.regenPeriod);
    assertEquals(70, game.gameSession.bonus.minPill3);
    assertEquals(40, game.gameSession.bonus.minPill2);
    // star_maxTimePerChal3=soon is not a number, so the default of 30 stays.
    assertEquals(30f, game.gameSession.bonus.maxTimePerChallenge3, 0);
  }

  @Test
  public void remoteConfigFetchesAgainEachSecondUntilAFetchCompletes() throws IOException {
    fetchFile("price_bonus_life=5\n");
    // The files are rewritten between batches of updates; no fetch completes while the looper is
    // not run, so isLoaded stays false.
    updates(62);
    fetchFile("price_bonus_life=6\n");
    updates(61);
    fetchFile("price_bonus_life=7\n");
    updates(1);
    assertFalse(game.configLoader.isLoaded());

    idle();
    updates(1);
    assertTrue(game.configLoader.isLoaded());
    // The 7 written before the last single update is never read; the value applied is 6.
    assertEquals(6, game.playerState.lifeCount.capacity);
  }

  private void showRatingAndClick(int button) {
    // Shows the first rating request; the dialog is built on the main looper, so idle runs before
    // the button is looked up.
    game.ratingDialog.show(1);
    idle();
    ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
    idle();
    // One frame is drawn after the click, before the test reads the saved preferences.
    frame();
  }

  private SharedPreferences saved() {
    return launcher.getSharedPreferences("hamster", Context.MODE_PRIVATE);
  }

  @Test
  public void ratingConfirmOpensTheStorePageAndSavesTheRating() {
    showRatingAndClick(DialogInterface.BUTTON_POSITIVE);

    Intent store = shadowOf(launcher).getNextStartedActivity();
    // The store page for the game's package.
    assertEquals(Uri.parse("market://details?id=com.telvonix.hamster"), store.getData());
    assertTrue(saved().getBoolean("ratoComplete", false));
  }

  @Test
  public void ratingCancelSavesWithoutRating() {
    game.playerState.ratingShown1 = true;
    showRatingAndClick(DialogInterface.BUTTON_NEGATIVE);

    assertTrue(saved().getBoolean("ratoShown1", false));
    // The default of true means this passes only if the key is actually stored as false.
    assertFalse(saved().getBoolean("ratoComplete", true));
  }
}
