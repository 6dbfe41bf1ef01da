package net.sourceforge.ixvenex;

/**
 * Immutable pair of an int value and a boolean flag.
 */
final class ValueFlagPair {
	final int value;
	final boolean enabled;

	ValueFlagPair(int foo, boolean bar) {
		value = foo;
		enabled = bar;
	}
}
