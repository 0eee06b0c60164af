/*
 * Wraps one TCP socket held by the network driver and identified by the integer resource id passed
 * to the superclass. Outgoing sockets come from open, which parses the name and asks the driver to
 * connect. Sockets accepted by ServerSocketConnectionImpl come through the package constructor.
 * The input and output streams made here use the same resource id, and the native socket is
 * released only in closeNative. Every address and port accessor fails once closeState has left
 * NOT_CLOSED.
 */
package ej.ecom.connection.socket;

import ej.ecom.connection.AbstractConnectionImpl;
import ej.ecom.connection.network.NetworkDriver;
import ej.ecom.io.SocketConnection;
import ej.ecom.support.err.ConnectionErrorMessages;
import ej.error.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SocketConnectionImpl extends AbstractConnectionImpl implements SocketConnection {
	public static final int SCHEME_LENGTH = 8 + 1;
	public static final boolean TRACE = false;

	/**
	 * Static method for {@link Connector} to open a SocketConnectionImpl.
	 * 
	 * @param name
	 *            string to a socket connection.
	 * @param mode
	 *            ignored.
	 * @param timeouts
	 *            ignored.
	 * @return a socket connection.
	 * 
 	 * @throws IOException
	 *             on malformed string.
	 * @throws IOException
	 *             when create fail.
	 *             
	 * @see ej.ecom.io.Connector#open(String)
	 */
	static SocketConnection open(String name, int mode, boolean timeouts) throws IOException {
		// The check is needed because the host offset below assumes this exact prefix.
		if (!name.startsWith("socket://")) {
			throw new IOException(Message.at(new ConnectionErrorMessages(), ConnectionErrorMessages.ConnectionDescriptionError, name));
		}

		// extract socket host
		int separatorIndex = name.indexOf(':', SCHEME_LENGTH); // ':' separates host and port
		try {
			String host = name.substring(SCHEME_LENGTH, separatorIndex);
			// The result tells the driver whether to use the host as a numeric address or resolve
			// it as a name.
			boolean describedWithIP = NetworkDriver.isIPAddress(host);

			// extract port
			separatorIndex++;
			int port = Integer.parseInt(name.substring(separatorIndex));

			// try to open the connection
			return new SocketConnectionImpl(NetworkDriver.openSocket(host, port, describedWithIP));
		} catch(IOException e){
			// Driver failures already carry their own message, so they pass through unchanged and
			// are not rewrapped as a malformed-name error.
			throw e;
		} catch (Exception e) {
			// A missing or non-numeric port (NumberFormatException) or a missing separator ends
			// here, reported with the offending name.
			throw new IOException(Message.at(new ConnectionErrorMessages(), ConnectionErrorMessages.ConnectionDescriptionError, name));
		}
	}

	private SocketConnectionImpl(int resourceId) throws IOException {
		super(resourceId);
	}
	
	/**
	 * Used for sockets returned by accept, so resourceId is a client id from the driver and not
	 * from openSocket.
	 */
	SocketConnectionImpl(ServerSocketConnectionImpl server, int resourceId) throws IOException {
		super(resourceId);
	}

	@Override
	protected InputStream newInputStream()  throws IOException {
		return new SocketInputStreamImpl(this);
	}

	@Override
	protected OutputStream newOutputStream() throws IOException {
		return new SocketOutputStreamImpl(this);
	}

	/**
	 * Frees the native socket shared with both streams, whose own closeNative methods free
	 * nothing.
	 */
	@Override
	protected void closeNative() {
		NetworkDriver.closeSocket(resourceId);
	}

	public String getAddress() throws IOException {
		if(closeState != NOT_CLOSED){
			throw new IOException(Message.at(new ConnectionErrorMessages(), ConnectionErrorMessages.ConnectionClosed));
		}
		// The driver gives the peer address as an int, which buildIpAddress turns into its text
		// form.
		return NetworkDriver.buildIpAddress(NetworkDriver.getRemoteAddress(resourceId));
	}

	@Override
	public String getLocalAddress() throws IOException {
		if(closeState != NOT_CLOSED){
			throw new IOException(Message.at(new ConnectionErrorMessages(), ConnectionErrorMessages.ConnectionClosed));
		}
		// The false flag selects a client socket lookup, where ServerSocketConnectionImpl passes
		// true for its listening socket.
		return NetworkDriver.getLocalAddressStr(resourceId, false);
	}

	@Override
	public int getLocalPort() throws IOException {
		if(closeState != NOT_CLOSED){
			throw new IOException(Message.at(new ConnectionErrorMessages(), ConnectionErrorMessages.ConnectionClosed));
		}
		return NetworkDriver.getLocalPort(resourceId, false);
	}

	@Override
	public int getPort() throws IOException {
		if(closeState != NOT_CLOSED){
			throw new IOException(Message.at(new ConnectionErrorMessages(), ConnectionErrorMessages.ConnectionClosed));
		}
		return NetworkDriver.getRemotePort(resourceId);
	}
	
	@Override
	public int getSocketOption(byte option) throws IOException {
		return 0;
	}

	@Override
	public void setSocketOption(byte option, int value) throws IOException {
	}
}
