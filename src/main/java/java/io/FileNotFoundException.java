/*
 * IOException subtype thrown by the file stream constructors when a path cannot be opened.
 */
package java.io;

public class FileNotFoundException extends IOException {

	public FileNotFoundException() {
	}

	public FileNotFoundException(String msg) {
		super(msg);
	}

}
