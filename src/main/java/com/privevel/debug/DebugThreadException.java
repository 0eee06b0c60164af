/*
 * Unchecked failure signal; DebugThread.run catches it and exits with a nonzero code.
 */
package com.privevel.debug;

public class DebugThreadException extends RuntimeException {
    public DebugThreadException() {
        super();
    }

    public DebugThreadException(String s) {
        super(s);
    }
}
