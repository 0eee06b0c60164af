package com.privevel.debug.reqMgr;

import com.privevel.debug.DebugThread;
import com.privevel.debug.EventAndRequestProductionTools;
import com.privevel.debug.SessionRecorder;
import com.sollalix.tools.BitManipulation;

import java.io.IOException;
import java.io.OutputStream;

import jdwp.Misc;
import jdwp.MiscSizes;

/**
 * Defines the base that every request manager must implement.
 * Provides the base methods used to send the replies back to the client.
 */

abstract public class RequestManager implements Misc, MiscSizes
{

/** Length of the header of a JDWP packet. */
public static final int HEADERLEN = RequestHeaderSize;

/** Lock serializing the handling of requests. */
public static Object lock = new Object();

public RequestMediator mediator;

public RequestManager(RequestMediator mediator){
	this.mediator = mediator;
}

public abstract void manageRequest(int id, int length, byte[][] buffers);

public String toString(){
return getClass().getName()+" request ";
}

/**
 * Flags 0 marks a command packet, as opposed to a reply.
 */
public final static void writeRequestHeader(byte[] bytearray, int length, int id, byte commandSet, byte commandid){
	BitManipulation.putInt(bytearray,LengthOffset, true,length );
	BitManipulation.putInt(bytearray,ReqIDOffset, true,id     );
	bytearray[FlagsOffset] = 0; // flags
	bytearray[CommandSetOffset] = commandSet;
	bytearray[CommandOffset] = commandid;
}

public final static void writeReplyHeader(byte[] bytearray, int length, int id, short  errorCode){
	BitManipulation.putInt(bytearray,LengthOffset, true,length );
	BitManipulation.putInt(bytearray,ReqIDOffset, true,id     );
	// Setting the reply flag distinguishes this packet from a command on the same connection.
	bytearray[FlagsOffset] = ReplyMask; // reply flag is set
	BitManipulation.putShort(bytearray,ErrorCodeOffset, true,errorCode);
}

/**
 * Sends the reply to the debugger and hands it to the session recorder,
 * if one is attached.
 */
public void reply(byte[] replyHeader, byte[] replyData, int replyLength) {
// A length of zero or less sends nothing.
if (replyLength > 0){
	if (DebugThread.VERBOSE>=2) {
		DebugThread.debug("REPLY");
		EventAndRequestProductionTools.debugBuffer("HEADER",replyHeader,HEADERLEN);
	}
   // With no output stream set, the reply is dropped silently and nothing is recorded.
   OutputStream os = DebugThread.debugThread.outputStream;
   if (os == null) {
   	return;
	}
   try{
      // The whole header array is written, so bufs[0] must be exactly the header length.
      os.write(replyHeader);
      // The data buffer is only sent when there is a body beyond the header.
      if (replyLength > HEADERLEN){
         os.write(replyData,0,replyLength-HEADERLEN);
        if (DebugThread.VERBOSE>=2) {
                // Replies of 250 bytes or more are dumped only up to their first 50 data bytes.
                if (replyLength < 250) EventAndRequestProductionTools.debugBuffer("DATA",replyData,replyLength-HEADERLEN); 
                else EventAndRequestProductionTools.debugBuffer("DATA",replyData,50);
        }
		}
      // The recorder receives the full buffers, not just the part that was sent.
      SessionRecorder recorder;
			if ( (recorder=DebugThread.debugThread.recorder) != null) 
				recorder.record(replyHeader,replyData);
   }
   catch(IOException e) {}
}
else DebugThread.debug("NO REPLY");

}

}
