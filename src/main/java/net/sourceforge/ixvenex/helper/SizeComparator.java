/*
 * Raw comparator that orders camera sizes from largest to smallest by width plus height.
 */
package net.sourceforge.ixvenex.helper;

import android.hardware.Camera;

import java.util.Comparator;

final class SizeComparator
  implements Comparator
{
  @Override
  public final int compare(Object first, Object second)
  {
    Camera.Size size1 = (Camera.Size)first;
    Camera.Size size2 = (Camera.Size)second;
    // For example, compare(1280x720, 1920x1080) gives 3000 - 2000 = 1000, which is positive, so
    // the larger size sorts first.
    return size2.width + size2.height - (size1.width + size1.height);
  }
}
