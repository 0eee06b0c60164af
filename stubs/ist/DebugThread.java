/* Part of the stand-in for the IST VM, which is not rebuilt here: see the README. */
package ist;

import com.sun.jdi.VirtualMachine;

/**
 * Part of the stand-in for the IST VM: the natives of <code>com.privevel.debug.DebugThread</code>.
 * The settings are the system properties of the start.
 */
public class DebugThread {

    /** The launched program */
    public static VirtualMachine vm;
    /** The main class of the launched program */
    public static String mainClass;
    /** The full command line of the start */
    public static String[] commandLine;

    public static void setDebugThread(Thread t, int flags) {
        // the agent's thread is a plain thread here
    }

    public static int getBindPort() {
        return Integer.getInteger("debug.port", 8000).intValue();
    }

    public static int getBindAddress() {
        return ej.ecom.connection.network.NetworkDriver.extractIpAddress(System.getProperty("debug.address", "127.0.0.1"));
    }

    public static boolean vmIsServer() {
        return !"false".equals(System.getProperty("debug.server"));
    }

    public static String getSessionFile() {
        return System.getProperty("debug.session");
    }

    public static String getMainClass() {
        return mainClass;
    }

    public static String[] getCommandLine() {
        return commandLine;
    }

    public static String getVmClassName() {
        return null;
    }

    public static int createServerSocket(int address, int port) {
        return NetworkDriver.createServerSocket(address, port);
    }

    public static void handshakeDone() {
    }
}
