/*
 * Defines JDWP error codes as short values, as carried in reply packets at Misc.ErrorCodeOffset.
 * Codes are grouped by tens: threads in the 10s, objects, classes, methods and fields in the 20s,
 * frames and slots in the 30s, monitors in the 50s and class redefinition in the 60s and 70s.
 * NONE, 0, means success.
 */
package jdwp;

public interface Error {
    short NONE				= 0;
    short INVALID_THREAD		= 10;
    short INVALID_THREAD_GROUP  	= 11;
    short INVALID_PRIORITY   		= 12;
    short THREAD_NOT_SUSPENDED  	= 13;
    short THREAD_SUSPENDED 		= 14;

    short INVALID_OBJECT 		= 20;
    short INVALID_CLASS 		= 21;
    short CLASS_NOT_PREPARED 		= 22;
    short INVALID_METHOD_ID 		= 23;
    short INVALID_LOCATION 		= 24;
    short INVALID_FIELDID  		= 25;

    short INVALID_FRAMEID  		= 30;
    short NO_MORE_FRAMES   		= 31;
    short OPAQUE_FRAME		 	= 32;
    short NOT_CURRENT_FRAMES 		= 33;
    short TYPE_MISMATCH 		= 34;
    short INVALID_SLOT 			= 35;

    /**
     * Codes for a duplicate entry or an entry that cannot be found.
     */
    short DUPLICATE 			= 40;
    short NOT_FOUND 			= 41;

    short INVALID_MONITOR 		= 50;
    short NOT_MONITOR_OWNER 		= 51;
    short INTERRUPT 			= 52;

    /**
     * Class format and redefinition failures, numbered 60 through 71 without gaps.
     */
    short INVALID_CLASS_FORMAT 		= 60;
    short CIRCULAR_CLASS_DEFINITION 	= 61;
    short FAILS_VERIFICATION 		= 62;
    short ADD_METHOR_NOT_IMPLEMENTED 	= 63;
    short SCHEMA_CHANGE_NOT_IMPLEMENTED = 64;
    short INVALID_TYPESTATE 		= 65;
    short HIERARCHY_CHANGE_NOT_IMPLEMENTED = 66;
    short DELETE_METHOD_NOT_IMPLEMENTED = 67;
    short UNSUPPORTED_VERSION 		= 68;
    short NAMES_DONT_MATCH 		= 69;
    short CLASS_MODIFIERS_CHANGE_NOT_IMPLEMENTED = 70;
    short METHOD_MOFIDIERS_CHANGE_NOT_IMPLEMENTED = 71;

    /**
     * General failures from 99 to 113; 114 is not assigned here, and UNATTACHED_THREAD follows at
     * 115.
     */
    short NOT_IMPLEMENTED 		= 99;
    short NULL_POINTER 			= 100;
    short ABSENT_INFORMATION 		= 101;
    short INVALID_EVENT_TYPE 		= 102;
    short ILLEGAL_ARGUMENT 		= 103;

    short OUT_OF_MEMORY 		= 110;
    short ACCESS_DENIED 		= 111;
    short VM_DEAD 			= 112;
    short INTERNAL 			= 113;
    short UNATTACHED_THREAD 		= 115;

    /**
     * Codes from 500 up are protocol and transport level; 501 and 505 are not assigned here.
     */
    short INVALID_TAG   		= 500;
    short ALREADY_INVOKING 		= 502;
    short INVALID_INDEX 		= 503;
    short INVALID_LENGTH 		= 504;
    short INVALID_STRING 		= 506;
    short INVALID_CLASS_LOADER 		= 507;
    short INVALID_ARRAY 		= 508;
    short TRANSPORT_LOAD 		= 509;
    short TRANSPORT_INIT 		= 510;
    short NATIVE_METHOD 		= 511;
    short INVALID_COUNT 		= 512;
}
