package ej.ecom.io;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Each packages has to define its ConnectionFactory to open Connection.
 * For instance, 'socket' connection will be represented by a
 * 'ej.ecom.connection.socket.ConnectionFactory' class.
 */
public interface ConnectionFactory {

    /**
     * name is the full URL, scheme included; mode and timeouts arrive unchanged from Connector.
     */
    public Connection open(String name, int mode, boolean timeouts)
	    throws IOException;
}
