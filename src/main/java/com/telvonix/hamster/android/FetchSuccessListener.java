package com.telvonix.hamster.android;

/**
 * Fetch callback. It only raises a volatile flag, and RemoteConfigSync.update does the rest on the
 * game thread.
 */
class FetchSuccessListener implements com.google.android.gms.d.a_2 {
  FetchSuccessListener(RemoteConfigSync remoteConfigSync) {
    owner = remoteConfigSync;
  }

  @Override
  public void a(com.google.android.gms.d.b result) {
    owner.fetchRequested = true;
  }
  final RemoteConfigSync owner;
}
