package com.privevel.debug.reqMgr.event;

import com.sollalix.tools.BitManipulation;

public class InstanceOnlyEventModifier extends EventModifier {
    int objectID;

    public InstanceOnlyEventModifier(int evReqID, byte[] dataBuf,int offset) {
        super(evReqID, dataBuf,offset);
    }

    /**
     * Reads one 4-byte big-endian object ID and registers it. Returns the offset just past it, so
     * the caller can parse the next modifier.
     */
    public int readModifier()
    {
     int off = offset;

     objectID = BitManipulation.getInt(dataBuf,off,true);
     off += 4;

     // Register event modifier
     short result = EventDispatcher.addInstanceOnlyModifier(evReqID,objectID);
     // Any code other than NONE rejects the whole event request.
     if(result != jdwp.Error.NONE)
         // Raise exception, to notify on the client side
         // that this event request has failed
         throw new InvalidEventRequestException(result);

     return off;
    }

    public String toString()
    {
     return "InstanceOnly modifier - objectID=" + objectID;
    }


}
