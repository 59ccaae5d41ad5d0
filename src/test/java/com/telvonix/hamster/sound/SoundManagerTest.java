/*
 * Runs the game on the headless backend with Gdx.audio replaced by a dynamic proxy that records
 * every Sound load, every Sound play and each Music's looping, playing and disposed state, all
 * keyed by file name. setUp installs that proxy after HeadlessGame is built and before start(), so
 * every sound the game loads passes through it. The tests then read these records through count,
 * track and assertTrack. managerWithCfg builds a separate SoundManager over a temporary sounds
 * folder by swapping Gdx.files only while its constructor runs.
 */
package com.telvonix.hamster.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.telvonix.hamster.HeadlessGame;
import com.telvonix.hamster.KeyStates;
import com.telvonix.hamster.Level;
import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;

/**
 * The game on the headless backend with a counting Audio stand-in: every Sound and Music it hands
 * out records what is done with it, named by its file.
 */
public class SoundManagerTest {
  private HeadlessGame h;
  /** One entry per Sound.play, the file's name without .ogg. */
  private final List<String> played = new ArrayList<>();
  /** Sounds made, per file name. */
  private final Map<String, Integer> loaded = new HashMap<>();
  /** Every Music made, in order: name, then its state. */
  private final List<TrackState> tracks = new ArrayList<>();

  /**
   * One record per Music the game creates: the Music proxy's handler writes it and assertTrack
   * reads it, and a disposed track stays in tracks.
   */
  static class TrackState {
    String name;
    boolean looping, playing, disposed;
  }

  @Before
  public void setUp() {
    h = new HeadlessGame();
    // Every Audio call is taken to carry a FileHandle first; newSound makes a counting Sound, and
    // any other call makes a Music with its own TrackState.
    Gdx.audio = proxy(Audio.class, (p, m, a) -> {
      String name = ((FileHandle) a[0]).nameWithoutExtension();
      if (m.getName().equals("newSound")) {
        loaded.merge(name, 1, Integer::sum);
        return proxy(Sound.class, (p2, m2, a2) -> {
          if (m2.getName().equals("play")) played.add(name);
          return m2.getReturnType() == long.class ? 1L : null;
        });
      }
      TrackState t = new TrackState();
      t.name = name;
      tracks.add(t);
      return proxy(Music.class, (p2, m2, a2) -> {
        switch (m2.getName()) {
          case "setLooping": t.looping = (Boolean) a2[0]; break;
          case "play": t.playing = true; break;
          case "stop": t.playing = false; break;
          case "dispose": t.disposed = true; break;
          case "isPlaying": return t.playing;
          default: break;
        }
        // Methods returning a primitive float or boolean need a non-null answer, because a null
        // for a primitive return type makes the proxy call throw; void and object methods get
        // null.
        return m2.getReturnType() == float.class ? 0f : m2.getReturnType() == boolean.class ? false : null;
      });
    });
    h.start();
    // Each test begins two frames into a started game, by which point a track already exists (the
    // first test finds the lobby music).
    h.frames(2);
  }

  private TrackState track() {
    return tracks.get(tracks.size() - 1);
  }

  private void assertTrack(String name) {
    TrackState t = track();
    assertEquals(name, t.name);
    assertTrue(t.playing && t.looping && !t.disposed);
    // Earlier tracks must be disposed and not merely stopped, so every change of music has to
    // release the old Music.
    for (TrackState old : tracks.subList(0, tracks.size() - 1)) assertTrue("old tracks disposed", old.disposed);
  }

  private int count(String name) {
    return Collections.frequency(played, name);
  }

