package ej.ecom.io;

import java.io.IOException;

import javax.microedition.io.StreamConnection;

public interface SocketConnection extends StreamConnection {

	/**
	 * Get the remote address to which the socket is bound.
	 * 
	 * @return the remote IP dotted quad address
	 * 
	 * @throws IOException
	 *             if the Connection is closed.
	 */
	public String getAddress() throws IOException;

	/**
	 * Get the remote port to which the socket is bound.
	 * 
	 * @return the remote port
	 * 
	 * @throws IOException
	 *             if the Connection is closed.
	 */
	public int getPort() throws IOException;

	/**
	 * Get the "IP address for the local end of the socket.
	 * 
	 * @return the IP dotted quad address for the local end
	 * 
	 * @throws IOException
	 *             if the Connection is closed.
	 */
	public String getLocalAddress() throws IOException;

	/**
	 * Get the "IP port for the local end of the socket.
	 * 
	 * @return the IP port for the local end
	 * 
	 * @throws IOException
	 *             if the Connection is closed.
	 */
	public int getLocalPort() throws IOException;

	/**
	 * Get a socket option of the connection.
	 */
	public int getSocketOption(byte option) throws IOException;

	/**
	 * Set a socket option of the connection.
	 */
	public void setSocketOption(byte option, int value) throws IOException;

}
