package com.telvonix.hamster.android;

import android.content.DialogInterface;

import com.telvonix.hamster.Game;

/**
 * Dialog button handler that marks the player's rating as complete, then reports to the platform
 * for the given request index.
 */
class ConfirmClickListener implements android.content.DialogInterface.OnClickListener {
  ConfirmClickListener(DialogHelper dialogHelper, Game game, AndroidPlatform platform, int index) {
    owner = dialogHelper;
    this.game = game;
    callback = platform;
    this.index = index;
  }

  public void onClick(DialogInterface dialog, int which) {
    game.playerState.ratingComplete = true;
    owner.onConfirm();
    // Reports FALSE rather than null, so the receiver can tell this outcome apart from a cancel.
    callback.onResult(index, Boolean.valueOf(false));
  }

  final DialogHelper owner;
  final Game game;
  final AndroidPlatform callback;
  final int index;
}
