/*
 * Reads bytes from the driver socket owned by a SocketConnectionImpl, using the resource id the
 * superclass takes from that connection. Each call first checks that the stream may still be read,
 * then turns negative driver results into IOException. Only -1 is let through, as the
 * end-of-stream mark.
 */
package ej.ecom.connection.socket;

import ej.ecom.connection.AbstractInputStream;
import ej.ecom.connection.ConnectionErrorMessages;
import ej.ecom.connection.network.NetworkDriver;

import java.io.IOException;

public  class SocketInputStreamImpl extends AbstractInputStream {

	protected SocketInputStreamImpl(SocketConnectionImpl connection) {
		super(connection);
	}

	@Override
	public synchronized int read() throws IOException {
		checkRead();
		
		// The driver returns 0..255 for a byte and -1 at end of stream. Anything lower is an error
		// code.
		int ret = NetworkDriver.read(resourceId);
		if (ret < -1) {
			NetworkDriver.throwNewIOException(ret, ConnectionErrorMessages.SocketError);
		}
		return ret;
	}
	
	@Override
	public int available() throws IOException {
		checkRead();
		
		int available = NetworkDriver.available(resourceId);
		// Zero is a valid count, so only negative values are errors.
		if (available < 0) {
			NetworkDriver.throwNewIOException(available, ConnectionErrorMessages.SocketError);
		}
		return available;
	}

	@Override
	public synchronized int read(byte[] b, int off, int len) throws IOException {
		checkRead(b, off, len);
		
		// Returning early keeps the driver from being called for empty reads, so a zero-length
		// read never reports end of stream.
		if(len == 0)
			return 0;
				
		int res = NetworkDriver.readBytes(resourceId, b, off, len);
		if ((res < -1)) {
			NetworkDriver.throwNewIOException(res, ConnectionErrorMessages.SocketError);
		}
		return res;
	}

	/**
	 * A non-positive count returns 0 before the state check, so it succeeds even on a closed
	 * stream.
	 */
	public long skip(long n) throws IOException {
		if (n <= 0) {
			return 0L;
		}
		checkRead(); // socket is open and can be used for read

		long res = NetworkDriver.skip(resourceId, n);
		if (res < 0) {
			NetworkDriver.throwNewIOException((int)res, ConnectionErrorMessages.SocketError);
		}
		return res;
	}
	

	@Override
	protected void closeNative() {
		// Nothing to free here, free in connection
	}
}
