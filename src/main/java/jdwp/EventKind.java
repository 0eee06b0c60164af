/*
 * Numbers the JDWP event kinds used in event requests and event packets. VM_START and THREAD_DEATH
 * are aliases: they share the codes of VM_INIT and THREAD_END, so a received value cannot tell the
 * two names of a pair apart.
 */
package jdwp;

public interface EventKind {
    byte VM_INIT 			= 90;
    byte VM_DEATH 			= 99;
    byte VM_DISCONNECTED 		= 100;
    byte VM_START 			= VM_INIT;

    byte SINGLE_STEP 			= 1;
    byte BREAKPOINT 			= 2;
    byte FRAME_POP 			= 3;
    byte EXCEPTION 			= 4;
    byte USER_DEFINED 			= 5;
    byte THREAD_START 			= 6;
    byte THREAD_END 			= 7;
    byte THREAD_DEATH 			= THREAD_END;
    byte CLASS_PREPARE 			= 8;
    byte CLASS_UNLOAD 			= 9;
    byte CLASS_LOAD 			= 10;
    /**
     * Field watch events start at 20, exception catch at 30 and method entry and exit at 40,
     * leaving gaps between the groups.
     */
    byte FIELD_ACCESS 			= 20;
    byte FIELD_MODIFICATION 		= 21;
    byte EXCEPTION_CATCH 		= 30;
    byte METHOD_ENTRY 			= 40;
    byte METHOD_EXIT  			= 41;
}
