/*
 * Supplies the category name and English text for socket connection error codes, mapping each code
 * constant to a fixed message.
 */
package ej.ecom.connection;

import ej.error.ErrorMessages;

public class ConnectionErrorMessages implements ErrorMessages {
	/**
	 * Codes are not contiguous: 4 to 15 are socket errors and 26 is the network interface error,
	 * while other indices fall through to the unknown-error text.
	 */
	public static final int SocketAddressUnaccessible = 4;
	public static final int SocketLocalAddressUnaccessible = 5;
	public static final int SocketPortInUse = 6;
	public static final int SocketConnectionFailed = 7;
	public static final int SocketCreationError = 8;
	public static final int SocketURLNotDefined = 9;
	public static final int SocketHostNotFound = 10;
	public static final int SocketReceptionError = 11;
	public static final int SocketTransmissionError = 12;
	public static final int SocketNetworkInitializationError = 13;
	public static final int SocketError = 14;
	public static final int SocketInvalidPort = 15;
	
	public static final int InvalidNetworkInterface = 26;


	@Override
	public String category() {
		// Returned as the category name for every code in this class.
		return "ECOM-SOCKET";
	}

	@Override
	public String messageAt(int index) {
		// Each case returns directly, so there is no fall-through between codes.
		switch (index) {
		case SocketAddressUnaccessible:
			return "Socket address unaccessible.";
		case SocketLocalAddressUnaccessible:
			return "Socket local address unaccessible.";
		case SocketPortInUse:
			return "Socket port is already used.";
		case SocketConnectionFailed:
			return "Socket connection failed.";
		case SocketCreationError:
			return "Socket creation error.";
		case SocketURLNotDefined:
			return "Socket URL not defined.";
		case SocketHostNotFound:
			return "Socket host not found.";
		case SocketReceptionError:
			return "Socket reception error.";
		case SocketTransmissionError:
			return "Socket transmission error.";
		case SocketNetworkInitializationError:
			return "Socket network initialization error.";
		case SocketError:
			return "Socket error.";
		case SocketInvalidPort:
			return "Invalid port.";
		case InvalidNetworkInterface:
			return "Invalid network interface.";
		}
		// Any index without a case, such as 3 or 16, yields a generic text carrying the number,
		// for example Unknown error (3).
		return "Unknown error (" + index + ')';
	}	
}
