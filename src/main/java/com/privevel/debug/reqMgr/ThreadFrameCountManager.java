package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

/**
 * ThreadReference Command 7
 */

public class ThreadFrameCountManager extends RequestManager
{
/** Stores the result for toString */
  public int threadID;
  public int nbFrames;

public ThreadFrameCountManager(RequestMediator mediator)
{
  super( mediator );
}

public void manageRequest(int reqID, int reqLen, byte[][] buffers)
{
  byte[] replyData = buffers[ 1 ];

// Read input parameters from the byte buffer
  int offset = 0;
  threadID = BitManipulation.getInt( replyData, offset, true );

// Prepare the reply
  int error = 0;
  // 15 is the 11-byte JDWP header plus the 4-byte count, and it is fixed even when an error
  // occurs.
  int replyLen = 15;

  int numFrames = EventAndRequestState.getNbStackFrames( threadID );
  // -1 from the state layer means the thread is unknown.
  if ( numFrames == -1 ) error = jdwp.Error.INVALID_THREAD;

  // The count is written in both cases; on INVALID_THREAD it is -1.
  BitManipulation.putInt( replyData, 0, true, numFrames );

// Send reply
  writeReplyHeader( buffers[ 0 ], replyLen, reqID, (short)error );
  nbFrames = numFrames;
  reply( buffers[ 0 ], buffers[ 1 ], replyLen );
}

public String toString()
{
  return super.toString();
}

} //EndClass
