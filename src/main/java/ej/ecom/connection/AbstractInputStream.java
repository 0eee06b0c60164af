package ej.ecom.connection;

import com.fenreren.tools.ArrayTools;

import ej.error.Message;

import java.io.IOException;
import java.io.InputStream;

/**
 * The implementation of an input stream.
 */
public abstract class AbstractInputStream extends InputStream {

	protected final AbstractConnectionImpl connection;
	protected final int resourceId;
	
	protected boolean isClosed = false;
	
	public AbstractInputStream(AbstractConnectionImpl connection) {
		this.connection = connection;
		this.resourceId = connection.resourceId;
	}

	/**
	 * Closes the stream. Does nothing if the stream is already closed. If the connection
	 * is waiting to be closed and all its streams are closed, the connection is also closed.
	 */
	public final void close() throws IOException {
		// Locks the connection, the same monitor its synchronized methods use, so a stream close
		// and a connection close cannot interleave.
		synchronized (connection) {
			if (isClosed)
				return;
			isClosed = true;
			// Cleared before the native close, so tryInternalClose counts this stream as gone. An
			// open connection may then hand out a new input stream.
			connection.inputStream=null;
			closeNative();
			// The last stream to close finishes a close the connection has already asked for.
			if (connection.closeState==AbstractConnectionImpl.WANTS_TO_CLOSE)
				connection.tryInternalClose();
		}
	}
	
	/**
	 * The native close.
	 */
	protected abstract void closeNative();
	
	/**
	 * Test if the stream is closed.
	 * Throws IOException if it is.
	 */
	protected void checkRead() throws IOException {
		if (isClosed) {
			throw newIOExceptionClosed();
		}
	}
	
	/**
	 * build an exception to signal that the stream is closed.
	 */
	protected IOException newIOExceptionClosed() {
		return new IOException(Message.at(new ej.ecom.support.err.ConnectionErrorMessages(), ej.ecom.support.err.ConnectionErrorMessages.ConnectionClosed));
	}
	
	/**
	 * The closed check runs first, so a closed stream reports "closed" even with bad bounds.
	 */
	protected final void checkRead(int arrayLen, int off, int len) throws IOException{
		checkRead();
		ArrayTools.checkBounds(arrayLen, off, len);

	}
	
	/**
	 * A null array throws NullPointerException on b.length.
	 */
	protected final void checkRead(byte[] b, int off, int len) throws IOException{
		checkRead(b.length, off, len);
	}
	
}
