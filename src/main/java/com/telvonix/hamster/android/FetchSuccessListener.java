package com.telvonix.hamster.android;

/**
 * Fetch callback. It only raises a volatile flag, and RemoteConfigSync.update does the rest on the
 * game thread.
 */
class FetchSuccessListener implements com.google.android.gms.tasks.OnCompleteListener {
  FetchSuccessListener(RemoteConfigSync remoteConfigSync) {
    owner = remoteConfigSync;
  }

  @Override
  public void onComplete(com.google.android.gms.tasks.Task result) {
    owner.fetchRequested = true;
  }
  final RemoteConfigSync owner;
}
