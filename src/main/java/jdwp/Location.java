/*
 * Holds a code location and converts it to and from its byte form. The fields are a type tag, a
 * class id, the id of the class that owns the method, the method id and a bytecode index. The
 * decoding constructor and put mirror each other: one tag byte, a 4-byte reference id, an 8-byte
 * method field split into realMethodClassID and methodID halves, then an 8-byte index, all in
 * Misc's byte order. A negative index is kept as given; the code only prints a stack trace for it.
 */
package jdwp;

import com.sollalix.tools.BitManipulation;

public class Location {
    public byte typeTag;
    public int classID;
    public int realMethodClassID;
    public int methodID;
    public long index;

    public Location() {}

    public Location(final byte typeTag, final int classID, 
		    final int realMethodClassID,
		    final int methodID, final long index) {
	init(typeTag, classID, realMethodClassID, methodID, index);
    }

    /**
     * Returns this, so a reused instance can be refilled and passed on in one expression.
     */
    public final Location init(final byte typeTag, final int classID,
			       final int realMethodClassID,
			       final int methodID, final long index) {
	this.typeTag=typeTag;
	this.classID=classID;
	this.realMethodClassID = realMethodClassID;
	this.methodID=methodID;
	this.index=index;
	if (index < 0) {
	    new Exception().printStackTrace();
	}
	return this;
    }


    /**
     *Decodes a location from buf starting at offset.
     */
    public Location(final byte[] buf, final int offset) {
	int off=offset;
	
	typeTag=buf[off++];
	
	// class ids start from 1 in the buffer, from zero here
	classID = BitManipulation.getInt(buf,off, Misc.isBigEndian) - 1;
	off+=MiscSizes.ReferenceIDSize;

	// just like classID; realMethodClassID and methodID share the method id field
	realMethodClassID = BitManipulation.getInt(buf,off, Misc.isBigEndian)  - 1;
	// Reads the second half of the 8-byte method field; unlike the other two ids, no offset of one
	// is applied.
	methodID=BitManipulation.getInt(buf,off + 4, Misc.isBigEndian);
	off+=MiscSizes.MethodIDSize;
	// Reads 1 + 4 + 8 + 8 = 21 bytes in total, equal to MiscSizes.LocationSize; unlike put, this
	// constructor returns no end offset.
	index=BitManipulation.getLong(buf,off, Misc.isBigEndian);
	if (index < 0) {
	    new Exception().printStackTrace();
	}
    }

    /**
     * Indexed by typeTag: 0 maps to the empty string and 1 to 3 to the TypeTag names. Any other
     * tag makes toString throw ArrayIndexOutOfBoundsException.
     */
    final static String[] typeTagStr=new String[4];

    static {
      typeTagStr[TypeTag.CLASS]="class";
      typeTagStr[TypeTag.INTERFACE]="interface";
      typeTagStr[TypeTag.ARRAY]="array";
      typeTagStr[0]="";
    }

    public String toString() {
	return "[("+typeTagStr[typeTag]+" "+classID+")::"+realMethodClassID+":"+methodID+":"+index+"]";
    }

    /**
     * Writes the same 21-byte layout the decoding constructor reads and returns the offset just
     * past it, e.g. a start of 11 returns 32.
     */
    public int put(final byte[] buf, final int offset) {
	int off=offset;

	buf[off++]=typeTag;
	// class ids are written starting from 1
	BitManipulation.putInt(buf, off, Misc.isBigEndian, classID + 1);
	off+=MiscSizes.ReferenceIDSize;
	// just like classID
	BitManipulation.putInt(buf, off, Misc.isBigEndian, realMethodClassID + 1);
	BitManipulation.putInt(buf, off + 4, Misc.isBigEndian, methodID);
	off+=MiscSizes.MethodIDSize;
	BitManipulation.putLong(buf, off, Misc.isBigEndian, index);
	off+=MiscSizes.LocationIndexSize;

	return off;
    }

    /**
     *Compares with another Location object
     */
    public boolean equals(final Location loc) {
	// Takes a Location rather than an Object, so it is an overload: equals(Object) calls and
	// hash-based collections still compare by identity. A null argument throws
	// NullPointerException.
	return(typeTag==loc.typeTag && 
	       classID==loc.classID &&
	       realMethodClassID==loc.realMethodClassID &&
	       methodID==loc.methodID && 
	       index==loc.index);
    }

}
