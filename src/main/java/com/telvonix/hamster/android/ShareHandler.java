/*
 * Shares a level result: it grabs a centred square of the current frame buffer, saves it as a JPEG
 * on external storage, and offers it with localized subject and text through an Android send
 * chooser. shareScreenshot first asks the platform to prepare the screenshot, then writes the
 * file, then builds the intent. showSharingStarted posts a toast to the UI thread.
 */
package com.telvonix.hamster.android;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.badlogic.gdx.utils.ScreenUtils;

import java.io.File;
import java.io.OutputStream;
import java.util.List;

import com.telvonix.hamster.Game;
import com.telvonix.hamster.R;
import com.telvonix.hamster.platform.Sharer;

public class ShareHandler
  implements Sharer
{
  public ShareHandler(AndroidLauncher launcher)
  {
    this.launcher = launcher;
  }

  public static void writeScreenshot( com.badlogic.gdx.files.FileHandle fh )
  {
    int halfWidth = com.badlogic.gdx.Gdx.graphics.getWidth() / 2;
    int halfHeight = com.badlogic.gdx.Gdx.graphics.getHeight() / 2;
    // The square is the largest even side that fits and is centred, e.g. 1920x1080 gives halves
    // 960 and 540, side 1080 and origin (420, 0).
    int halfSide = Math.min( halfWidth, halfHeight );
    int side = 2 * halfSide;
    int size = side * side;
    // The final true flips rows so the image is not upside down, and each pixel takes four bytes,
    // which the loop below consumes.
    byte[] bytes = ScreenUtils.getFrameBufferPixels(halfWidth - halfSide, halfHeight - halfSide, side, side, true);
    int[] ints = new int[size];
    int pos = 0;
    // RGBA bytes to opaque ARGB pixels, the alpha byte is skipped
    for (int i = 0; i < ints.length; i++) {
      byte r = bytes[pos++];
      byte g = bytes[pos++];
      byte b = bytes[pos++];
      pos++;
      int color = 0xFF000000;
      color |= (r & 0xFF) << 16;
      color |= (g & 0xFF) << 8;
      color |= (b & 0xFF);
      ints[i] = color;
    }
    Bitmap bitmap = Bitmap.createBitmap( ints, side, side, Bitmap.Config.ARGB_8888 );
    // Writing with append false replaces any earlier screenshot under the same name.
    OutputStream os = fh.write(false);
    bitmap.compress( Bitmap.CompressFormat.JPEG, 90, os );
    com.badlogic.gdx.utils.StreamUtils.closeQuietly( os );
  }

  public String buildShareText( String levName, int levStars ) {
    com.badlogic.gdx.utils.I18NBundle bundle = launcher.game.strings.bundle;
    // Under two stars the message leaves out the star count; two or more stars use the variant
    // that includes it.
    if (levStars < 2) return bundle.format( "ui.share.lev", levName );
    return bundle.format( "ui.share.levStar", levName, Integer.valueOf( levStars ) );
  }

  @Override
  public void showSharingStarted() {
    launcher.runOnUiThread( new ToastRunnable(this) );
  }

  @Override
  public void shareScreenshot( Game game, String levelName, int levStars ) {
    ((AndroidPlatform) game.platform).prepareScreenshot();
    String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    File f = new File(filePath, "screenshots");
    f = new File(f, "hastyHamster.jpg");
    // A file scheme URI pointing at the JPEG written just below.
    Uri uri = Uri.fromFile(f);

    String path = f.getAbsolutePath();
    com.badlogic.gdx.files.FileHandle handle = com.badlogic.gdx.Gdx.files.absolute( path );
    writeScreenshot(handle);

    Intent intent = new Intent();
    intent.setAction( Intent.ACTION_SEND );
    String subj = launcher.getString(R.string.app_name);
    intent.putExtra( Intent.EXTRA_SUBJECT, launcher.game.strings.bundle.format( "ui.share.subj", subj ) );
    intent.putExtra( Intent.EXTRA_TEXT, buildShareText( levelName, levStars ) );
    intent.setType( "image/*" );
    intent.putExtra(Intent.EXTRA_STREAM, uri);
    intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
    // On API 19 and older, read access is also granted explicitly to every package that can handle
    // the intent, in addition to the flag set above.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
      PackageManager pm = launcher.getPackageManager();
      int flags = PackageManager.MATCH_DEFAULT_ONLY;
      List<ResolveInfo> resInfoList = pm.queryIntentActivities( intent, flags );
      for (ResolveInfo resolveInfo : resInfoList) {
        String packageName = resolveInfo.activityInfo.packageName;
        launcher.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
      }
    }
    launcher.startActivity( Intent.createChooser( intent, launcher.game.strings.shareVia ) );
  }

  final AndroidLauncher launcher;
}
