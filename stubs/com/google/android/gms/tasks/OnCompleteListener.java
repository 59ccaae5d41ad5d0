// Stand-in for Google Play services' com.google.android.gms.tasks.OnCompleteListener, which no
// package registry serves: the callback a Task calls once it has completed.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
  void onComplete(Task<TResult> task);
}
