/*
 * Checked exception whose only payload is an integer code, returned by getCode.
 */
package net.sourceforge.ixvenex;

public final class CodeException extends Exception {
	private final int code;

	public CodeException(int errorCode) {
		code = errorCode;
	}

	public final int getCode() {
		return code;
	}
}