  @Test
  public void musicAndEffectsFollowTheScreensAndTheMusicButton() {
    KeyStates keys = h.game.displayInfo.keys;
    assertTrack("lobby");
    h.press(keys.escapeKey.keyCode);
    assertEquals("title play button", 1, count("btnPressed"));
    Vector2 tut = h.game.gameState.mainMenu.worldMap.startHandle.leftPos;
    Vector3 v = h.game.gameState.camera.project(new Vector3(tut.x, tut.y, 0));
    // Camera.project gives y measured up from the bottom edge, so HEIGHT minus it is the top-down
    // y that tap takes.
    h.tap((int) v.x, HeadlessGame.HEIGHT - (int) v.y);
    h.press(keys.enterKey.keyCode);
    assertTrue(h.game.gameSession.level.isTutorial());
    assertTrack("tut");
    assertEquals(1, count("sceneStarted"));
    h.frames(180);
    assertTrue("narration types", count("narrPrint") > 5);
    h.press(keys.spaceKey.keyCode);
    // Leaving the round ends it, so round becomes null, and brings the lobby music back.
    h.press(keys.escapeKey.keyCode);
    assertNull(h.game.gameSession.round);
    assertTrack("lobby");
    h.press(keys.escapeKey.keyCode);
    assertSame(h.game.gameState.titleScreen, h.game.gameState.scene);

    // The music button: both off, then music alone on, then both on.
    int clicks = count("btnPressed");
    h.press(keys.keyV.keyCode);
    assertEquals("heard before the switch", clicks + 1, count("btnPressed"));
    assertFalse(h.game.playerState.musicEnabled || h.game.playerState.soundEnabled);
    assertTrue(track().disposed);
    played.clear();
    // played was cleared first, so the size check at the end covers this jewel effect with sound
    // off and the clicks of the next two presses; the second of those clicks is heard before sound
    // turns back on, so it is silent too.
    h.game.soundManager.playJewelPickUp();
    h.press(keys.keyV.keyCode);
    assertTrue(h.game.playerState.musicEnabled);
    assertFalse(h.game.playerState.soundEnabled);
    assertTrack("lobby");
    h.press(keys.keyV.keyCode);
    assertTrue(h.game.playerState.soundEnabled);
    assertTrack("lobby");
    assertEquals("muted clicks and effects are silent", 0, played.size());
  }

  @Test
  public void musicFollowsLevelProgressAndTheSetting() {
    SoundManager sm = h.game.soundManager;
    // Levels -1 and 0 play tut, and levels 1, 2, 5 and 10 play music1 to music4; the true third
    // argument at level 2 does not change its track.
    Object[][] cases = {
        {new Level(-1, 3, false), "tut"}, {new Level(0, 0, false), "tut"},
        {new Level(1, 2, false), "music1"}, {new Level(2, 2, true), "music2"},
        {new Level(5, 5, false), "music3"}, {new Level(10, 10, false), "music4"}};
    for (Object[] c : cases) {
      sm.onSceneStart((Level) c[0]);
      assertTrack((String) c[1]);
    }
    h.game.playerState.musicEnabled = false;
    int made = tracks.size();
    sm.onSceneStart(new Level(1, 2, false));
    assertEquals("no track while music is off", made, tracks.size());
    assertTrue("the playing one is disposed", track().disposed);
  }

  /** A SoundManager loading sounds/ from a folder of the test's own: the cfg and the files. */
  private SoundManager managerWithCfg(String cfg, String... oggs) throws Exception {
    File root = Files.createTempDirectory("snd").toFile();
    File dir = new File(root, "sounds/set");
    dir.mkdirs();
    // The files stay empty: only their names matter, since the proxied Audio never reads them.
    for (String ogg : oggs) new File(root, "sounds/" + ogg).createNewFile();
    Files.writeString(new File(root, "sounds/sounds.cfg").toPath(), cfg);
    final com.badlogic.gdx.Files real = Gdx.files;
    // Only internal(path) is redirected, to a file under root; every other Files call goes to the
    // saved real object.
    Gdx.files = proxy(com.badlogic.gdx.Files.class, (p, m, a) -> m.getName().equals("internal")
        ? new FileHandle(new File(root, (String) a[0])) : m.invoke(real, a));
    try {
      return new SoundManager(h.game);
    } finally {
      Gdx.files = real;
    }
  }

