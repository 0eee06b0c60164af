/*
 * Static helpers that turn protocol numbers into readable text for logging: error codes and value
 * tags become their constant names, and a packet's header and data byte arrays become a bracketed
 * list of decimal byte values. Implementing Error and Tag lets the switch labels name those
 * interfaces' constants unqualified, and the private constructor keeps the class from being
 * instantiated.
 */
package jdwp;

import com.sollalix.tools.BitManipulation;

public class Utilities
  implements Error, Tag
{

  private Utilities()
  {
    // should not be instanciated
  }

  /**
   * Returns the constant name matching errorCode; any code without a case label, negative ones
   * included, yields "UNKNOWN_ERROR_ID(!!!)". The labels must stay compile-time constants with
   * distinct values, or the switch does not compile.
   */
  public static String errorName(int errorCode)
  {
    switch (errorCode) {
      case NONE: return "NONE";
      case INVALID_THREAD: return "INVALID_THREAD";
      case INVALID_THREAD_GROUP: return "INVALID_THREAD_GROUP";
      case INVALID_PRIORITY: return "INVALID_PRIORITY";
      case THREAD_NOT_SUSPENDED: return "THREAD_NOT_SUSPENDED";
      case THREAD_SUSPENDED: return "THREAD_SUSPENDED";
      case INVALID_OBJECT: return "INVALID_OBJECT";
      case INVALID_CLASS: return "INVALID_CLASS";
      case CLASS_NOT_PREPARED: return "CLASS_NOT_PREPARED";
      case INVALID_METHOD_ID: return "INVALID_METHOD_ID";
      case INVALID_LOCATION: return "INVALID_LOCATION";
      case INVALID_FIELDID: return "INVALID_FIELDID";
      case INVALID_FRAMEID: return "INVALID_FRAMEID";
      case NO_MORE_FRAMES: return "NO_MORE_FRAMES";
      case OPAQUE_FRAME: return "OPAQUE_FRAME";
      case NOT_CURRENT_FRAMES: return "NOT_CURRENT_FRAMES";
      case TYPE_MISMATCH: return "TYPE_MISMATCH";
      case INVALID_SLOT: return "INVALID_SLOT";
      case DUPLICATE: return "DUPLICATE";
      case NOT_FOUND: return "NOT_FOUND";
      case INVALID_MONITOR: return "INVALID_MONITOR";
      case NOT_MONITOR_OWNER: return "NOT_MONITOR_OWNER";
      case INTERRUPT: return "INTERRUPT";
      case INVALID_CLASS_FORMAT: return "INVALID_CLASS_FORMAT";
      case CIRCULAR_CLASS_DEFINITION: return "CIRCULAR_CLASS_DEFINITION";
      case FAILS_VERIFICATION: return "FAILS_VERIFICATION";
      case ADD_METHOR_NOT_IMPLEMENTED: return "ADD_METHOR_NOT_IMPLEMENTED";
      case SCHEMA_CHANGE_NOT_IMPLEMENTED: return "SCHEMA_CHANGE_NOT_IMPLEMENTED";
      case INVALID_TYPESTATE: return "INVALID_TYPESTATE";
      case HIERARCHY_CHANGE_NOT_IMPLEMENTED: return "HIERARCHY_CHANGE_NOT_IMPLEMENTED";
      case DELETE_METHOD_NOT_IMPLEMENTED: return "DELETE_METHOD_NOT_IMPLEMENTED";
      case UNSUPPORTED_VERSION: return "UNSUPPORTED_VERSION";
      case NAMES_DONT_MATCH: return "NAMES_DONT_MATCH";
      case CLASS_MODIFIERS_CHANGE_NOT_IMPLEMENTED: return "CLASS_MODIFIERS_CHANGE_NOT_IMPLEMENTED";
      case METHOD_MOFIDIERS_CHANGE_NOT_IMPLEMENTED: return "METHOD_MOFIDIERS_CHANGE_NOT_IMPLEMENTED";
      case NOT_IMPLEMENTED: return "NOT_IMPLEMENTED";
      case NULL_POINTER: return "NULL_POINTER";
      case ABSENT_INFORMATION: return "ABSENT_INFORMATION";
      case INVALID_EVENT_TYPE: return "INVALID_EVENT_TYPE";
      case OUT_OF_MEMORY: return "OUT_OF_MEMORY";
      case ACCESS_DENIED: return "ACCESS_DENIED";
      case VM_DEAD: return "VM_DEAD";
      case INTERNAL: return "INTERNAL";
      case UNATTACHED_THREAD: return "UNATTACHED_THREAD";
      case INVALID_TAG: return "INVALID_TAG";
      case ALREADY_INVOKING: return "ALREADY_INVOKING";
      case INVALID_INDEX: return "INVALID_INDEX";
      case INVALID_LENGTH: return "INVALID_LENGTH";
      case INVALID_STRING: return "INVALID_STRING";
      case INVALID_CLASS_LOADER: return "INVALID_CLASS_LOADER";
      case INVALID_ARRAY: return "INVALID_ARRAY";
      case TRANSPORT_LOAD: return "TRANSPORT_LOAD";
      case TRANSPORT_INIT: return "TRANSPORT_INIT";
      case NATIVE_METHOD: return "NATIVE_METHOD";
      case INVALID_COUNT: return "INVALID_COUNT";
      default: return "UNKNOWN_ERROR_ID(!!!)";
    }
  }

  /**
   * Same mapping for value tags; a tag without a label, VOID among them, returns "UNKNOWN_TAG".
   */
  public static String tagName(int tag)
  {
    switch (tag) {
      case ARRAY:        return "ARRAY";
      case BYTE:         return "BYTE";
      case CHAR:         return "CHAR";
      case OBJECT:       return "OBJECT";
      case FLOAT:        return "FLOAT";
      case DOUBLE:       return "DOUBLE";
      case INT:          return "INT";
      case LONG:         return "LONG";
      case SHORT:        return "SHORT";
      case CLASS_OBJECT: return "CLASS_OBJECT";
      case STRING:       return "STRING";
      case THREAD:       return "THREAD";
      case THREAD_GROUP: return "THREAD_GROUP";
      case CLASS_LOADER: return "CLASS_LOADER";
      case BOOLEAN:      return "BOOLEAN";
      default:           return "UNKNOWN_TAG";
    }
  }

  /**
   * Formats a packet for logging. Bytes go through StringBuffer.append(int), so each prints as a
   * signed decimal, e.g. 0xFF shows as -1. The header line is always written; how the data line
   * looks depends on how the length read from the header compares with the data array.
   */
  public static String toStringPacket(byte[] header, byte[] data)
  {
    // Fixed header size; header arrays shorter than this are dumped raw with a warning, and longer
    // ones print only their first 11 bytes.
    int HEADER_LENGTH = 11;
    StringBuffer sb = new StringBuffer("  [Header][");
    if (header.length >= HEADER_LENGTH) {
      // The int at the start of the header is taken as the whole packet length, header included,
      // so the data size is that length minus 11.
      int length = BitManipulation.getInt(header, 0, true);
      for (int i=0; i<HEADER_LENGTH-1; i++)
        sb.append(header[i]).append(',');
      sb.append(header[HEADER_LENGTH-1]).append("]\n  [  Data][");
      // Example: a length of 15 expects 4 data bytes and prints data[0..3], ignoring any extra
      // bytes; 11 gives NO DATA; a length below 11, or data shorter than expected (say 2 bytes for
      // 15), goes to the warning branch.
      int expectedDataLength = length - HEADER_LENGTH;
      if (expectedDataLength > 0 && data.length >= expectedDataLength) {
        for (int i=0; i<expectedDataLength-1; i++)
          sb.append(data[i]).append(',');
        sb.append(data[expectedDataLength-1]).append("]");
      } else if (expectedDataLength == 0) {
        sb.append("NO DATA]");
      } else {
        // The warning branch prints every byte actually in data, so the log shows what arrived
        // rather than what the header announced.
        for (int i=0; i<data.length-1; i++)
          sb.append(data[i]).append(',');
        // Guards the last-element access for an empty data array, which then prints only the
        // warning.
        if (data.length > 0)
          sb.append(data[data.length-1]);
        sb.append(" ***WRONG DATA SIZE ?*** ]");
      }
    } else {
      // Without a full header no length can be read, so the data array is not printed at all.
      for (int i=0 ; i<header.length-1; i++)
        sb.append(header[i]).append(',');
      if (header.length > 0)
        sb.append(header[header.length-1]);
      sb.append(" ***WRONG HEADER SIZE ?*** ]\n  [  Data][...unable to print data]");
    }
    return sb.toString();
  }

}
