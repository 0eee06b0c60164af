package com.privevel.debug;

/**
 * This exception can be thrown by states !
 * to notify that the execution completed normally.
 */
public class NormalTerminationException extends RuntimeException {
    /**
     * Caught by DebugThread.run, which then cleans up and exits the VM with code 0.
     */
    public NormalTerminationException() {
        super();
    }

    public NormalTerminationException(String s) {
        super(s);
    }
}
