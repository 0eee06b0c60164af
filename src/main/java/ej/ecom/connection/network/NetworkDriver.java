package ej.ecom.connection.network;

import ej.ecom.connection.ConnectionErrorMessages;
import ej.error.Message;

import java.io.IOException;

/**
 * Static entry point to the native socket layer. Loading this class initializes the network, so
 * every method here runs only after that has succeeded.
 */
public class NetworkDriver {
	public static final boolean TRACE = false;

	/**
	 * All 64 bits set. No parsed MAC can produce this value, because a valid result always has its
	 * top 16 bits at zero.
	 */
	protected static final long INVALID_MAC_ADDR = -1;

	/**
	 * Localhost address is defined as: 127.0.0.1
	 */
	public static final int LOCALHOST_ADDR = 0x7f000001;

	/**
	 * Any address is defined as: 0.0.0.0 aka that any address can be used.
	 */
	public static final int ANY_ADDR = 0;

	/**
	 * Any port is defined as 0 aka choose ourselves a port number.
	 */
	public static final int ANY_PORT = 0;

	/*
	 * E_OK, E_END_OF_FILE
	 */
	public static final int E_OK = 0;
	/**
	 * Error codes are negative so they never collide with a resource id, byte value or byte count,
	 * which are all zero or more.
	 */
	public static final int E_EOF = -1;

	/*
	 * E_ERROR
	 */
	public static final int E_ERROR = -2; // in general case

	/*
	 * ERRNO
	 */

	public static final int E_BUFFER_FULL = -3;//
	// The network buffer is not long enough to fulfill the request
	public static final int E_CLOSED = -4;// A resource has been closed
	public static final int E_NO_DATA = -5;
	public static final int E_INVALID_PORT = -6;//
	// Port argument should be 0 <= port <= 65535
	public static final int E_SOCKET_ALLOCATION_FAILED = -7;//
	// No more free sockets available => allocation failed
	public static final int E_ALREADY_JOIN = -8;// Port is already joined
	public static final int E_PORT_IN_USE = -9;// Port is already in use

	static {
		// Runs on the first use of this class, including the getMacAddress call made from
		// NetworkConfiguration. If it throws, the class fails to initialize and every later use of
		// it fails too.
		if (!NetworkConfiguration.initNetwork()) { // problem with initialization
			throw new RuntimeException(Message.at(new ConnectionErrorMessages(), ConnectionErrorMessages.SocketNetworkInitializationError));
		}
	}

	/************************************************************************************************************************************************************************/
	/*
	 * Low level native methods.
	 */
	/**
	 * Reads a byte in the specified port resource. Do not return until a byte
	 * is read or if an IO error has been encountered.
	 *
	 * @param resourceId
	 *            the resource id.
	 *
	 * @return a int containing the byte read if it is not a negative value or,
	 *         in case of a negative value an error code:
	 *         <ul>
	 *         <li>code: {@link #E_EOF} , explanation : a end of flow has been encountered
	 *         <li>code: {@link #E_CLOSED} , explanation : the port resource has been closed
	 *         <li>code: {@link #E_NO_DATA} , explanation : the port resource is blocked on read operation
	 *         </ul>
	 *
	 */
	public native static int read(int resourceId);

	/**
	 * Fills the specified byte array with the byte read in the specified port
	 * resource.
	 *
	 * @param resourceId
	 *            the resource id.
	 * @param b
	 *            the fill array.
	 * @param offset
	 *            offset to start filling the array with data.
	 * @param length
	 *            amount of bytes to read.
	 *
	 * @return an integer, the number of bytes read, if it is not a negative
	 *         value or, in case of a negative value an error code:
	 *         <ul>
	 *         <li>code: {@link #E_EOF} , explanation : a end of flow has been encountered
	 *         <li>code: {@link #E_CLOSED} , explanation : the port resource has been closed
	 *         <li>code: {@link #E_NO_DATA} , explanation : the port resource is blocked on read operation
	 *         </ul>
	 * @throws IndexOutOfBoundsException
	 *             if the offset or/and the length is/are incorrect(s).
	 */
	public native static int readBytes(int resourceId, byte[] b, int offset, int length);

	/**
	 * Not blocking method to read on open port resource. Returns immediately if
	 * there is no input data. The value -1 is returned if no or an error
	 * occurred.
	 *
	 * @param resourceId
	 *            the resource id.
	 *
	 * @return the read byte or -1.
	 */
	public native static int notBlockingRead(int resourceId);

