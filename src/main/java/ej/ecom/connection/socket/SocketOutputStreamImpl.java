/*
 * Sends bytes through the driver socket owned by a SocketConnectionImpl. Each driver call's
 * negative result is turned into an IOException, and non-negative results are ignored.
 */
package ej.ecom.connection.socket;

import ej.ecom.connection.AbstractOutputStream;
import ej.ecom.connection.ConnectionErrorMessages;
import ej.ecom.connection.network.NetworkDriver;

import java.io.IOException;

public class SocketOutputStreamImpl extends AbstractOutputStream {

	protected SocketOutputStreamImpl(SocketConnectionImpl connection) throws IOException {
		super(connection);
	}

	@Override
	public synchronized void write(int b) throws IOException {
		checkWrite();
		
		int errorCode;
		// Any negative value is a driver error code and becomes a transmission error.
		if ((errorCode = NetworkDriver.write(resourceId, b)) < 0){
			NetworkDriver.throwNewIOException(errorCode, ConnectionErrorMessages.SocketTransmissionError);
		}
	}

	@Override
	public synchronized void write(byte[] b, int off, int len) throws IOException {
		checkWrite(b, off, len);
		
		int errorCode;
		// Only the sign of the result is checked, so a non-negative count of bytes written is not
		// compared with len.
		if ((errorCode = NetworkDriver.writeBytes(resourceId, b, off, len)) < 0) {
			NetworkDriver.throwNewIOException(errorCode, ConnectionErrorMessages.SocketTransmissionError);
		}
	}

	@Override
	public void flush() throws IOException {
		int res;
		// Unlike the write methods, this does not call checkWrite first. A negative result is
		// reported as a general socket error.
		if ((res = NetworkDriver.flush(resourceId)) < 0) {
			NetworkDriver.throwNewIOException(res, ConnectionErrorMessages.SocketError);
		}
	}


	@Override
	protected void closeNative() {
		// Nothing to free here, free in connection
	}
}
