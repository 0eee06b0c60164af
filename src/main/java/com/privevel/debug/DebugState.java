/*
 * Base of the debug thread's states: subclasses override execute and nextState, which throw here,
 * while record forwards a packet only when a session recorder exists.
 */
package com.privevel.debug;

public class DebugState {
    public DebugThread dt;

    public DebugState(DebugThread t) {
        dt = t;
    }

    public void execute() {
        throw new UnsupportedOperationException("generic state");
    }

    public void nextState() {
        throw new UnsupportedOperationException("generic state");
    }

    public void record(byte[] header, byte[] data) {
        if(dt.recorder != null) {
            dt.recorder.record(header, data);
        }
    }
}
