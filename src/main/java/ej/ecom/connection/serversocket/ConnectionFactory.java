/*
 * Handles names with the serversocket scheme, which Connector maps to this package, by passing
 * them to ServerSocketConnectionImpl.open to bind a listening socket.
 */
package ej.ecom.connection.serversocket;

import ej.ecom.connection.socket.ServerSocketConnectionImpl;

import java.io.IOException;

import javax.microedition.io.Connection;

public class ConnectionFactory implements ej.ecom.io.ConnectionFactory {
	public static final boolean TRACE = false;

	public Connection open(String name, int mode, boolean timeouts) throws IOException {
		return ServerSocketConnectionImpl.open(name, mode, timeouts);
	}
}
