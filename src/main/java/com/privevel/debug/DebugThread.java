package com.privevel.debug;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DebugThread extends Thread {

    /**
     * Verbosity level of the debug thread's own traces (set by the DEBUG.DEBUG property)
     */
    public static int VERBOSE = 0;
    static {
        // Only the exact values "1" and "2" change the level; any other value leaves it at 0.
        String debugLevel = System.getProperty("DEBUG.DEBUG");
        if (debugLevel != null) {
            if (debugLevel.equals("1")) {
                VERBOSE = 1;
            }
            else if (debugLevel.equals("2")) {
                VERBOSE = 2;
            }
        }
    }

    /**
     * Prints a trace message when verbose mode is on
     */
    public static final void debug(String msg) {
        if (VERBOSE > 0)
            System.out.println("[DEBUG " + Thread.currentThread().getName() + "] " + msg);
    }

    /**
     * Reports an error and throws a DebugThreadException
     */
    public static final void error(String msg, Exception e) {
        if (VERBOSE > 0) {
            System.err.println("[ERROR] " + msg);
        }
        // The stack trace is printed even when VERBOSE is 0.
        if (e != null) {
            e.printStackTrace();
        }
        // Always throws, so no caller continues past a call to error.
        throw new DebugThreadException(msg);
    }
    // -------------------------------------------------------------------------------------//
    // Fields
    // -------------------------------------------------------------------------------------//
    /** Whether the debug loop keeps running */
    public static boolean isDebugging = true;
    /**
     * The correct DebugState for The function of this thread's connection mode.
     */
    public DebugState state;
    public InputStream inputStream;
    public OutputStream outputStream;
    // The debugger's bind port and bind address
    public int bindPort;
    public int bindAddress;
    // The debugging session recorder (does nothing if not instantiated)
    public SessionRecorder recorder;
    // -------------------------------------------------------------------------------------//
    // Constants
    // -------------------------------------------------------------------------------------//
    /**
     * Flags for thread native creation/initialization The second flag means that the thread is the main debugger thread.
     */
    public static final int DebugThreadFlags = 0x0001;
    /**
     * 0x0003 is DebugThreadFlags (0x0001) plus the bit marking the main debugger thread.
     */
    public static final int MainDebugThreadFlags = 0x0003;
    /**
     * Time between two debug engine cycles (ms)
     */
    public static final int period = 1;
    /**
     * DebugThread realizing the service
     */
    public static final DebugThread debugThread;
    // -------------------------------------------------------------------------------------//
    // Natives
    // -------------------------------------------------------------------------------------//

    public static native void setDebugThread(Thread t, int flags);

    /**
     * @return the init debugger's bind port
     */
    public static native int getBindPort();

    /**
     * @return the init debugger's bind address
     */
    public static native int getBindAddress();

    /**
     * @return server (true) or client (false) mode
     */
    public static native boolean vmIsServer();

    /**
     * @return the session file to record
     */
    public static native String getSessionFile();

    /**
     * @return the name of mainClass.
     */
    public static native String getMainClass();

    /**
     * 
     * @return the full command lines (with the VM options)
     */
    public static native String[] getCommandLine();

    /**
     * @return The VM class name, or null if there is none
     */
    public static native String getVmClassName();

    public static native int createServerSocket(int address, int port);

    /**
     * Notifies the native side that the debug session handshake is done
     */
    public static native void handshakeDone();

    // ----------------------------------------------------------------------------- static initializer
    static {
        // Loading this class creates and starts the debug thread; the VERBOSE block and
        // isDebugging are initialized earlier in text order, so they are already set when the
        // constructor runs.
        debugThread = new DebugThread();
        // The thread is registered with its flags before start(), so this happens before its run
        // loop begins.
        setDebugThread(debugThread, MainDebugThreadFlags);
        debugThread.start();
    }
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------//
    // Constructors
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------//

    /**
     * Constructor
     */
    private DebugThread() {
        super("debugThread");
        // Daemon, so this thread alone does not keep the VM alive; run() still ends the VM through
        // System.exit.
        setDaemon(true);
        setPriority(MAX_PRIORITY);
        // Every session starts by connecting; the states replace each other through nextState.
        state = new InitConnectionState(this);
        // get the init debugger's bind port and bind address
        bindPort = getBindPort();
        bindAddress = getBindAddress();
        // Session recorder initialization
        String sessionFile = getSessionFile();
        // Recording happens only when a session file is configured.
        if(sessionFile != null) {
            recorder = new SessionRecorder(sessionFile);
            try {
                // Start the recorder (first step)
                recorder.start();
            } catch (IOException e) {
                // A failed start is only printed; the recorder stays set and later record calls
                // still go to it.
                e.printStackTrace();
            }
            // get the VM class name
            String s = getVmClassName();
            if(s != null) {
                // Record the VM class name if there is one
                recorder.recordVmClassName(s);
            }

            //get command line
            String[] cmdLine = getCommandLine();
            recorder.recordCommandLine(cmdLine);
            
            debug("This session is being recorded");
        }
        debug("Debug Thread created");
    }

    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------//
    // Methods
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------//

    /**
     * Init the connection between the servers and the debugger's streams
     * 
     * @throws IOException
     */
    public void setStreams(OutputStream out, InputStream in) throws IOException {
        // Any streams from a previous connection are closed before being replaced; close errors
        // are ignored.
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Throwable t) {
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Throwable t) {
            }
        }
        outputStream = out;
        inputStream = in;
    }

    /**
     * The main loop of the Debug Thread
     */
    public void run() {
        // Stays 0 on normal termination and becomes -1980 on DebugThreadException; other
        // exceptions leave run() before the cleanup and exit below.
        int errorCode = 0;
        debug("Debug Thread started");
        try {
            while (isDebugging) {
                try {
                    // One millisecond pause per cycle; an interruption only shortens the pause.
                    Thread.sleep(period);
                } catch (InterruptedException e) {
                }
                // execute may replace state, so the next cycle runs the new state.
                state.execute();
            }
        } catch (NormalTerminationException e) {
            debug("NormalTerminationException");
        } catch (DebugThreadException e) {
            debug("DebugThreadException");
            errorCode = -1980;
        }
        // Cleaning before exiting
        debug("Debug Thread finished");
        // The streams are null if no connection was ever made; the resulting exception is
        // swallowed here.
        try {
            debug("Closing pending socket streams");
            // No more data will be neither read nor written : close the streams
            outputStream.close();
            inputStream.close();
        } catch (Exception e) {
        }
        if(recorder != null) {
            recorder.stop();
        }
        debug("Exiting");
        // Ends the whole VM, not only this thread.
        System.exit(errorCode);
    }

    /**
     * Reads exactly size bytes in the input stream
     * 
     * @param b
     *            the buffer to fill with the read data
     * @param size
     *            the number of bytes to read in the debugger's stream
     * @throws DebugThreadException
     *             the read operation failed : the stream doesn't contain enough bytes
     */
    public final void readAll(byte[] b, int size) {
        // size must be within 0..b.length; a size of 0 reads nothing.
        if (size < 0 || size > b.length) {
            throw new DebugThreadException("Invalid data size");
        }
        try {
            int nbRead = 0;
            for (int offset = 0; offset < size; offset += nbRead) {
                nbRead = inputStream.read(b, offset, size - offset);
                // A read of 0 bytes is treated like end of stream, so the loop never spins without
                // progress.
                if (nbRead == -1 || nbRead == 0) {
                    throw new DebugThreadException("Insufficient data in stream");
                }
            }
        } catch (IOException e) {
            // I/O and index errors become DebugThreadException, which ends the run loop with code
            // -1980.
            throw new DebugThreadException(e.getMessage());
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new DebugThreadException(e.getMessage());
        }
    }

    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------//
    // Debugging tool
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------//
    
    public static void timePassed(String comment, long elapsed) {
        System.out.println(comment + " ,elapsed time : " + elapsed + " ms");
    }
}
