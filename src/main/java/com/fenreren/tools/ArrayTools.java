package com.fenreren.tools;

public class ArrayTools {

	private ArrayTools() {
		// should not be instanciated
	}

	/**
	 * Checks that the len bytes from off stand in the array.
	 * @throws IndexOutOfBoundsException if they do not.
	 */
	public static void checkBounds(byte[] array, int off, int len) {
		checkBounds(array.length, off, len);
	}

	/**
	 * Checks that the len elements from off stand in an array of the given length.
	 * @throws IndexOutOfBoundsException if they do not.
	 */
	public static void checkBounds(int arrayLength, int off, int len) {
		if (off < 0 || len < 0 || off > arrayLength - len) {
			throw new IndexOutOfBoundsException();
		}
	}
}