	/**
	 * Creates a socket from local address to port number <code>remotePort</code>
	 * of the specified host.
	 *
	 * @param remoteIpAddress
	 *            the remote IP address.
	 * @param remotePort
	 *            the remote port number.
	 *
	 * @return an int, the socket identifier if it is not a negative value
	 * or else, an error code among the followings:
	 * <ul>
	 * <li>code: {@link #E_CLOSED} , explanation : a resource has been closed
	 * <li>code: {@link #E_SOCKET_ALLOCATION_FAILED} , explanation : no
	 * more free sockets are available
	 * <li>code: {@link #E_INVALID_PORT} , explanation : the port is out
	 * of range
	 * </ul>
	 * @see #connectAddr(byte[], int)
	 */
	public native static int connect(int remoteIpAddress, int remotePort);

	/**
	 * Writes the specified byte to the port resource.
	 *
	 * @param resourceId
	 *            the resource id.
	 * @param value
	 *            The <code>byte</code> to write.
	 *
	 * @return an integer, the number of bytes written, if it is not a negative
	 *         value or, in case of a negative value an error code:
	 *         <ul>
	 *         <li>code: {@link #E_CLOSED} , explanation : the port resource has been closed
	 *         <li>code: {@link #E_ERROR} , explanation : an error occurs
	 *         <li>code: {@link #E_NO_DATA} , explanation : the port resource is blocked on write operation
	 *         </ul>
	 */
	public native static int write(int resourceId, int value);

	/**
	 * Writes the specified bytes of the array in the port resource.
	 *
	 * @param resourceId
	 *            the resource id.
	 * @param b
	 *            the byte array to write.
	 * @param off
	 *            offset to start getting byte from the array.
	 * @param len
	 *            amount of bytes to write.
	 *
	 * @return an integer, the number of bytes written, if it is not a negative
	 *         value or, in case of a negative value an error code:
	 *         <ul>
	 *         <li>code: {@link #E_CLOSED} , explanation : a resource has been closed
	 *         <li>code: {@link #E_ERROR} , explanation : an error occurs
	 *         <li>code: {@link #E_NO_DATA} , explanation : a resource is blocked on write operation
	 *         </ul>
	 * @throws IndexOutOfBoundsException
	 *             if the offset or/and the length is/are incorrect(s).
	 */
	public native static int writeBytes(int resourceId, byte[] b, int off, int len);

	/**
	 * Closes a socket.
	 *
	 * @param resourceId
	 *            the resource id to close.
	 */
	public native static void closeSocketNative(int resourceId);

	/**
	 * Closes a server.
	 *
	 * @param resourceId
	 *            the resource id to close.
	 */
	public native static void closeServer(int resourceId);

	/**
	 * Gets the local address of this socket.
	 *
	 * @param resourceId
	 *            the resource id.
	 * @param isServerResourceId
	 *            if we use a Socket, don't need to put this param. If it is a
	 *            ServerSocket instance it means this instance is a server than
	 *            this param has to be set to true.
	 *
	 * @return the local address of this socket.
	 *
	 */
	public native static int getLocalAddress(int resourceId, boolean isServerResourceId);

	/**
	 * Gets the local port of this socket.
	 *
	 * @param resourceId
	 *            the resource id.
	 * @param isServerResourceId
	 *            if we use a Socket, don't need to put this param. If it is a
	 *            ServerSocket instance it means this instance is a server than
	 *            this param has to be set to true.
	 *
	 * @return the local port of this socket.
	 *
	 */
	public native static int getLocalPort(int resourceId, boolean isServerResourceId);

	/**
	 * Gets the port number of the remote system of this socket.
	 *
	 * @param resourceId
	 *            the resource id.
	 *
	 * @return the port number of the remote host, 0 is returned if this socket
	 *         is not connected.
	 *
	 */
	public native static int getRemotePort(int resourceId);

	/**
	 * Gets the remote address of the server of this socket.
	 *
	 * @param resourceId
	 *            the resource id.
	 *
	 * @return an int, the IP address of the server if it is not a negative
	 *         value or else, an error code:
	 *         <ul>
	 *         <li>code: {@link #E_CLOSED} , explanation : a resource has been closed
	 *         <li>code: {@link #E_ERROR} , explanation : an error occurs
	 *         </ul>
	 */
	public native static int getRemoteAddress(int resourceId);

