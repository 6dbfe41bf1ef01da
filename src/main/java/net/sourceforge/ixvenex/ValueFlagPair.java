/*
 * Immutable holder pairing an int value with a highContrast flag.
 */
package net.sourceforge.ixvenex;

final class ValueFlagPair {
	final int value;
	final boolean highContrast;

	ValueFlagPair(int value, boolean highContrast) {
		this.value = value;
		this.highContrast = highContrast;
	}
}
