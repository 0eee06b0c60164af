/*
 * Chooses between a listening socket and an outgoing socket for names with the socket scheme,
 * based only on the text after the scheme.
 */
package ej.ecom.connection.socket;

import java.io.IOException;

import javax.microedition.io.Connection;

public class ConnectionFactory implements ej.ecom.io.ConnectionFactory {
	public static final boolean TRACE = false;

	public Connection open(String name, int mode, boolean timeouts) throws IOException {
		if(name.startsWith("socket://:") || name.equals("socket://")){
			return ServerSocketConnectionImpl.open(name, mode, timeouts);
		} else {
			return (SocketConnectionImpl.open(name, mode, timeouts));
		}
	}
}