	/**
	 * Returns the number of bytes that can be read from this stream without
	 * blocking.
	 *
	 * @param resourceId
	 *            the resource id.
	 *
	 * @return an <code>int</code>, the number of bytes available if it is not a
	 *         negative value or else, an error code:
	 *         <ul>
	 *         <li>code: {@link #E_CLOSED} , explanation : a resource has been closed
	 *         </ul>
	 */
	public native static int available(int resourceId);

	/**
	 * Skips input bytes. Skips byte to catch up <code>byteCount</code> of bytes.
	 *
	 * @param resourceId
	 *            the resource id.
	 * @param byteCount
	 *            the number of byte to skip.
	 *
	 * @return a long, the number of bytes skipped.
	 */
	public native static long skip(int resourceId, long byteCount);

	/**
	 * Clears out outbound stream; ensures pending output is delivered to
	 * destination.
	 *
	 * @param resourceId
	 *            the resource id.
	 *
	 * @return An integer, <code>E_OK</code> in case of success or else, an
	 *         error code:
	 *         <ul>
	 *         <li>code: {@link #E_CLOSED} , explanation : a resource has been closed
	 *         <li>code: {@link #E_ERROR} , explanation : an error occurs
	 *         <li>code: {@link #E_BUFFER_FULL} , explanation : the network
	 *         buffer is not long enough
	 *         </ul>
	 */
	public native static int flush(int resourceId);

	/**
	 * Listens and accepts for incoming TCP connection requests. Return the new
	 * TCP connection socket established with the host.
	 *
	 * @param resourceId
	 *            the resource id.
	 *
	 * @return An integer, The new TCP socket between the server and the host if
	 *         it is not a negative value or else, an error code:
	 *         <ul>
	 *         <li>code: {@link #E_CLOSED} , explanation : a resource has been closed
	 *         <li>code: {@link #E_ERROR} , explanation : an error occurs
	 *         </ul>
	 *
	 */
	public native static int accept(int resourceId);

	/**
	 * Creates a new ServerSocket with the addr and port local information
	 * provided.
	 *
	 * @param addr
	 *            the local IP address.
	 * @param port
	 *            the port number. A port number of 0 creates a socket on any
	 *            free port.
	 *
	 * @return an int, socket reference number on server if it is not a negative
	 * value or or else an error code among the followings:
	 * <ul>
	 * <li>code: {@link #E_ERROR} , explanation : invalid parameters
	 * <li>code: {@link #E_INVALID_PORT} , explanation : port is not in
	 * right boundaries
	 * <li>code: {@link #E_PORT_IN_USE} , explanation : port already in
	 * use
	 * <li>code: {@link #E_SOCKET_ALLOCATION_FAILED} , explanation : no
	 * more free resources available
	 * </ul>
	 */
	public native static int createServerSocket(int addr, int port);

	/**
	 * Creates a socket from local address to port number <code>remotePort</code>
	 * of the specified host.
	 *
	 * @param hostName
	 *            the remote host name.
	 * @param remotePort
	 *            the remote port number.
	 *
	 * @return an int, the socket reference number on client if it is not a
	 *         negative value or else, an error code:
	 *         <ul>
	 *         <li>code: {@link #E_CLOSED} , explanation : a resource has been closed
	 *         <li>code: {@link #E_SOCKET_ALLOCATION_FAILED} , explanation : no
	 *         more free sockets are available
	 *         </ul>
	 * @see #connect(int, int)
	 */
	public native static int connectAddr(byte[] hostName, int remotePort);

	/**
	 * Returns the total number of network interfaces available on the platform.
	 *
	 * @return the number of network interfaces available on the platform.
	 */
	public native static int getNetworkInterfacesNumber();

	/**
	 * Fills the specified array with identifiers of all the network interfaces
	 * available on the platform.
	 *
	 * @param interfaces
	 *            the array to fill with interface identifiers.
	 */
	public native static void fillNetworkInterfacesIdentifiers(int[] interfaces);

	/**
	 * Returns the human readable name of the specified network interface.
	 *
	 * @param interfaceId
	 *            is the network interface identifier whose name is asked.
	 *
	 * @return the name of the specified network interface.
	 */
	public native static String getNetworkInterfaceName(int interfaceId);

