/*
 * Server socket connection that overrides socket creation, so the handle comes from DebugThread's
 * native createServerSocket. InitConnectionState builds one from the debug thread's bind address
 * and port.
 */
package com.privevel.debug;

import ej.ecom.connection.socket.ServerSocketConnectionImpl;

import java.io.IOException;

class DebugServerConnectionImpl extends ServerSocketConnectionImpl {

    public DebugServerConnectionImpl(int address, int port) throws IOException {
        super(address, port);
    }
    
    /**
     * @see ej.ecom.connection.socket.ServerSocketConnectionImpl#createServerSocket(int, int)
     */
    @Override
    protected int createServerSocket(int address, int port) {
        return DebugThread.createServerSocket(address, port);
    }
}
