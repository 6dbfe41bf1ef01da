/*
 * Callback whose single method signals, with no result value, that some work has finished.
 */
package net.sourceforge.ixvenex;

public interface ResultCallback {
	void onDone();
}
