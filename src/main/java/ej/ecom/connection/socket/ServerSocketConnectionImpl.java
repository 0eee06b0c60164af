package ej.ecom.connection.socket;

import ej.ecom.connection.network.NetworkDriver;
import ej.ecom.io.ServerSocketConnection;
import ej.ecom.support.err.ConnectionErrorMessages;
import ej.error.Message;

import java.io.IOException;

import javax.microedition.io.StreamConnection;

public class ServerSocketConnectionImpl implements ServerSocketConnection {
	/**
	 * Length of "socket://" scheme.
	 */
	public static final int SOCKET_SCHEME_LENGTH = 9 + 1;
	/**
	 * Length of "serversocket://" scheme.
	 */
	public static final int SERVERSOCKET_SCHEME_LENGTH = 14 + 1;

	/**
	 * Resource identifier in EcomIO library.
	 */
	private final int resourceId;

	private int port;

	private int address;

	/**
	 * True iff connection is closed.
	 */
	private boolean closed;
	
	/**
	 * Static method for {@link Connector} to open a ServerSocketConnection.
	 * 
	 * @param name
	 *            string to a ServerSocket connection.
	 * @param mode
	 *            ignored.
	 * @param timeouts
	 *            ignored.
	 * @return a ServerSocket connection.
	 * 
	 * @throws IOException
	 *             on malformed string.
	 * @throws IOException
	 *             when create fail.
	 *             
	 * @see ej.ecom.io.Connector#open(String)
	 */
	public static ServerSocketConnection open(String name, int mode, boolean timeouts)
			throws IOException {
		int port =0;
		int address =0;
		try {
			if (name.startsWith("serversocket://")) {
				// Searching from index 15 skips the scheme, so the first ':' found ends the host.
				// Without a ':' the index is -1 and substring throws, so the name is rejected
				// below. The colon is required even when the port is left out.
				int separatorIndex = name.indexOf(':', SERVERSOCKET_SCHEME_LENGTH); // ':' separates host and port
				String host = name.substring(SERVERSOCKET_SCHEME_LENGTH, separatorIndex);
				boolean describedWithIP = NetworkDriver.isIPAddress(host);
				// Only an IP literal is accepted as the local address; host names are rejected.
				if(!describedWithIP){
					throw new IOException(Message.at(new ConnectionErrorMessages(), ConnectionErrorMessages.ConnectionDescriptionError));
				}
				address = NetworkDriver.extractIpAddress(host);

				// check for optional port number
				try {
					// Step past the ':' so only the port text is parsed.
					separatorIndex++;
					port = Integer.parseInt(name.substring(separatorIndex));
				} catch (NumberFormatException noPort) {
					if (separatorIndex < name.length()) {
						throw new IOException(Message.at(new ConnectionErrorMessages(), ConnectionErrorMessages.ConnectionDescriptionError));
					}
				}
			} else if (!name.equals("socket://:")) {
				if(name.startsWith("socket://:")){
					port = Integer.parseInt(name.substring(10));
				}
			}
			return new ServerSocketConnectionImpl(address, port);
		} catch(IOException ioe){
			throw ioe;
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(Message.at(new ConnectionErrorMessages(), ConnectionErrorMessages.ConnectionDescriptionError));
		}
	}
	
	/**
	 * Builds a ServerSocket connection on the given port. (0 indicates an ephemeral port)
	 * @param address the local address to bind the server socket to.
	 * @param port the port number to open the server socket.
	 * @throws IOException on failure.
	 */
	public ServerSocketConnectionImpl(int address, int port) throws IOException{
		// A negative result is a driver error code, handed to throwNewIOException with
		// SocketConnectionFailed.
		resourceId = createServerSocket(address, port);
		if(resourceId < 0){
			NetworkDriver.throwNewIOException(resourceId, ej.ecom.connection.ConnectionErrorMessages.SocketConnectionFailed);
		}
		this.port = port;
		this.address = address;
		this.closed = false;
	}

	/**
	 * Creates the server socket resource.
	 * @return the resource identifier, or a negative error code.
	 */
	protected int createServerSocket(int address, int port) {
		// Called from the constructor, so an override runs before the subclass's own fields are
		// initialized.
		return NetworkDriver.createServerSocket(address, port);
	}

	@Override
	public StreamConnection acceptAndOpen() throws IOException {
		if(closed){
			throw new IOException(Message.at(new ConnectionErrorMessages(), ConnectionErrorMessages.ConnectionClosed));
		}

		// Any negative result from accept is reported as ConnectionClosed, whatever its cause.
		int clientId = NetworkDriver.accept(resourceId);
		if(clientId < 0){
			throw new IOException(Message.at(new ConnectionErrorMessages(), ConnectionErrorMessages.ConnectionClosed));
		}

		// The accepted socket keeps only clientId; the server reference is not stored.
		SocketConnectionImpl s = new SocketConnectionImpl(this, clientId);
		if (s==null) {
			throw new IOException(Message.at(new ej.ecom.connection.ConnectionErrorMessages(), ej.ecom.connection.ConnectionErrorMessages.SocketCreationError)); // should never happen
		}
		return s;
	}

	@Override
	public String getLocalAddress() throws IOException {
		if(closed){
			throw new IOException(Message.at(new ConnectionErrorMessages(), ConnectionErrorMessages.ConnectionClosed));
		}
		// Passes true where SocketConnectionImpl passes false for the same query on its own
		// resource.
		return NetworkDriver.getLocalAddressStr(resourceId, true);
	}

	@Override
	public int getLocalPort() throws IOException {
		if(closed){
			throw new IOException(Message.at(new ConnectionErrorMessages(), ConnectionErrorMessages.ConnectionClosed));
		}
		return NetworkDriver.getLocalPort(resourceId, true);
	}

	@Override
	public void close() throws IOException {
		// A repeated close does nothing. The flag is set before the native call, so closeServer is
		// reached at most once.
		if(closed) return;
		closed = true;
		NetworkDriver.closeServer(resourceId);

	}
}
