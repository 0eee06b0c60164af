/*
 * Reads a location from a received request buffer and registers it with the event dispatcher as a
 * location filter for one event request. Any result other than NONE is turned into an
 * InvalidEventRequestException.
 */
package com.privevel.debug.reqMgr.event;

import jdwp.Location;
import jdwp.MiscSizes;

public class LocationOnlyEventModifier extends EventModifier {
    Location location;

    public LocationOnlyEventModifier(int evReqID, byte[] dataBuf,int offset) {
        super(evReqID, dataBuf,offset);
    }

    public int readModifier() {
        // A location occupies 21 bytes in the buffer
        int off = offset;

        location = new Location(dataBuf, off);
        // Moves past the whole location record, so the returned offset points at the byte just
        // after it.
        off += MiscSizes.LocationSize;

        // Register event modifier
        short result = EventDispatcher.addLocationOnlyModifier(evReqID,
                                                               location.typeTag,
                                                               location.classID,
                                                               location.realMethodClassID,
                                                               location.methodID,
                                                               location.index);
        // Any code other than NONE aborts the read, and the advanced offset is then never
        // returned.
        if (result != jdwp.Error.NONE) {
            // Raise exception, to notify on the client side
            // that this event request has failed
            throw new InvalidEventRequestException(result);
        }

        return off;
    }

    public String toString()
    {
        return "LocationOnly modifier - location=" + location;
    }


}
