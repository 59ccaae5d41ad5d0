// Stand-in for Google Play services' com.google.android.gms.tasks.Task, which no package registry
// serves: the outcome of one operation (success with a result, or failure with an exception);
// listeners added before completion are called when it completes, later ones at once.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
  private boolean complete;
  private boolean successful;
  private TResult result;
  private Exception exception;
  private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();

  /**
   * Listeners run on the calling thread, either at once or inside finish, whereas Play services
   * runs listeners added without an executor on the main thread.
   */
  public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
    boolean callNow;
    synchronized (this) {
      callNow = complete;
      if (!callNow) listeners.add(listener);
    }
    if (callNow) listener.onComplete(this);
    return this;
  }

  /** Completes the task successfully with the given result. */
  public void setResult(TResult value) {
    finish(true, value, null);
  }

  /** Completes the task with a failure. */
  public void setException(Exception e) {
    finish(false, null, e);
  }

  private void finish(boolean ok, TResult value, Exception e) {
    List<OnCompleteListener<TResult>> toCall;
    synchronized (this) {
      if (complete) throw new IllegalStateException("Task is already complete");
      complete = true;
      successful = ok;
      result = value;
      exception = e;
      toCall = new ArrayList<>(listeners);
      listeners.clear();
    }
    for (OnCompleteListener<TResult> l : toCall) l.onComplete(this);
  }
}
