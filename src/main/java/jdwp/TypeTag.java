/*
 * Numbers the reference type kinds stored in a Location tag byte: class 1, interface 2, array 3.
 */
package jdwp;

public interface TypeTag {
    int CLASS		   		= 1;
    int INTERFACE   		= 2;
    int ARRAY 		   	= 3;
}
