package com.privevel.debug.reqMgr.event;

import com.sollalix.tools.BitManipulation;

public class ThreadOnlyEventModifier extends EventModifier {
    int threadID;


    public ThreadOnlyEventModifier(int evReqID,byte[] dataBuf,int offset) {
        super(evReqID,dataBuf,offset);
    }

    public int readModifier()
    {
     int count = offset;

     threadID = BitManipulation.getInt(dataBuf,count,true);
     count += 4;

     // Register event modifier
     short result = EventDispatcher.addThreadOnlyModifier(evReqID,threadID);
     if(result != 0)
         // Raise exception
         throw new InvalidEventRequestException(result);

     return count;
    }

    public String toString()
    {
     return "ThreadOnly modifier - threadID=" + threadID;
    }

}
