/*
 * Reads key=value lines from an internal asset or a local file into a string map; a missing file
 * yields an empty map, so every lookup returns its default.
 */
package com.telvonix.hamster.state;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

public class PropsFile {

  private final ObjectMap<String, String> props = new ObjectMap<String, String>();

  public PropsFile(String fileName, boolean fromAssets) {
    Array<String> lines = loadLines(fileName, fromAssets);
    for (String line : lines) {
      int i = line.indexOf('#');
      String prop = (i < 0) ? line : line.substring(0, i);
      // Text after '#' is dropped and only the first two '=' parts are used, so "speed = 3 # fast"
      // stores speed as 3 and "a=b=c" stores b. "key=" is skipped because split drops trailing
      // empty strings, and a repeated key keeps its last value.
      String[] propParts = prop.split("=");
      if (propParts.length < 2) continue;
      String key = propParts[0].trim();
      String value = propParts[1].trim();
      props.put(key, value);
    }
  }

  private Array<String> loadLines(String fileName, boolean fromAssets) {
    FileHandle file = fromAssets ? Gdx.files.internal(fileName) : Gdx.files.local(fileName);
    Array<String> lines = new Array<String>();
    if (!file.exists()) return lines;

    String text = file.readString();
    String[] textParts = text.split("\n");
    for (String textPart : textParts) {
      lines.add(textPart);
    }

    return lines;
  }

  public String getString(String name, String defaultValue) {
    String value = props.get(name);
    return value == null ? defaultValue : value;
  }
}
