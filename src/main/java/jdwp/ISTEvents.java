/*
 * Gives each internal event type a bit position from 0 to 15, with a matching mask equal to 1
 * shifted by that position, so a set of enabled events fits in one int. It also gives fixed
 * offsets and sizes for reading modifier fields from event requests before they are decoded. Two
 * special masks sit at bits 24 and 25, above all ordinary event bits.
 */
package jdwp;

public interface ISTEvents {
    int ISTVMStartEvent		    	= 0;
    /**
     * Mask values follow directly from the positions, e.g. position 9 (breakpoint) gives 1<<9 =
     * 512.
     */
    int ISTVMStartEventMask	    	= 1<<ISTVMStartEvent;
    int ISTVMDeathEvent			= 1;
    int ISTVMDeathEventMask		= 1<<ISTVMDeathEvent;
    int ISTThreadStartEvent		= 2;
    int ISTThreadStartEventMask 	= 1<<ISTThreadStartEvent;
    int ISTThreadDeathEvent		= 3;
    int ISTThreadDeathEventMask 	= 1<<ISTThreadDeathEvent;

    int ISTClassPrepareEvent	    	= 4;
    int ISTClassPrepareEventMask 	= 1<<ISTClassPrepareEvent;
    int ISTClassUnloadEvent		= 5;
    int ISTClassUnloadEventMask 	= 1<<ISTClassUnloadEvent;
    int ISTFieldAccessEvent		= 6;
    int ISTFieldAccessEventMask 	= 1<<ISTFieldAccessEvent;
    int ISTFieldModificationEvent	= 7;
    int ISTFieldModificationEventMask 	= 1<<ISTFieldModificationEvent;
    int ISTExceptionEvent		= 8;
    int ISTExceptionEventMask 		= 1<<ISTExceptionEvent;
    int ISTBreakpointEvent		= 9;
    int ISTBreakpointEventMask 		= 1<<ISTBreakpointEvent;
    int ISTSingleStepEvent		= 10;
    /**
     * Named with Step rather than SingleStep, unlike its position constant; the value is 1<<10 =
     * 1024.
     */
    int ISTStepEventMask 		= 1<<ISTSingleStepEvent;
    int ISTMethodEntryEvent		= 11;
    int ISTMethodEntryEventMask 	= 1<<ISTMethodEntryEvent;
    int ISTMethodExitEvent		= 12;
    int ISTMethodExitEventMask 		= 1<<ISTMethodExitEvent;
    int ISTFramePopEvent		= 13;
    int ISTFramePopEventMask 		= 1<<ISTFramePopEvent;
    int ISTClassLoadEvent		= 14;
    int ISTClassLoadEventMask 	= 1<<ISTClassLoadEvent;
    int ISTUserDefinedEvent		= 15;
    int ISTUserDefinedEventMask 	= 1<<ISTUserDefinedEvent;

    /**
     * 1 + 15 = 16, the number of positions 0 through 15.
     */
    int NbISTEvents			= 1 + ISTUserDefinedEvent;
    /**
     * Both this and StringCompare equal -1, a value outside the 0 to 15 position range.
     */
    int SingletonEvent			= -1;
    int StringCompare			= -1;

    /* These are accessed offsets of several event modifiers */
    /* when not decoded                                      */
    int THREAD_STARTDEATH_threadIdOffset	= 5;
    int CLASS_PREPAREUNLOAD_classIdOffset	= 5;
    int CLASS_UNLOAD_classSignatureOffset	= 5;
    int FIELD_ACCESSMODIF_identifierOffset      = 5;
    /**
     * Every identifier offset below is 5, while each size differs: 36, 44 and 22 bytes.
     */
    int FIELD_ACCESSMODIF_identifierSize    	= 36;
    int EXCEPTION_identifierOffset	    	= 5;
    int EXCEPTION_identifierSize	    	= 44;
    int BREAKPOINT_GROUP_identifierOffset       = 5;
    int BREAKPOINT_GROUP_identifierSize 	= 22;

    /* special event masks */
    int ISTVMStartEventSpecialEventMask		= 1<<24;
    /**
     * Bits 24 and 25 cannot collide with the ordinary masks, which stop at bit 15, so both kinds
     * can be ORed into one int.
     */
    int ISTVMDeathEventSpecialEventMask		= 1<<25;
}
