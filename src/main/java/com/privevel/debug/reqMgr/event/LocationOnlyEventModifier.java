package com.privevel.debug.reqMgr.event;

import jdwp.Location;

public class LocationOnlyEventModifier extends EventModifier {
    Location location;

    public LocationOnlyEventModifier(int evReqID, byte[] dataBuf,int offset) {
        super(evReqID, dataBuf,offset);
    }

    public int readModifier() {
        // A location occupies 21 bytes in the buffer
        int count = offset;

        location = new Location(dataBuf, count);
        count += 21;

        // Register event modifier
        short result = EventDispatcher.addLocationOnlyModifier(evReqID,
                                                               location.typeTag,
                                                               location.classID,
                                                               location.realMethodClassID,
                                                               location.methodID,
                                                               location.index);
        if (result != 0) {
            // Raise exception, to notify on the client side
            // that this event request has failed
            throw new InvalidEventRequestException(result);
        }

        return count;
    }

    public String toString()
    {
        return "LocationOnly modifier - location=" + location;
    }


}
