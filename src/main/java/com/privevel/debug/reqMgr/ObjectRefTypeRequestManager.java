package com.privevel.debug.reqMgr;

import com.privevel.debug.EventAndRequestState;
import com.sollalix.tools.BitManipulation;

import jdwp.Misc;
import jdwp.MiscSizes;
import jdwp.TypeTag;

/**
 * This class represents the request manager giving the reference type
 * of an object.
 * <p>The type is looked up locally; if the object is unknown an
 * invalid object error is returned.</p>
 */
public class ObjectRefTypeRequestManager extends RequestManager implements Misc,MiscSizes{

    public int objectID;
    public int typeID;

    public ObjectRefTypeRequestManager(RequestMediator reqState){
        super(reqState);
    }

    public void manageRequest(int reqID, int pktLen, byte[][] bufs){
	// offset
	final int refTypeTagOffset=0;
	final int typeIDOffset = 1;

	// return value
	short ret = 0;

	byte[] bufReq = bufs[1];
	int obj = BitManipulation.getInt(bufReq,0,true);

	// CLASS is written by default when the object is unknown.
	int refTypeTag = TypeTag.CLASS;
	int type;

		// is the object locally defined
	    if( (type = EventAndRequestState.getType(obj))!=-1){
		refTypeTag = EventAndRequestState.getTypeTag(type);
	    }
	    else{
		// unknown object
		ret=jdwp.Error.INVALID_OBJECT;
	    }
	    // write refTypeTag and corresponding reftypeID
	    bufReq[refTypeTagOffset]=(byte)refTypeTag;
	    // For an unknown object, type is -1, so the written type ID is 0.
	    BitManipulation.putInt(bufReq, typeIDOffset, true, type + 1);

	// 16 is the header plus a 1-byte tag and a 4-byte type ID.
	final int pktLength = 16;
	writeReplyHeader(bufs[0], pktLength, reqID, ret);
	this.objectID=obj;
	this.typeID = type;
	reply(bufs[0], bufs[1], pktLength);
    }

    public String toString(){
        return super.toString();
    }

}
