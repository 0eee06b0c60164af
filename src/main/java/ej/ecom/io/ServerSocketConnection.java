package ej.ecom.io;

import java.io.IOException;

import javax.microedition.io.StreamConnectionNotifier;

/**
 * acceptAndOpen comes from StreamConnectionNotifier. ServerSocketConnectionImpl throws IOException
 * from it and from both getters once closed.
 */
public interface ServerSocketConnection extends StreamConnectionNotifier {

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

}
