/*
 * Rotates a media item a further 90 degrees off the calling thread. The new angle is stored on the
 * MediaItem first, then written to the MediaStore row, then written as an EXIF tag in the image
 * file. If the EXIF write fails, the MediaStore change is kept.
 */
package net.sourceforge.ixvenex.helper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.IOException;

import net.sourceforge.ixvenex.model.MediaItem;

final class ImageRotationThread
  extends Thread
{
  final Activity activity;
  final MediaItem photo;
  
  ImageRotationThread(MediaItem photo, Activity activity)
  {
    this.photo = photo;
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    super.run();
    // Rotation wraps to stay in 0..359: for example, 270 becomes (270 + 90) % 360 = 0.
    int i = (this.photo.getRotation() + 90) % 360;
    this.photo.setRotation(i);
    ContentValues values = new ContentValues();
    values.put("orientation", Integer.valueOf(i));
    ContentResolver resolver = this.activity.getContentResolver();
    Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    // The row is addressed by appending the item's id to the external images URI, with no
    // selection, so only that one row is updated.
    resolver.update(imagesUri.buildUpon().appendPath(String.valueOf(this.photo.getId())).build(), values, null, null);
    // The EXIF orientation is not written on this device model
    boolean isExcludedModel = Build.MODEL.contains("G730-T00");
    try
    {
      if (!isExcludedModel)
      {
        ExifInterface exif = new ExifInterface(this.photo.getPath());
        // Maps each angle to its EXIF Orientation tag code; 0 and any angle that is not a multiple
        // of 90 write 1.
        switch (i)
        {
        case 90: 
          exif.setAttribute("Orientation", "6");
          break;
        case 180: 
          exif.setAttribute("Orientation", "3");
          break;
        case 270: 
          exif.setAttribute("Orientation", "8");
          break;
        default: 
          exif.setAttribute("Orientation", "1");
          break;
        }
        exif.saveAttributes();
      }
    }
    catch (IOException e)
    {
      // The failure is only printed; the in-memory rotation and the MediaStore value stay updated.
      e.printStackTrace();
    }
  }
}
