/*
 * Holds one named effect: a set of clips with volume, pitch, random pitch spread and a cooldown.
 * play picks a random clip, starts it with the combined volume and pitch, then arms the cooldown.
 * tickCooldown, called once per frame, counts the cooldown down, and play does nothing while any
 * of it is left.
 */
package com.telvonix.hamster.sound;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;
import com.telvonix.mathutil.MathUtils;

public class SoundEffect {
  public final String name;
  public final Array<Sound> sounds;
  public final float cooldown;
  public final float volume;
  public final float basePitch;
  public final float pitchJitter;
  public float cooldownLeft;

  public SoundEffect(String name, Array<Sound> sounds, float volume, float basePitch, float cooldown, float pitchJitter) {
    this.name = name;
    this.sounds = sounds;
    this.cooldown = cooldown;
    this.volume = volume;
    this.basePitch = basePitch;
    this.pitchJitter = pitchJitter;
  }

  public void tickCooldown() {
    // Fixed step of 1/60 s, so a cooldown of 0.5 takes about 30 calls to run out.
    float frameTime = 0.016666668f;
    if (this.cooldownLeft > 0.0f) {
      this.cooldownLeft = MathUtils.max(0.0f, this.cooldownLeft - frameTime);
    }
  }

  public void play(float volumeScale, float pitchShift) {
    if (this.cooldownLeft > 0.0f || this.sounds.size == 0) return;
    float finalVolume = this.volume * volumeScale;
    if (finalVolume <= 0.0f) return;
    Sound sound = this.sounds.random();
    float pitch = this.basePitch + pitchShift;
    if (this.pitchJitter != 0) {
      pitch += com.badlogic.gdx.math.MathUtils.random(-this.pitchJitter, this.pitchJitter);
    }
    sound.play(finalVolume, pitch, 0.0f);
    if (this.cooldown > 0.0f) {
      this.cooldownLeft = this.cooldown;
    }
  }
}