	/**
	 * Returns the network interface identifier for the specified interface
	 * name.
	 *
	 * @param interfaceName
	 *            the network interface name whose identifier is asked.
	 * @return the identifier of the specified network interface.
	 */
	public native static int getNetworkInterfaceId(String interfaceName);

	/**
	 * Returns the IP address affected to the specified network interface
	 * identifier.
	 *
	 * @param interfaceId
	 *            the interface identifier.
	 * @return the IP affected to the specified network interface.
	 */
	public native static int getNetworkInterfaceIp(int interfaceId);

	/************************************************************************************************************************************************************************/
	/*
	 * User level methods.
	 */
	/**
	 * Determines whether the specified <code>String</code> is an IP address or
	 * not.
	 *
	 * @param host
	 *            the string to check for IP address format.
	 *
	 * @return <code>true</code> if the specified <code>String</code> is a IP
	 *         address or <code>false</code> otherwise.
	 */
	public static boolean isIPAddress(String host) {
		// The host is not trimmed here, unlike in extractIpAddress, so leading or trailing spaces
		// make this return false.
		if ((host == null) || (host.length() == 0)) {
			return false;
		}

		int lastIndexOfDot = 0;
		// Exception is caught, not only NumberFormatException, because a missing dot makes indexOf
		// return -1 and substring then throws StringIndexOutOfBoundsException.
		try {
			int indexOfDot = host.indexOf('.');
			checkIpElement(host.substring(0, indexOfDot));
			lastIndexOfDot = indexOfDot + 1;

			indexOfDot = host.indexOf('.', lastIndexOfDot);
			checkIpElement(host.substring(lastIndexOfDot, indexOfDot));
			lastIndexOfDot = indexOfDot + 1;

			indexOfDot = host.indexOf('.', lastIndexOfDot);
			checkIpElement(host.substring(lastIndexOfDot, indexOfDot));
			lastIndexOfDot = indexOfDot + 1;

			// The rest after the third dot must be a number alone. A fifth group such as
			// "1.2.3.4.5" fails here, so exactly four groups are accepted.
			checkIpElement(host.substring(lastIndexOfDot));
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Returns all the network interfaces of the platform.
	 *
	 * @return the network interfaces.
	 */
	public static int[] getNetworkInterfaces() {
		// The native fill is given an array of exactly the length it reported just before.
		int[] interfaceNumbers = new int[NetworkDriver.getNetworkInterfacesNumber()];
		fillNetworkInterfacesIdentifiers(interfaceNumbers);
		return interfaceNumbers;
	}

	/**
	 * Creates the connection resource.
	 *
	 * @param host
	 *            The remote address host.
	 * @param remotePort
	 *            The remote port.
	 * @param isIpAddr
	 *            Is a IP address?
	 *
	 * @return The opened connection with the success or an <code>IOException
	 *         </code> if an error occurred.
	 *
	 * @throws IOException
	 *             if an error occurs.
	 */
	public static int openSocket(String host, int remotePort, boolean isIpAddr) throws IOException {
		int resourceId;

		// Host names go to the native as the bytes of the default charset, with no terminator
		// added. IP strings are parsed here and never resolved.
		if (!isIpAddr) {
			resourceId = NetworkDriver.connectAddr(host.getBytes(), remotePort);
		} else {
			int remoteIpAddress;
			try {
				remoteIpAddress = extractIpAddress(host);
			} catch (Exception e) {
				// Any parse failure, including a null host, is reported as host not found.
				throw new IOException(Message.at(new ConnectionErrorMessages(), ConnectionErrorMessages.SocketHostNotFound));
			}
			resourceId = NetworkDriver.connect(remoteIpAddress, remotePort);
		}

		// throwNewIOException always throws, so only a non-negative id reaches the return.
		if (resourceId < E_OK) {
			throwNewIOException(resourceId, ConnectionErrorMessages.SocketConnectionFailed);
		}

		return resourceId;
	}

	/**
	 * Close the socket related to the resource id.
	 *
	 * @param resourceId
	 *            The resource id to close.
	 */
	public static void closeSocket(int resourceId) {
		NetworkDriver.closeSocketNative(resourceId);
	}

	/**
	 * Returns the human readable IPv4 address.
	 *
	 * @param resourceId
	 *            The resource id.
	 * @param isServerSocket
	 *            If the resource is a server one.
	 * @return The IP or <code>null</code> if not connected or not bound.
	 */
	public static String getLocalAddressStr(int resourceId, boolean isServerSocket) {
		return buildIpAddress(NetworkDriver.getLocalAddress(resourceId, isServerSocket));
	}

	/**
	 * Transforms an IP address as an integer into a human readable string.
	 *
	 * @param addr
	 *            the IP address as an integer.
	 * @return the IP address as a <code>String</code>.
	 */
	public static String buildIpAddress(int addr) {
		int b3 = ((addr >> 24) & 0xff);
		int b2 = ((addr >> 16) & 0xff);
		int b1 = ((addr >> 8) & 0xff);
		int b0 = (addr & 0xff);

		StringBuffer sb = new StringBuffer();
		sb.append(b3).append('.');
		sb.append(b2).append('.');
		sb.append(b1).append('.');
		sb.append(b0);
		return sb.toString();
	}

	/**
	 * Return the integer form from the human readable address.
	 *
	 * @param humanReadableIpAddress
	 *            A Four parts IP address (192.168.0.1).
	 *
	 * @return an integer as the address if valid or <code>NumberFormatException
	 *         </code>.
	 *
	 * @throws NumberFormatException
	 *             if the address is not valid.
	 */
	public static int extractIpAddress(String humanReadableIpAddress) throws NumberFormatException {
		if (humanReadableIpAddress == null) {
			throw new NumberFormatException();
		}

		int lastIndexOfDot = 0;
		int address = 0;
		// Whitespace around the address is dropped before splitting, but a space inside a group
		// still fails parsing.
		humanReadableIpAddress = humanReadableIpAddress.trim();

		int indexOfDot = humanReadableIpAddress.indexOf('.');
		int b = checkIpElement(humanReadableIpAddress.substring(0, indexOfDot));
		address += (b << 24);
		lastIndexOfDot = indexOfDot + 1;

		indexOfDot = humanReadableIpAddress.indexOf('.', lastIndexOfDot);
		b = checkIpElement(humanReadableIpAddress.substring(lastIndexOfDot, indexOfDot));
		address += (b << 16);
		lastIndexOfDot = indexOfDot + 1;

		indexOfDot = humanReadableIpAddress.indexOf('.', lastIndexOfDot);
		b = checkIpElement(humanReadableIpAddress.substring(lastIndexOfDot, indexOfDot));
		address += (b << 8);
		lastIndexOfDot = indexOfDot + 1;

		// As in isIPAddress, text after a fourth group, such as a fifth dot, makes this parse
		// fail.
		b = checkIpElement(humanReadableIpAddress.substring(lastIndexOfDot));
		address += b;

		return address;
	}

	/**
	 * Check a element part of IP address.
	 * <p>
	 * Its value can be between 0 and 255.
	 *
	 * @param number
	 *            The element to check.
	 * @return the checked value or <code>NumberFormatException</code>.
	 */
	private static int checkIpElement(String number) {
		// Groups are parsed as decimal, so "010" is 10. The range check rejects text such as "-1"
		// that parseInt accepts.
		int value = Integer.parseInt(number);
		if ((value > 255) || (value < 0)) {
			throw new NumberFormatException();
		}
		return value;
	}

	/**
	 * Return the MAC address using a long as a 48 bit buffer.
	 *
	 * @param addr
	 *            The human readable MAC address.
	 * @return a long with described MAC address on the 48 LSB.
	 */
	public static long getMacAddress(String addr) {
		// Null and malformed input both return INVALID_MAC_ADDR; this method never throws.
		if (addr == null) {
			return INVALID_MAC_ADDR;
		}

		/*
		 * clean
		 */
		addr = addr.trim();

		// '.', '-' and ':' are all accepted as separators, even mixed, since each becomes ':'.
		addr = addr.replace('.', ':');
		addr = addr.replace('-', ':');

		// msb collects the first two bytes and lsb the last four. Exactly six groups are required,
		// because an extra separator leaves the last group unparsable.
		int lastIndexOfColon = 0;
		int lsb = 0;
		int msb = 0;

		try {
			int indexOfColon = addr.indexOf(':');
			int b = checkMacElement(addr.substring(0, indexOfColon));
			msb += (b << 8);
			lastIndexOfColon = indexOfColon + 1;

			indexOfColon = addr.indexOf(':', lastIndexOfColon);
			b = checkMacElement(addr.substring(lastIndexOfColon, indexOfColon));
			msb += b;
			lastIndexOfColon = indexOfColon + 1;

			indexOfColon = addr.indexOf(':', lastIndexOfColon);
			b = checkMacElement(addr.substring(lastIndexOfColon, indexOfColon));
			// lsb is an int, so a third byte of 0x80 or more makes it negative.
			lsb += (b << 24);
			lastIndexOfColon = indexOfColon + 1;

			indexOfColon = addr.indexOf(':', lastIndexOfColon);
			b = checkMacElement(addr.substring(lastIndexOfColon, indexOfColon));
			lsb += (b << 16);
			lastIndexOfColon = indexOfColon + 1;

			indexOfColon = addr.indexOf(':', lastIndexOfColon);
			b = checkMacElement(addr.substring(lastIndexOfColon, indexOfColon));
			lsb += (b << 8);
			lastIndexOfColon = indexOfColon + 1;

			b = checkMacElement(addr.substring(lastIndexOfColon));
			lsb += b;
		} catch (Exception e) {
			return INVALID_MAC_ADDR;
		}

		// Example: "00:1A:2B:3C:4D:5E" gives msb 0x001A and lsb 0x2B3C4D5E, hence 0x001A2B3C4D5E.
		long mac = msb;
		mac <<= 32; // 16 first bits signification disappears
		// The mask keeps the sign of lsb from spreading into the upper 32 bits and overwriting the
		// two msb bytes.
		mac |= (lsb & 0xFFFFFFFFL);
		return mac;
	}

	/**
	 * Check a element part of MAC address.
	 * <p>
	 * Its value can be between 00 and ff in hexadecimal.
	 *
	 * @param number
	 *            The element to check.
	 * @return the checked value or <code>NumberFormatException(f)</code>.
	 */
	private static int checkMacElement(String number) {
		// Groups are hex with no prefix. "a" and "0A" both parse, and leading zeros such as "00ff"
		// pass, but a value above ff is rejected.
		int value = Integer.parseInt(number, 16);
		if ((value > 255) || (value < 0)) {
			throw new NumberFormatException();
		}
		return value;
	}

	/**
	 * Throws a new IO exception give a specific message for E_ERROR error code
	 *
	 * @param errorCode
	 * 				E_ERROR or a specified error code
	 * @param errorMessageForE_ERROR
	 * 				Specific message associated with E_ERROR error
	 * @throws IOException
	 */
	public static void throwNewIOException(int errorCode, int errorMessageForE_ERROR) throws IOException {
		// errorCode carries a generic code in its high 16 bits and a specific code in its low 16
		// bits. For (-6 << 16) | 5, the high part is -6 and the low part is 5.
		int genericErrorCode = errorCode >> 16; // high part
		// The cast keeps the low 16 bits as signed, so 0xFFFF reads as -1.
		int specificErrorCode = (short) errorCode ; // low part
		int messageId;
		// A plain code such as -7, not shifted, has a high part of -1. That matches no case and
		// gives the generic socket error.
		switch (genericErrorCode) {
		/*
		 * ERRNO
		 */
		case E_INVALID_PORT:
			messageId = ConnectionErrorMessages.SocketInvalidPort;
			break;

		case E_PORT_IN_USE:
			messageId = ConnectionErrorMessages.SocketPortInUse;
			break;

		case E_SOCKET_ALLOCATION_FAILED:
			messageId = ConnectionErrorMessages.SocketCreationError;
			break;

		/*
		 * E_ERROR
		 */
		case E_ERROR:
			// Only E_ERROR uses the caller's message id; every other code maps to a fixed message.
			messageId = errorMessageForE_ERROR;
			break;

		// Closed connections use the message set from ej.ecom.support.err, not the
		// ConnectionErrorMessages imported here, though the specific code is attached the same
		// way.
		case E_CLOSED:
			throw new IOException(Message.at(new ej.ecom.support.err.ConnectionErrorMessages(),
					ej.ecom.support.err.ConnectionErrorMessages.ConnectionClosed, new Integer(specificErrorCode)));

		default:
			messageId = ConnectionErrorMessages.SocketError;
			break;
		}
		// Every path throws, so this method never returns normally.
		throw new IOException(Message.at(new ConnectionErrorMessages(), messageId, new Integer(specificErrorCode)));
	}
}
