package net.sourceforge.ixvenex;

/**
 * Wraps pressShutter so it can be handed over as a Runnable.
 */
final class ShutterRunnable implements Runnable
{
    final MainActivity activity;

    ShutterRunnable(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    @Override
    public final void run()
    {
        activity.pressShutter();
    }
}
