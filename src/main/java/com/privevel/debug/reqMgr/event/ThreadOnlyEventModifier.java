/*
 * Reads one big-endian thread ID from the buffer and registers it as a thread filter for the event
 * request, throwing on any dispatcher error.
 */
package com.privevel.debug.reqMgr.event;

import com.sollalix.tools.BitManipulation;

public class ThreadOnlyEventModifier extends EventModifier {
    int threadID;


    public ThreadOnlyEventModifier(int evReqID,byte[] dataBuf,int offset) {
        super(evReqID,dataBuf,offset);
    }

    public int readModifier()
    {
     int off = offset;

     threadID = BitManipulation.getInt(dataBuf,off,true);
     off += 4;

     // Register event modifier
     short result = EventDispatcher.addThreadOnlyModifier(evReqID,threadID);
     if(result != jdwp.Error.NONE)
         // Raise exception
         throw new InvalidEventRequestException(result);

     // The offset returned is the start plus the four bytes read.
     return off;
    }

    public String toString()
    {
     return "ThreadOnly modifier - threadID=" + threadID;
    }

}
