/*
 * Connection state of the debug thread. Each execute call closes leftover sockets, then either
 * accepts on the native bind address and port when vmIsServer is true or connects out as a client.
 * It then performs the JDWP handshake. On success the thread switches to a new
 * EventAndRequestState that keeps this object, and the sockets stay open until this state's next
 * execute.
 */
package com.privevel.debug;

import com.privevel.debug.support.Tools;

import ej.ecom.io.ServerSocketConnection;
import ej.ecom.io.SocketConnection;

import java.io.IOException;

import javax.microedition.io.Connector;

public class InitConnectionState extends DebugState {

    // Constants
    public static final byte[] HandShakeBytes = "JDWP-Handshake".getBytes();

    // Fields
    public int nbTry = 100;
    public SocketConnection socket;
    public ServerSocketConnection ssocket;

    // Constructors
    public InitConnectionState(DebugThread dt) {
        super(dt);
    }

    // Methods
    public static String toStringIPv4(int addr) {
        // Formats the address high byte first, so 0xC0A80001 becomes 192.168.0.1.
        StringBuffer sb = new StringBuffer();
        sb.append((addr >>> 24) & 0xFF).append('.').append((addr >>> 16) & 0xFF).append('.').append((addr >>> 8) & 0xFF).append('.').append(addr & 0xFF);
        return sb.toString();
    }

    /**
     * @see com.privevel.debug.DebugState#execute()
     */
    public void execute() {
        // nbTry drops on every call, successful or not, so from a count of 100 the 101st call
        // reports failure; error throws, which ends the debug run.
        if(--nbTry < 0) {
            DebugThread.error("Impossible to connect to the debugger", null);
            nbTry = 100;
        }
        try {
            // Close any pending connections
            closeSockets();
            DebugThread.debug("Starting connection initialization");
            // Check the server/client property
            String addr = toStringIPv4(dt.bindAddress);
            if(DebugThread.vmIsServer()) {
                // Init as server
                ssocket = new DebugServerConnectionImpl(dt.bindAddress, dt.bindPort);
                DebugThread.debug("Debug thread runs as server (listening at " + addr + ":" + dt.bindPort + ")");
                // Blocks the debug thread until a debugger connects to the listening socket.
                socket = (SocketConnection) ssocket.acceptAndOpen();
            }
            else {
                // Init as client
                DebugThread.debug("Listening for a debugger at " + addr + ":" + dt.bindPort);
                socket = (SocketConnection) Connector.open("socket://" + addr + ':' + dt.bindPort);
            }
            // setStreams closes any streams from an earlier connection before storing the new
            // ones.
            dt.setStreams(socket.openOutputStream(), socket.openInputStream());
            if(doHandShake()) {
                DebugThread.debug("Connection initialization OK");
                // The native side is told only after the handshake bytes have been echoed.
                DebugThread.handshakeDone();
                // Go to EventAndRequest initialization
                nextState();
            }
            else {
                // the handshake was bad. Close all connections.
                closeSockets();
            }
        }
        catch(IOException e) {
            DebugThread.error("Error during " + (DebugThread.vmIsServer() ? "server" : "client") + " connection initialization", e);
            DebugThread.isDebugging = false;
            closeSockets();
        }
    }

    /**
     * Close all the connections with the debugger.
     */
    public void closeSockets() {
        try {
            if(socket != null) socket.close();
        } catch(Throwable t) { }
        try {
            if(ssocket != null) ssocket.close();
        } catch(Throwable t) { }
    }

    /**
     * 
     * @see com.privevel.debug.DebugState#nextState()
     */
    public void nextState() {
        dt.state = new EventAndRequestState(dt, this);
    }

    /**
     * Does the JDWP handshake
     * 
     * @return <code>true</code> if the handshake has been done succesfully
     */
    public boolean doHandShake() {
        try {
            // Reads exactly as many bytes as the handshake string; a short stream throws
            // DebugThreadException from readAll, which this method does not catch.
            int sbyteCount = HandShakeBytes.length;
            byte[] recB = new byte[sbyteCount];
            dt.readAll(recB, sbyteCount);
            // Read the received data check if it is a real jdwp request
            if(Tools.arrayCompare(recB, 0, HandShakeBytes, 0, sbyteCount)) {
                DebugThread.debug("HandShake successful");
                // The same string is echoed back to complete the JDWP handshake.
                dt.outputStream.write(HandShakeBytes);
                return true;
            }
            DebugThread.error("Error during handshake : bad request from client", null);
        }
        catch(IOException e) {
            DebugThread.error("Error during handshake : IOException occurred", e);
        }
        return false;
    }
}
