package java.io;

import com.fenreren.tools.ArrayTools;

/**
 * Writes bytes to a file or others files. All write of bytes *may* be slow.
 */
public class FileOutputStream extends OutputStream {

	private FileDescriptor fd;

	/**
	 * 
	 * @param filename
	 *            file pointed to by the constructor parameter is opened only
	 *            for writing. The file created will be written on the storage
	 *            device and readable.
	 * @throws FileNotFoundException
	 *             if the file is not found.
	 */
	public FileOutputStream(String filename) throws IOException {
		// The String and File constructors without a flag open in truncating, non-append mode.
		this(new File(filename), false);
	}

	/**
	 * 
	 * @param file
	 *            to open
	 * @throws FileNotFoundException
	 *             if the file is not found.
	 */
	public FileOutputStream(File file) throws IOException {
		this(file, false);
	}

	/**
	 * @param file
	 * @param append
	 * @throws FileNotFoundException
	 */
	public FileOutputStream(String file, boolean append)
			throws FileNotFoundException {
		this(new File(file), append);
	}

	/**
	 * @param file
	 * @param append
	 *            is true or false. if append is true, the file is opened in
	 *            append mode.
	 * @throws FileNotFoundException
	 */
	public FileOutputStream(File file, boolean append)
			throws FileNotFoundException {
		// A directory is rejected before anything is created.
		if (file.isDirectory()) {
			throw new FileNotFoundException(file.getPath());
		}
		try {
			// In non-append mode the file is created first if absent. An IOException from
			// creation, such as for a directory, is reported as FileNotFoundException.
			if (append == false) {
				file.createNewFile(); // false if it exists: then it is overwritten
			}
		} catch (IOException e) {
			throw new FileNotFoundException(file.getPath());
		}
		fd = new FileDescriptor();
		// A nonzero native result means the open failed.
		if (openNative(file.absolute(), append) != 0) {
			throw new FileNotFoundException(file.getPath());
		}
	}

	public FileOutputStream(FileDescriptor fd) {
		this.fd = fd;
		if (fd == null)
			throw new NullPointerException();
	}

	private native int openNative(byte[] path, boolean append);

	/**
	 * @throws IOException
	 */
	public native void close() throws IOException;

	private native void writeByteNative(int b, int descriptor);

	/**
	 * @throws IOException
	 */
	public void write(int b) throws IOException {
		if (fd.valid()) {
			writeByteNative(b, fd.descriptor);
			return;
		}
		throw new IOException();
	}

	private native int writeNative(byte[] buf, int off, int len, int descriptor);

	/**
	 * @throws IOException
	 */
	public void write(byte[] buf, int off, int len) throws IOException {
		// Bounds are checked before the descriptor. The native write's count is not returned to
		// the caller.
		ArrayTools.checkBounds(buf, off, len);
		if (fd.valid()) {
			writeNative(buf, off, len, fd.descriptor);
			return;
		}
		throw new IOException();
	}
}
