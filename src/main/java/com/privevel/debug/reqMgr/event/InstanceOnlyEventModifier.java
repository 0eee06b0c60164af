package com.privevel.debug.reqMgr.event;

import com.sollalix.tools.BitManipulation;

public class InstanceOnlyEventModifier extends EventModifier {
    int objectID;

    public InstanceOnlyEventModifier(int evReqID, byte[] dataBuf,int offset) {
        super(evReqID, dataBuf,offset);
    }

    public int readModifier()
    {
     int count = offset;

     objectID = BitManipulation.getInt(dataBuf,count,true);
     count += 4;

     // Register event modifier
     short result = EventDispatcher.addInstanceOnlyModifier(evReqID,objectID);
     if(result != 0)
         // Raise exception, to notify on the client side
         // that this event request has failed
         throw new InvalidEventRequestException(result);

     return count;
    }

    public String toString()
    {
     return "InstanceOnly modifier - objectID=" + objectID;
    }


}
