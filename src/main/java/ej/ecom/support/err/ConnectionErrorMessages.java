/*
 * Maps connection error codes 1 to 4 to fixed English messages under one category string, as the
 * ErrorMessages interface requires.
 */
package ej.ecom.support.err;

import ej.error.ErrorMessages;

public class ConnectionErrorMessages implements ErrorMessages {

	public static final int ConnectionClosed = 1;
	public static final int ConnectionAlreadyClosed = 2;
	public static final int ConnectionDescriptionError = 3;
	public static final int StreamAlreadyOpened = 4;
	
	public String category() {
		return "ECOM-0.5";
	}

	public String messageAt(int index) {
		switch (index) {
		case ConnectionClosed:
			return "Connection closed.";
		case ConnectionAlreadyClosed:
			return "Connection already closed.";
		case ConnectionDescriptionError:
			return "Invalid connection descriptor.";
		case StreamAlreadyOpened:
			return "Stream already opened.";
		}
		// Codes outside 1 to 4 fall through to here; for example, 5 gives "Unknown error (5)".
		return "Unknown error (" + index + ')';
	}

}
