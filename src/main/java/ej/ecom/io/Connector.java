package ej.ecom.io;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;

/**
 * Open a connection to a given resource. The semantics of the name specify what
 * form of Connection to return to the caller.
 * <p>
 * The caller cannot specify the interface to be returned. A Connection object
 * is always returned to the caller. All additional interfaces (e.g.
 * {@link javax.microedition.io.ContentConnection},
 * {@link javax.microedition.io.DatagramConnection}...) must be checked using the
 * <code>instanceof</code> operation by the caller.
 * <p>
 * The name parameter must follow the URL syntax: a scheme name followed by a
 * colon ':' character.
 * <p>
 */
public class Connector {
	/**
	 * The access mode: READ. Specifies that a Connection is opened for reading
	 * data. Some protocols may not require this mode. The method
	 * {@link javax.microedition.io.InputConnection#openInputStream()} will throw
	 * {@link java.io.IOException} if the connection is not readable.
	 */
	public static final int READ = 1;

	/**
	 * The access mode. Specifies that a Connection is opened for writing data.
	 * Some protocols may not require this mode. The method
	 * {@link javax.microedition.io.OutputConnection#openOutputStream()} will throw
	 * {@link java.io.IOException} if the connection is not writable.
	 */
	public static final int WRITE = 2;

	/**
	 * The access mode: READ_WRITE. Specifies that a Connection is opened for
	 * both reading and writing.
	 */
	public static final int READ_WRITE = READ | WRITE;

	/**
	 * The default package to find the connection related class.
	 */
	public static final String DEFAULT_PACKAGE = "ej.ecom.connection";

	/*
	 * This class cannot be instantiated.
	 */
	private Connector() {
		// empty
	}

	/**
	 * Open and return a {@link javax.microedition.io.Connection}.
	 * <p>
	 * The <code>name</code> argument specifies resource that this Connection
	 * object represents. The string begins with a
	 * <code>scheme</code> name followed by a colon ':' character.
	 * 
	 * @param name
	 *            The <code>URL</code> for the connection
	 * @return a new <code>Connection</code> object
	 * @throws ConnectionNotFoundException
	 *             if the connection cannot be found
	 * @throws IOException
	 *             if some other kind of I/O error occurs
	 * @throws SecurityException
	 *             - if access to the protocol is not permitted.
	 */
	public static Connection open(String name) throws IOException {
		// Defaults to READ_WRITE with no timeout exceptions.
		return open(DEFAULT_PACKAGE, name, READ_WRITE, false);
	}

	/**
	 * Open and return a {@link javax.microedition.io.Connection}.
	 * <p>
	 * The <code>name</code> argument specifies resource that this Connection
	 * object represents. The string begins with a
	 * <code>scheme</code> name followed by a colon ':' character.
	 * 
	 * @param name
	 *            The <code>URL</code> for the connection
	 * @param mode
	 *            The access mode
	 * @return a new <code>Connection</code> object
	 * @throws ConnectionNotFoundException
	 *             if the connection cannot be found
	 * @throws IOException
	 *             if some other kind of I/O error occurs
	 * @throws SecurityException
	 *             - if access to the protocol is not permitted.
	 */
	public static Connection open(String name, int mode) throws IOException {
		return open(DEFAULT_PACKAGE, name, mode, false);
	}

	/**
	 * Open and return a {@link javax.microedition.io.Connection}.
	 * 
	 * @param name
	 *            The <code>URL</code> for the connection
	 * @param mode
	 *            The access mode
	 * @param timeouts
	 *            A flag to indicate that the caller wants timeout exceptions
	 * @return a new <code>Connection</code> object
	 * @throws ConnectionNotFoundException
	 *             if the connection cannot be found
	 * @throws IOException
	 *             if some other kind of I/O error occurs
	 * @throws SecurityException
	 *             - if access to the protocol is not permitted.
	 */
	public static Connection open(String name, int mode, boolean timeouts) throws IOException {
		return open(DEFAULT_PACKAGE, name, mode, timeouts);
	}

	/**
	 * @param packageName
	 *            name of the package in which to looking for the scheme class.
	 * @param name
	 *            The <code>URL</code> for the connection
	 * @param mode
	 *            The access mode
	 * @param timeouts
	 *            A flag to indicate that the caller wants timeout exceptions
	 * @return a new <code>Connection</code> object
	 * @throws ConnectionNotFoundException
	 *             if the connection cannot be found
	 * @throws IOException
	 *             if some other kind of I/O error occurs
	 * @throws SecurityException
	 *             - if access to the protocol is not permitted.
	 */
	public static Connection open(String packageName, String name, int mode, boolean timeouts) throws IOException {
		// creates ConnectionFactory class name
		StringBuffer sbClass = new StringBuffer(packageName);

		Class connectionClass;
		try {
			sbClass.append('.').append(name.substring(0, name.indexOf(':', 0)))
					.append(".ConnectionFactory");
			connectionClass = Class.forName(sbClass.toString());
		} catch (Exception e) {
			throw new ConnectionNotFoundException(name);
		}

		try {
			// The factory class needs a public no-argument constructor. A class that is not a
			// ConnectionFactory fails the cast and ends as an IOException below.
			final ConnectionFactory connectionFactory = (ConnectionFactory) connectionClass
					.newInstance();
			// IOExceptions from the factory propagate unchanged; only the exceptions caught below
			// are converted.
			return connectionFactory.open(name, mode, timeouts);
		} catch (InstantiationException e) {
			// Converted exceptions carry neither a message nor the original cause.
			throw new java.io.IOException();
		} catch (IllegalAccessException e) {
			throw new java.lang.SecurityException();
		} catch (RuntimeException e) {
			throw new java.io.IOException();
		}
	}
}
