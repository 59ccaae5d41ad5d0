/*
 * Stub EGL10 whose calls all report success. One display, one surface and one context object are
 * made once and returned by every create and get call. The config query always offers exactly one
 * config, and every attribute reads as zero. Nothing is drawn or stored, and the destroy and
 * release calls change nothing.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * Test-only replacement of Android's native EGL binding (javax EGLContext.getEGL() creates it):
 * under Robolectric the native one answers nothing, so libGDX would find no OpenGL ES 2.0 config.
 * This one offers one config, and every call succeeds.
 */
public class EGLImpl implements EGL10 {
  private final EGLDisplay display = new EGLDisplay() {};
  private final EGLSurface surface = new EGLSurface() {};
  /**
   * The context's getGL returns null, so code reaching GL through the context gets nothing and
   * must bring its own GL.
   */
  private final EGLContext context = new EGLContext() {
    @Override
    public GL getGL() {
      return null;
    }
  };

  public boolean eglChooseConfig(EGLDisplay d, int[] attribs, EGLConfig[] configs, int size, int[] num) {
    // Only the first slot is filled and num reports 1, whatever attributes were asked for; a null
    // or empty configs array still reports one config.
    if (configs != null && size > 0) configs[0] = new EGLConfig() {};
    if (num != null) num[0] = 1;
    return true;
  }
  public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object target) { return true; }
  public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext share, int[] a) { return context; }
  public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return surface; }
  public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return surface; }
  public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return surface; }
  public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return true; }
  public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return true; }
  /**
   * Every attribute reads as 0; value must not be null.
   */
  public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attrib, int[] value) { value[0] = 0; return true; }
  /**
   * Routes to eglChooseConfig with no attributes, so both calls report the same single config.
   */
  public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] configs, int size, int[] num) { return eglChooseConfig(d, null, configs, size, num); }
  public EGLContext eglGetCurrentContext() { return context; }
  public EGLDisplay eglGetCurrentDisplay() { return display; }
  public EGLSurface eglGetCurrentSurface(int which) { return surface; }
  public EGLDisplay eglGetDisplay(Object nativeDisplay) { return display; }
  /**
   * Always EGL_SUCCESS, matching the calls above that all return true.
   */
  public int eglGetError() { return EGL_SUCCESS; }
  public boolean eglInitialize(EGLDisplay d, int[] version) { return true; }
  public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) { return true; }
  public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attrib, int[] value) { return true; }
  public String eglQueryString(EGLDisplay d, int name) { return ""; }
  public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attrib, int[] value) { return true; }
  public boolean eglReleaseThread() { return true; }
  public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return true; }
  public boolean eglTerminate(EGLDisplay d) { return true; }
  public boolean eglWaitGL() { return true; }
  public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
