package java.io;

/**
 * The handle of an open file.
 */
public final class FileDescriptor {

	/**
	 * The native descriptor, -1 when there is none.
	 */
	int descriptor = -1;

	/**
	 * @return <code>true</code> if the descriptor stands for an open file.
	 */
	public boolean valid() {
		return descriptor >= 0;
	}
}
