/*
 * Boots the game headless, runs 30 frames, and checks that the title screen is the current scene
 * and that its private jewel emitter, read by reflection, has live particles; 60 more frames must
 * then run without throwing.
 */
package com.telvonix.hamster;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.telvonix.hamster.map.TitleScreen;
import java.lang.reflect.Field;
import org.junit.Test;

public class GameStartTest {
  @Test
  public void startsToTheTitleScreenAndRunsItsFrames() throws Exception {
    HeadlessGame h = new HeadlessGame().start();
    h.frames(30);
    assertSame(h.game.gameState.titleScreen, h.game.gameState.scene);
    Field jewels = TitleScreen.class.getDeclaredField("jewelEffect");
    jewels.setAccessible(true);
    assertTrue("jewels fall", ((ParticleEmitter) jewels.get(h.game.gameState.titleScreen)).getActiveCount() > 0);
    h.frames(60);
  }
}
