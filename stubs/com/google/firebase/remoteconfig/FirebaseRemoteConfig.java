// Stand-in for Firebase's com.google.firebase.remoteconfig.FirebaseRemoteConfig, which no package
// registry serves. It keeps the defaults set by the app, and fetch() reads the "remote" values from
// a local properties file whose path is the system property
// com.google.firebase.remoteconfig.file (nothing goes over a network); as with Firebase, the
// returned task completes later on the main thread, where its listeners run. activateFetched() makes the
// last fetched values active; getString/getLong answer from the active values, then the defaults,
// then the Firebase default ("" / 0).
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {
  /** System property naming the local properties file that fetch() reads. */
  public static final String FILE_PROPERTY = "com.google.firebase.remoteconfig.file";
  public static final String DEFAULT_VALUE_FOR_STRING = "";
  public static final long DEFAULT_VALUE_FOR_LONG = 0L;

  private static FirebaseRemoteConfig instance;

  private final Map<String, String> defaults = new HashMap<>();
  private final Map<String, String> active = new HashMap<>();
  private Map<String, String> fetched;
  private FirebaseRemoteConfigSettings settings;

  /**
   * Needs no initialized FirebaseApp, unlike Firebase, whose getInstance() throws when the default
   * app is missing.
   */
  public static synchronized FirebaseRemoteConfig getInstance() {
    if (instance == null) instance = new FirebaseRemoteConfig();
    return instance;
  }

  /**
   * The settings are kept but never read, so developer mode changes nothing here; in Firebase it
   * relaxes the throttling of fetches.
   */
  public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    this.settings = settings;
  }

  public synchronized void setDefaults(Map<String, Object> values) {
    defaults.clear();
    for (Map.Entry<String, Object> e : values.entrySet()) {
      defaults.put(e.getKey(), String.valueOf(e.getValue()));
    }
  }

  /**
   * Reads the values from the file named by FILE_PROPERTY; the task completes on the main thread,
   * and fails when the file cannot be read.
   */
  public Task<Void> fetch() {
    final Task<Void> task = new Task<>();
    Exception failure = null;
    String path = System.getProperty(FILE_PROPERTY);
    Properties props = new Properties();
    if (path == null) {
      failure = new IOException("no remote config file set (" + FILE_PROPERTY + ")");
    } else {
      // The file is read on the calling thread before fetch returns, and only the completion is
      // posted, whereas Firebase fetches in the background.
      try (InputStream in = new FileInputStream(path)) {
        props.load(in);
      } catch (IOException e) {
        failure = e;
      }
    }
    if (failure == null) {
      Map<String, String> values = new HashMap<>();
      for (String key : props.stringPropertyNames()) values.put(key, props.getProperty(key));
      synchronized (this) {
        fetched = values;
      }
    }
    final Exception result = failure;
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (result == null) task.setResult(null);
        else task.setException(result);
      }
    });
    return task;
  }

  /** Makes the last fetched values active; false when there were none to activate. */
  public synchronized boolean activateFetched() {
    if (fetched == null) return false;
    active.clear();
    active.putAll(fetched);
    fetched = null;
    return true;
  }

  public synchronized String getString(String key) {
    String v = active.get(key);
    if (v == null) v = defaults.get(key);
    return v == null ? DEFAULT_VALUE_FOR_STRING : v;
  }

  public synchronized long getLong(String key) {
    String v = active.get(key);
    if (v != null) {
      try {
        return Long.parseLong(v.trim());
      } catch (NumberFormatException e) {
        // falls back to the default, as Firebase does for a value that is not a long
      }
    }
    v = defaults.get(key);
    if (v != null) {
      try {
        return Long.parseLong(v.trim());
      } catch (NumberFormatException e) {
        return DEFAULT_VALUE_FOR_LONG;
      }
    }
    return DEFAULT_VALUE_FOR_LONG;
  }
}
