package ej.ecom.connection;

import ej.error.Message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

/**
 * Closing happens in two phases. close() only marks WANTS_TO_CLOSE, and the native close runs once
 * no stream is open. At most one input and one output stream exist at a time.
 */
public abstract class AbstractConnectionImpl implements StreamConnection {

	protected final int resourceId;
	protected OutputStream outputStream;
	protected InputStream inputStream;
	/**
	 * Moves only forward: NOT_CLOSED, then WANTS_TO_CLOSE, then CLOSED. The default 0 is
	 * NOT_CLOSED.
	 */
	protected byte closeState;
	
	protected static final byte NOT_CLOSED = 0;
	protected static final byte WANTS_TO_CLOSE = 1;
	protected static final byte CLOSED = 2;
	
	public AbstractConnectionImpl(int resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * Refused once close() has been called, even while the native close still waits, and refused
	 * while an input stream is open. A new one can be opened after the previous one closes.
	 */
	public final synchronized InputStream openInputStream() throws IOException {
		if (closeState!=NOT_CLOSED)
			throw new IOException(Message.at(new ej.ecom.support.err.ConnectionErrorMessages(), ej.ecom.support.err.ConnectionErrorMessages.ConnectionClosed));
		if (inputStream==null) {
			inputStream = newInputStream();
			return inputStream;
		} else
			throw new IOException(Message.at(new ej.ecom.support.err.ConnectionErrorMessages(),	ej.ecom.support.err.ConnectionErrorMessages.StreamAlreadyOpened));
	}

	public final synchronized OutputStream openOutputStream() throws IOException {
		if (closeState!=NOT_CLOSED)
			throw new IOException(Message.at(new ej.ecom.support.err.ConnectionErrorMessages(), ej.ecom.support.err.ConnectionErrorMessages.ConnectionClosed));
		if (outputStream==null) {
			outputStream = newOutputStream();
			return outputStream;
		} else
			throw new IOException(Message.at(new ej.ecom.support.err.ConnectionErrorMessages(),	ej.ecom.support.err.ConnectionErrorMessages.StreamAlreadyOpened));
	}

	/**
	 * Needs no lock of its own, because openInputStream is synchronized.
	 */
	public final DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	public final DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	/**
	 * Closes the connection.
	 */
	public final synchronized void close() throws IOException {
		// Repeated calls do nothing, including while the close is still pending.
		if (closeState!=NOT_CLOSED)
			return;
		// Set before trying, so a stream that closes later sees WANTS_TO_CLOSE and completes the
		// close.
		closeState = WANTS_TO_CLOSE;
		tryInternalClose();
	}
	
	/**
	 * Tries to close the connection only if streams are closed.
	 * <p/>
	 * If the closeState is set to {@value #WANTS_TO_CLOSE}, then this method
	 * is called when a stream is closed. The connection is really closed if
	 * all its streams are closed.
	 */
	protected void tryInternalClose() throws IOException {
		// Always runs with the connection monitor held, from close() or a stream's close(). If
		// closeNative throws, the state stays WANTS_TO_CLOSE.
		if (inputStream==null && outputStream==null) {
			closeNative();
			closeState = CLOSED;
		}
	}

	/**
	 * The native close.
	 */
	protected abstract void closeNative() throws IOException;

	/**
	 * Return a new input stream on the connection.
	 */
	protected abstract InputStream newInputStream() throws IOException;
	/**
	 * Return a new output stream on the connection.
	 */
	protected abstract OutputStream newOutputStream() throws IOException;

}
