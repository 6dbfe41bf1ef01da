package net.sourceforge.ixvenex.helper;

/**
 * Receives each sound level AudioLevelMonitor reads, on the monitor's own thread.
 */
public interface LevelListener {
    void onLevel(int level);
}
