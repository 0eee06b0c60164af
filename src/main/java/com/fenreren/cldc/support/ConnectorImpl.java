package com.fenreren.cldc.support;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * This interface provides hooks on the Connector (from generic cldc) implementation set by the platform
 */
public interface ConnectorImpl {
	/**
	 * Opens and returns a connection identified by a URL string.
	 *
	 * @param name
	 *            the URL for the connection.
	 * @param mode
	 *            the access mode.
	 * @param timeouts
	 *            a flag to indicate that the caller wants timeout exceptions.
	 * @return a new or existing Connection object.
	 * @exception IllegalArgumentException
	 *                if a parameter is invalid.
	 * @exception ConnectionNotFoundException
	 *                if the target of the name cannot be found, or if the
	 *                requested protocol type is not supported.
	 * @exception IOException
	 *                if some other kind of I/O error occurs.
	 */
	Connection open(String name, int mode, boolean timeouts) throws IOException;
}
