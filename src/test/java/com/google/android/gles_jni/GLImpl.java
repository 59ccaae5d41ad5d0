package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

/**
 * Test-only replacement of Android's native GL binding, which EGL10's constants create: the native
 * one cannot load its class under Robolectric. The test hands libGDX its own GL stand-ins.
 */
public class GLImpl implements GL {
}
