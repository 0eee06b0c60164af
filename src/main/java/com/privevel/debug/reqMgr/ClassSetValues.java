package com.privevel.debug.reqMgr;

import com.sollalix.tools.BitManipulation;

/**
 * This class represents the request manager setting the static fields
 * values of a class. The request is laid out as the one of ObjectSetValues,
 * the class ID in place of the object ID.
 */
public class ClassSetValues extends ObjectSetValues{

    public ClassSetValues(RequestMediator reqState){
	super(reqState);
    }

    /**
     * The export method: static fields belong to no object, so the
     * class ID is replaced by the null object ID.
     * @see ObjectSetValues#manageRequest(int, int, byte[][])
     */
    public void manageRequest(int id, int pktLen, byte[][] bufs){
	BitManipulation.putInt(bufs[1],0,true,0);
	super.manageRequest(id, pktLen, bufs);
    }

}
