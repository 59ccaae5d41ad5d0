/*
 * Extends ParticleEmitter so callers can read its per-particle state without going through its
 * methods. Each time the maximum count is set, the subclass takes the emitter's particle array
 * and, by reflection, its private active array.
 */
package com.telvonix.mathutil;

import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Field;
import com.badlogic.gdx.utils.reflect.ReflectionException;

/**
 * libGDX's ParticleEmitter with its per-particle arrays readable: activeFlags[i] tells whether
 * particles[i] is alive. Both arrays are replaced by setMaxParticleCount.
 */
public class ParticleEffect extends ParticleEmitter {
  public boolean[] activeFlags;
  public Particle[] particles;

  @Override
  public void setMaxParticleCount(int maxParticleCount) {
    super.setMaxParticleCount(maxParticleCount);
    particles = getParticles();
    try {
      // The name must match the private field in ParticleEmitter; a reflection failure is rethrown
      // as an unchecked exception.
      Field active = ClassReflection.getDeclaredField(ParticleEmitter.class, "active");
      active.setAccessible(true);
      activeFlags = (boolean[]) active.get(this);
    } catch (ReflectionException e) {
      throw new GdxRuntimeException(e);
    }
  }
}
