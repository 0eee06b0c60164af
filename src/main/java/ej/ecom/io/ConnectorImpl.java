/*
 * Adapts Connector's static open to an instance interface, using the default package for factory
 * lookup.
 */
package ej.ecom.io;

import java.io.IOException;

import javax.microedition.io.Connection;

public class ConnectorImpl implements com.fenreren.cldc.support.ConnectorImpl {

    public Connection open(String name, int mode, boolean timeouts)
	    throws IOException {
	return Connector.open(name, mode, timeouts);
    }
}
