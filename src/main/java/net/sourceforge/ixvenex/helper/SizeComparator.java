package net.sourceforge.ixvenex.helper;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Sorts sizes largest first by width plus height; equal sums tie.
 */
final class SizeComparator
  implements Comparator
{
  @Override
  public final int compare(Object paramObject1, Object paramObject2)
  {
    Camera.Size localSize1 = (Camera.Size)paramObject1;
    Camera.Size localSize2 = (Camera.Size)paramObject2;
    return localSize2.width + localSize2.height - (localSize1.width + localSize1.height);
  }
}
