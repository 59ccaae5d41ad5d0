/*
 * Checks PropsFile parsing: keys and values are trimmed, # starts a comment, the CRLF ending is
 * dropped, a line without = is skipped, and a second = ends the value (b=x=y gives x); a missing
 * file yields only defaults.
 */
package com.telvonix.hamster.state;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class PropsFileTest {
  @Test
  public void readsKeyValueLinesAndSkipsTheRest() throws Exception {
    Gdx.files = new HeadlessFiles();
    File f = File.createTempFile("props", ".cfg");
    f.deleteOnExit();
    Files.write(f.toPath(), ("a = one # comment\r\n# only a comment\nno equals sign\nb=x=y\n  c =  spaced  \n").getBytes("UTF-8"));

    PropsFile props = new PropsFile(f.getAbsolutePath(), true);
    assertEquals("one", props.getString("a", null));
    assertEquals("x", props.getString("b", null));
    assertEquals("spaced", props.getString("c", null));
    assertEquals("dflt", props.getString("no equals sign", "dflt"));
    assertEquals("missing file gives defaults", "d",
        new PropsFile(f.getAbsolutePath() + ".none", true).getString("a", "d"));
  }
}
