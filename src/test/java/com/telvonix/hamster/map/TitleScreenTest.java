/*
 * Checks the title screen's music button and exit dialog on a headless game. Four taps on the
 * music button cycle through the settings, checked on PlayerState and soundManager.music, and the
 * last setting is checked again after a restart. The exit test wraps Gdx.app so that exit is
 * recorded instead of run, and reads TitleScreen's private dialogs field to see the dialog.
 */
package com.telvonix.hamster.map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Music;
import com.telvonix.hamster.HeadlessGame;
import com.telvonix.hamster.state.PlayerState;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import org.junit.Test;

/** Screen pixels on the 800x480 harness: world (x, y) sits at (400 + 100x, 240 - 100y). */
public class TitleScreenTest {
  static final int MUSIC_X = 22, MUSIC_Y = 458;

  @Test
  public void musicButtonCyclesBothOffMusicOnlyBothOnAndTheSettingsAreKept() {
    HeadlessGame h = new HeadlessGame().start();
    PlayerState s = h.game.playerState;
    assertNotNull("lobby music plays", h.game.soundManager.music);
    // A new game has music and sound on, so the first tap turns both off and stops the music.
    h.tap(MUSIC_X, MUSIC_Y);
    assertFalse(s.musicEnabled || s.soundEnabled);
    assertNull("music stopped", h.game.soundManager.music);
    h.tap(MUSIC_X, MUSIC_Y);
    assertTrue(s.musicEnabled && !s.soundEnabled);
    Music playing = h.game.soundManager.music;
    assertNotNull("music started again", playing);
    h.tap(MUSIC_X, MUSIC_Y);
    assertTrue(s.musicEnabled && s.soundEnabled);
    // The same Music object is still playing, so turning sound on does not restart the music.
    assertSame("music goes on", playing, h.game.soundManager.music);
    // The fourth tap returns to both off, which is the setting the restart must keep.
    h.tap(MUSIC_X, MUSIC_Y);
    HeadlessGame r = h.restart();
    assertFalse(r.game.playerState.musicEnabled || r.game.playerState.soundEnabled);
    assertNull(r.game.soundManager.music);
  }

  @Test
  public void spaceOpensTheExitDialogWithoutAlsoCancellingItThenCancelClosesAndDoneExits() throws Exception {
    HeadlessGame h = new HeadlessGame().start();
    final Application app = Gdx.app;
    final boolean[] exited = {false};
    Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] {Application.class},
        (p, m, a) -> {
          if (m.getName().equals("exit")) exited[0] = true;
          else return m.invoke(app, a);
          return null;
        });
    Field f = TitleScreen.class.getDeclaredField("dialogs");
    f.setAccessible(true);
    TitleDialog dialog = (TitleDialog) f.get(h.game.gameState.titleScreen);
    // Space is also Cancel's key: the frame that opens the dialog takes no input.
    h.press(Input.Keys.SPACE);
    assertTrue(dialog.isVisible());
    // This point is the Cancel button, as the assertion shows.
    h.tap(430, 293);
    assertFalse("cancel by touch", dialog.isVisible());
    h.press(Input.Keys.SPACE);
    // The first Space opens the dialog and the second cancels it, because the opening frame reads
    // no input.
    h.press(Input.Keys.SPACE);
    assertFalse("cancel by space", dialog.isVisible());
    assertFalse(exited[0]);
    h.press(Input.Keys.SPACE);
    // Space opens the dialog again, and Enter presses Done.
    h.press(Input.Keys.ENTER);
    assertTrue("done exits", exited[0]);
  }
}
