/*
 * Holds two shared libGDX colours built from packed RGBA ints; they are mutable, so a change to
 * one shows everywhere.
 */
package com.telvonix.hamster.core.style;

import com.badlogic.gdx.graphics.Color;

/**
 * Colours shared by the menu screens: primary for the plain level parameters, poison for the
 * poison ones.
 */
public class Palette {
  public static final Color primary = new Color(0x44b4f6ff);
  public static final Color poison = new Color(0x8fd63cff);
}
