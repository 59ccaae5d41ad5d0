/*
 * Runs the game's real create and render on libGDX's headless backend, with Gdx.graphics, Gdx.gl
 * and Gdx.input replaced by dynamic proxies that the constructor builds. The graphics proxy fixes
 * the screen size and the frame time. The GL proxy answers every call with success or a zero
 * value. The input proxy reads the public key, touch and position fields, which tests set between
 * frames. A harness must be constructed before start, and restart builds a whole new harness that
 * carries the saved preferences over.
 */
package com.telvonix.hamster;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.HashSet;
import java.util.Set;

/**
 * Test harness: the real Game on libGDX's headless backend, with a GL stand-in (every call
 * succeeds, shaders compile and link), a fixed 800x480 screen and input fed by the test.
 */
public class HeadlessGame {
  public static final int WIDTH = 800;
  public static final int HEIGHT = 480;
  public final Set<Integer> keysDown = new HashSet<Integer>();
  public boolean touched;
  public int touchX;
  public int touchY;
  public final Game game = new Game();
  private int nextId = 1;

  public HeadlessGame() {
    HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
    // Every instance gets its own preferences subdirectory keyed by the clock, so a new harness
    // starts without the saves of earlier ones unless restart copies them in.
    config.preferencesDirectory = ".prefs-test/" + System.nanoTime() + "/";
    new HeadlessApplication(new ApplicationAdapter() {}, config);
    // The headless graphics object is captured before Gdx.graphics is replaced, so any call the
    // proxy does not answer still reaches it.
    final Graphics mock = Gdx.graphics;
    Gdx.graphics = proxy(Graphics.class, (p, m, a) -> {
      switch (m.getName()) {
        case "getWidth": case "getBackBufferWidth": return WIDTH;
        case "getHeight": case "getBackBufferHeight": return HEIGHT;
        case "getDensity": return 1f;
        // Each render therefore advances the game by exactly one sixtieth of a second, so 60
        // frames are one second of game time.
        case "getDeltaTime": return 1 / 60f;
        default: return m.invoke(mock, a);
      }
    });
    GL20 gl = proxy(GL20.class, (p, m, a) -> gl(m, a));
    Gdx.gl = gl;
    Gdx.gl20 = gl;
    Gdx.input = proxy(Input.class, (p, m, a) -> {
      switch (m.getName()) {
        case "isKeyPressed": return keysDown.contains(a[0]);
        // A call with no arguments, or for pointer 0, reports the touched flag; any other pointer
        // is never touched, so only a single touch can be fed in.
        case "isTouched": return a == null || (Integer) a[0] == 0 ? touched : false;
        case "getX": return touchX;
        case "getY": return touchY;
        default: return zero(m.getReturnType());
      }
    });
  }

  /** Runs create() once; then frames(n) renders n frames. */
  public HeadlessGame start() {
    game.create();
    return this;
  }

  public void frames(int n) {
    for (int i = 0; i < n; i++) game.render();
  }

  /** Presses and releases a key over frames, as a player would. */
  public void press(int key) {
    keysDown.add(key);
    // Two frames in each state let the game see the press and the release on separate frames.
    frames(2);
    keysDown.remove(key);
    frames(2);
  }

  /** Touches the screen at pixel (x, y) from the top left for a few frames, then lets go. */
  public void tap(int x, int y) {
    touchX = x;
    touchY = y;
    touched = true;
    frames(3);
    touched = false;
    frames(3);
  }

  /** Drags from pixel (x1, y1) to (x2, y2) over frames, then lets go. */
  public void drag(int x1, int y1, int x2, int y2) {
    touchX = x1;
    touchY = y1;
    touched = true;
    frames(2);
    touchX = x2;
    touchY = y2;
    // The move from the first point to the second arrives as one jump between two frames.
    frames(2);
    touched = false;
    frames(2);
  }

  /**
   * Restarts as a player would: the game saves through pause, and a new game starts on a new
   * backend with the saved preferences.
   */
  public HeadlessGame restart() {
    game.pause();
    // The saved map is read before the new harness is built, because its constructor replaces
    // Gdx.app with a backend whose preferences directory is empty.
    java.util.Map<String, ?> saved = Gdx.app.getPreferences("hamster").get();
    HeadlessGame next = new HeadlessGame();
    Gdx.app.getPreferences("hamster").put(saved);
    return next.start();
  }

  private Object gl(Method m, Object[] a) {
    String n = m.getName();
    if ((n.equals("glGetShaderiv") || n.equals("glGetProgramiv")) && a[2] instanceof IntBuffer) {
      int pname = (Integer) a[1];
      // Only the compile and link status queries report success; any other parameter, such as a
      // log length, reads 0.
      boolean ok = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS;
      ((IntBuffer) a[2]).put(0, ok ? 1 : 0);
      return null;
    }
    if (n.equals("glGetIntegerv") && a[1] instanceof IntBuffer) {
      ((IntBuffer) a[1]).put(0, 4096);
      return null;
    }
    if (n.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
    // Every uniform name resolves to location 1, so no uniform looks missing.
    if (n.equals("glGetUniformLocation")) return 1;
    // Generated and created objects share one counter that starts at 1, so every handle is
    // distinct and nonzero.
    if (n.startsWith("glGen") || n.startsWith("glCreate")) return nextId++;
    return zero(m.getReturnType());
  }

  /**
   * Covers boolean, int, float, long and String; every other return type gets null.
   */
  private static Object zero(Class<?> t) {
    if (t == boolean.class) return false;
    if (t == int.class) return 0;
    if (t == float.class) return 0f;
    if (t == long.class) return 0L;
    if (t == String.class) return "";
    return null;
  }

  @SuppressWarnings("unchecked")
  private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler h) {
    // A one-interface proxy, loaded through the interface's own class loader.
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, h);
  }
}
