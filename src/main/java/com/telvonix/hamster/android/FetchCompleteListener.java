/*
 * Lets a Play services task completion set the owner's fetchDone flag for RemoteConfigSync to
 * poll; the task's result and success are never inspected.
 */
package com.telvonix.hamster.android;

/**
 * Fetch callback. It only raises a volatile flag, and RemoteConfigSync.update does the rest on the
 * game thread.
 */
class FetchCompleteListener implements com.google.android.gms.tasks.OnCompleteListener {
  FetchCompleteListener(RemoteConfigSync remoteConfigSync) {
    owner = remoteConfigSync;
  }

  @Override
  public void onComplete(com.google.android.gms.tasks.Task result) {
    owner.fetchDone = true;
  }
  final RemoteConfigSync owner;
}
