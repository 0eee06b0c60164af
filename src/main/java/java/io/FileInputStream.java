package java.io;

import com.fenreren.tools.ArrayTools;

/**
 * Reads bytes from a file or others files. All read of bytes *may* be slow.
 */
public class FileInputStream extends InputStream {

	/**
	 * Every read first checks this descriptor for validity and throws IOException when that check
	 * fails.
	 */
	private FileDescriptor fd;

	/**
	 * The file pointed by the constructor parameter is opened only for reading.
	 * 
	 * @param filename
	 *            to open
	 * @throws FileNotFoundException
	 *             if the file is not found.
	 */
	public FileInputStream(String filename) throws IOException {
		this(new File(filename));
	}

	/**
	 * Creates an input stream on a file descriptor.
	 * 
	 * @param fd
	 *            the file to open
	 * @throws NullPointerException
	 *             if the file descriptor is <code>null</code>
	 */
	public FileInputStream(FileDescriptor fd) throws IOException {
		// Assigned before the null check, but the NullPointerException still stops construction.
		this.fd = fd;
		if (fd == null)
			throw new NullPointerException();
	}

	/**
	 * The file pointed by the constructor parameter is opened only for reading.
	 * 
	 * @param file
	 *            to open
	 * @throws FileNotFoundException
	 *             if the file is not found.
	 */

	public FileInputStream(File file) throws IOException {
		// A directory is rejected before any native open. A nonzero native result also means the
		// file could not be opened.
		if (file.isDirectory()) {
			throw new FileNotFoundException(file.getPath());
		}
		fd = new FileDescriptor();
		if (openNative(file.absolute()) != 0) {
			throw new FileNotFoundException(file.getPath());
		}
	}

	private native int openNative(byte[] path);

	/**
	 * @return the number of bytes that can be read: cannot be blocked.
	 * @throws IOException
	 */
	public native int available() throws IOException;

	private native int readByteNative(int descriptor);

	/**
	 * @throws IOException
	 */
	public int read() throws IOException {
		if (fd.valid()) {
			return readByteNative(fd.descriptor);
		}
		throw new IOException();
	}

	private native int readNative(byte[] buf, int offset, int len, int descriptor);

	/**
	 * @throws IOException
	 */
	public int read(byte[] buf, int offset, int len) throws IOException {
		// Bounds are checked before the descriptor, so bad arguments fail even on an invalid
		// stream.
		ArrayTools.checkBounds(buf, offset, len);
		if (fd.valid()) {
			return readNative(buf, offset, len, fd.descriptor);
		}
		throw new IOException();
	}

	/**
	 * @throws IOException
	 */
	public native void close() throws IOException;

	/**
	 * Skips over and discards
	 */
	public native long skip(long n) throws IOException;

}