  @Test
  public void loadEffectReadsPathCooldownVolumePitchAndJitter() throws Exception {
    // After the path come cooldown, volume, base pitch and jitter, in that order, each with a
    // default (0, 1, 1, 0 for a bare path). A path ending in / loads every .ogg of that folder, so
    // set/ gives two of its three files.
    SoundManager sm = managerWithCfg("# comment\nhamsterStep = a\nhamsterJump = a 0.5 0.8 1.2 0.1\n"
        + "hamsterLand = NULL 1\nhamsterBump = set/\njetUse = gone 0.3\n",
        "a.ogg", "set/x.ogg", "set/y.ogg", "set/notes.txt");
    SoundEffect step = sm.hamsterStep;
    assertEquals("defaults", "0.0 1.0 1.0 0.0 1", step.cooldown + " " + step.volume + " " + step.basePitch + " " + step.pitchJitter + " " + step.sounds.size);
    SoundEffect jump = sm.hamsterJump;
    assertEquals("0.5 0.8 1.2 0.1", jump.cooldown + " " + jump.volume + " " + jump.basePitch + " " + jump.pitchJitter);
    assertSame("a file shared by two effects is loaded once", step.sounds.first(), jump.sounds.first());
    assertEquals(1, (int) loaded.get("a"));
    assertEquals("NULL is silence", 0, sm.hamsterLand.sounds.size);
    assertEquals("each .ogg of the folder", 2, sm.hamsterBump.sounds.size);
    assertEquals("a missing file leaves the effect silent", 0, sm.jetUse.sounds.size);
    assertEquals("a key missing from the cfg too", 0, sm.doorOpen.sounds.size);
    played.clear();
    // jetUse has no sounds and jewelPickUp's key is absent from this cfg, so both calls are
    // silent.
    sm.playJetUse();
    sm.playJewelPickUp();
    assertEquals(0, played.size());
  }

  @Test
  public void cooldownHoldsOffReplaysAndMutedEffectsDoNotPlay() throws Exception {
    SoundManager sm = managerWithCfg("jewelPickUp = a 0.5\n", "a.ogg");
    played.clear();
    sm.playJewelPickUp();
    sm.playJewelPickUp();
    assertEquals(1, played.size());
    // The 0.5 cooldown outlasts 29 updates but not 31, so it runs out on the 30th or 31st.
    for (int i = 0; i < 29; i++) sm.update();
    sm.playJewelPickUp();
    assertEquals("still cooling down after 29 frames", 1, played.size());
    sm.update();
    sm.update();
    sm.playJewelPickUp();
    assertEquals(2, played.size());
    for (int i = 0; i < 31; i++) sm.update();
    h.game.playerState.soundEnabled = false;
    sm.playJewelPickUp();
    assertEquals("muted", 2, played.size());
  }

  @Test
  public void splashesFollowTheSmoothedImpactCounts() throws Exception {
    SoundManager sm = h.game.soundManager;
    Method frame = SoundManager.class.getDeclaredMethod("updateDropSplashes");
    frame.setAccessible(true);
    // {hard impacts, their strength, soft impacts, their strength, expected effects}
    Object[][] frames = {
        {20, 0.7f, 20, 0.4f, ""},
        {2, 0.8f, 2, 0.5f, "dropSplashLo bubbleSplashLo"},
        {6, 0.8f, 0, 0f, "dropSplashMed bubbleSplashLo"},
        {11, 0.8f, 11, 0.5f, "dropSplashHi bubbleSplashHi"},
        {0, 0f, 0, 0f, "dropSplashHi bubbleSplashHi"}};
    // Counts carry over between rows: the all-zero last row still plays both Hi splashes, and the
    // row with no soft impacts still plays bubbleSplashLo. The first row, at strengths 0.7 and
    // 0.4, plays nothing despite 20 impacts of each.
    for (Object[] f : frames) {
      for (int i = 0; i < (Integer) f[0]; i++) sm.onImpact(true, (Float) f[1]);
      for (int i = 0; i < (Integer) f[2]; i++) sm.onImpact(false, (Float) f[3]);
      for (int i = 0; i < 10; i++) sm.update(); // past the splash cooldowns
      // Cleared just before the invoke, so played holds only this frame's splashes, in the order
      // they were played.
      played.clear();
      frame.invoke(sm);
      assertEquals(f[4], String.join(" ", played));
    }
  }

  @SuppressWarnings("unchecked")
  private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
  }
}
