package jdwp;

/**
 * Each modifier kind is paired with its payload size, not counting the kind byte; extending
 * MiscSizes lets sizes be named unqualified.
 */
public interface ModKind extends MiscSizes{
    /**
     * These are byte constants, so every size must stay at or below 127; the largest,
     * LocationOnlySize, is 21.
     */
    byte ModKindSize		= 1; /* Constant size of modKind field */
    byte Count                  	= 1; /* Limit matches to "count" occurrences   */
    byte CountSize       	= IntSize;
    byte Conditional	    	= 2; /* Conditional on "expr" == <value>       */
    byte ConditionalSize 	= IntSize;
    byte ThreadOnly     	= 3; /* Restricted to events in thread */
    byte ThreadOnlySize       	= ObjectIDSize;
    byte ClassOnly        	= 4; /* Restricted to events in refType */
    byte ClassOnlySize    	= ReferenceIDSize;
    byte ClassMatch       	= 5; /* Restricted to events in classes matching pattern */
    /**
     * A size of 0 marks a variable-length payload that has to be measured from the data.
     */
    byte ClassMatchSize    	= 0; /* Variable size */
    byte ClassExclude     	= 6; /* Restricted to events not in classes matching pattern */
    byte ClassExcludeSize   	= 0; /* Variable size */
    byte LocationOnly       	= 7; /* Restricted to events in location */
    byte LocationOnlySize      	= LocationSize;
    byte ExceptionOnly    	= 8; /* Restricted to exceptions, possibly caught or uncaught */
    byte ExceptionOnlySize 	= ReferenceIDSize + BooleanSize;
    byte FieldOnly          	= 9;  /* Restricted to modification of a specific field */
    byte FieldOnlySize     	= ReferenceIDSize + FieldIDSize;
    byte Step               	= 10;  /* Restricted to singlestep events about to execute a location in the given stepping "depth" */
    /**
     * 4 + 4 + 4 = 12 bytes.
     */
    byte StepSize           	= ObjectIDSize + IntSize + IntSize;
    byte InstanceOnly     	= 11; /* Restricted to events with a specific "this" object. */
    byte InstanceOnlySize 	= ObjectIDSize;
}
