package net.sourceforge.ixvenex;

/**
 * Wraps disableTakePhotoButton so it can be handed over as a Runnable.
 */
final class ActivityRefreshRunnable implements Runnable
{
    final MainActivity activity;

    ActivityRefreshRunnable(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    @Override
    public final void run()
    {
        activity.disableTakePhotoButton();
    }
}
