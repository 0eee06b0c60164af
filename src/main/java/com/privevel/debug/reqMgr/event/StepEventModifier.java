/*
 * Parses a step modifier of three big-endian ints (thread, size, depth) from the buffer and
 * registers it for the event request. It throws InvalidEventRequestException on any dispatcher
 * error.
 */
package com.privevel.debug.reqMgr.event;

import com.sollalix.tools.BitManipulation;

public class StepEventModifier extends EventModifier {
    int threadID;
    int size;
    int depth;

    public StepEventModifier(int evReqID,byte[] dataBuf,int offset) {
        super(evReqID,dataBuf,offset);
    }

    public int readModifier()
    {
      int off = offset;

      threadID = BitManipulation.getInt(dataBuf,off,true);
      off += 4;

      size = BitManipulation.getInt(dataBuf,off,true);
      off += 4;

      depth = BitManipulation.getInt(dataBuf,off,true);
      off += 4;


      // Register event modifier
      short result = EventDispatcher.addStepModifier(evReqID,threadID,size,depth);
      if(result != jdwp.Error.NONE)
          // Raise exception, to notify on the client side
          // that this event request has failed
          throw new InvalidEventRequestException(result);

      // Returns the start offset plus 12, the first byte after the three ints; a start at 8 yields
      // 20.
      return off;
    }

    public String toString()
    {
     return "Step modifier - threadID=" + threadID + " size=" + size + " depth=" + depth;
    }

}
