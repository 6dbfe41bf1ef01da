/*
 * Applies each animated colour from the gallery highlight animator to the gallery view as a
 * multiply colour filter, which produces the pulsing effect.
 */
package net.sourceforge.ixvenex;

import android.animation.ValueAnimator;
import android.graphics.PorterDuff;

final class GalleryColorUpdateListener
    implements android.animation.ValueAnimator.AnimatorUpdateListener
{
    final GalleryHighlightRunnable parent;

    GalleryColorUpdateListener(GalleryHighlightRunnable galleryhighlightrunnable)
    {
        parent = galleryhighlightrunnable;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueanimator)
    {
        // The animator is built with ofInt and an ArgbEvaluator, so the animated value is a boxed,
        // packed ARGB int.
        parent.activity.gallery.setColorFilter(((Integer)valueanimator.getAnimatedValue())
            .intValue(), android.graphics.PorterDuff.Mode.MULTIPLY);
    }
}
