package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

/**
 * This class represents the request manager giving the class object
 * of a reference type.
 */
public class ReferenceClassObject extends RequestManager{

    public int typeID;
    public String classname;

    public ReferenceClassObject(RequestMediator reqState){
	super(reqState);
    }

    public void manageRequest(int reqID, int pktLen, byte[][] bufs){
	byte[] bufReq = bufs[1];

	// read arg
	typeID = BitManipulation.getInt(bufReq,0,true)-1;

	int classObjectID;
	short err = 0;

	// get the classObjectID
	classObjectID = EventAndRequestState.getClassObjectByTypeID(typeID);

	// error
	if(classObjectID<0){
	    // -1 means an unknown type; any other negative value is reported as out of memory.
	    if(classObjectID==-1)
		err = jdwp.Error.INVALID_CLASS;
	    else
		err = jdwp.Error.OUT_OF_MEMORY;

	    // On error the class object ID is sent as 0.
	    BitManipulation.putInt(bufReq,0,true,0);
	}

	// if ok then pack it
	else
	    BitManipulation.putInt(bufReq,0,true,classObjectID);

	// 15 is the header plus the 4-byte class object ID.
	final int pktLength = 15;
	writeReplyHeader(bufs[0], pktLength, reqID, err);
	reply( bufs[0], bufs[1], pktLength);
    }

    public String toString(){
        return super.toString();
    }
}
