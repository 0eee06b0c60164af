/*
 * Exception carrying a JDWP error code, thrown by the event modifiers below when registration
 * fails; message-only construction leaves errorCode at zero.
 */
package com.privevel.debug.reqMgr.event;

import com.privevel.debug.DebugThreadException;

import jdwp.Utilities;

public class InvalidEventRequestException extends DebugThreadException {

    public short errorCode;

    public InvalidEventRequestException(String message) {
        super(message);
    }

    public InvalidEventRequestException(short errorCode) {
        super("JDWP error:" + Utilities.errorName(errorCode));
        this.errorCode = errorCode;
    }
}
