/*
 * Holds a tagged value, a tag byte plus a long carrying the payload, and writes it into or reads
 * it from a byte buffer. The tag fixes how many payload bytes follow, and put and get share the
 * same tag groupings, so a value written with its tag byte is read back with the same tag and the
 * same low-order payload bytes. Both return the offset just past what they handled, so calls can
 * be chained across a buffer.
 */
package jdwp;

import com.sollalix.tools.BitManipulation;

public class Value
  implements Tag
{

  /**
   * Tag constant; decides the payload width.
   */
  public byte tag;
  /**
   * Payload widened to a long; put writes only its low 1, 2, 4 or 8 bytes, as sizeof(tag) gives.
   */
  public long data;

  public Value()
  {
  }
  public Value(byte tag, long data)
  {
    init(tag, data);
  }
  /**
   * Sets both fields and returns this, so get can fill a reused instance in one call.
   */
  public Value init(byte tag, long data)
  {
    this.tag  = tag;
    this.data = data;
    return this;
  }

  /**
   * Payload byte count for a tag, not counting the tag byte; an unknown tag is reported on stderr
   * and counts as 0.
   */
  public static int sizeof(int tag)
  {
    switch (tag) {
      case BOOLEAN:
      case BYTE:         return 1;
      case CHAR:
      case SHORT:        return 2;
      case FLOAT:
      case INT:
      case OBJECT:
      case STRING:
      case ARRAY:
      case THREAD:
      case THREAD_GROUP:
      case CLASS_LOADER:
      case CLASS_OBJECT: return 4;
      case DOUBLE:
      case LONG:         return 8;
      case VOID:         return 0;
      default:
        System.err.println("INVALID TAG ("+tag+") in Value.sizeof()");
        return 0;
    }
  }

  public int put(byte[] buf, int offset, boolean putTag)
  {
    // With putTag false the tag byte is skipped and the payload starts at offset itself.
    if (putTag)
      buf[offset++] = tag;
    switch (tag) {
      case BOOLEAN:
      case BYTE:
        buf[offset] = (byte)(data & 0xFF);
        return offset+1;
      case CHAR:
      case SHORT:
        BitManipulation.putShort(buf, offset, true, (short)(data & 0xFFFF));
        return offset+2;
      case FLOAT:
      case INT:
      case OBJECT:
      case STRING:
      case ARRAY: 
      case THREAD:
      case THREAD_GROUP:
      case CLASS_LOADER:
      case CLASS_OBJECT: 
        BitManipulation.putInt(buf, offset, true, (int)data);
        return offset+4;
      case DOUBLE:
      case LONG:
        BitManipulation.putLong(buf, offset, true, data);
        return offset+8;
      // VOID has no payload, so the offset comes back unchanged, or one past the tag if it was
      // written.
      case VOID:         return offset;
      default:
        System.err.println("INVALID TAG ("+tag+") in Value.put()");
        // On an unknown tag the result is 0 rather than an offset, after at most the tag byte has
        // been written.
        return 0;
    }
  }

  /**
   * Always reads the tag byte first, unlike put, which can omit it. Narrow payloads are
   * sign-extended into data: a BYTE of 0xC8 reads back as -56, though put wrote it from data 200.
   */
  public static int get(Value value, byte[] buf, int offset)
  {
    byte tag = buf[offset++];
    switch (tag) {
      case BOOLEAN:
      case BYTE:
        value.init(tag, buf[offset]);
        return offset+1;
      case CHAR:
      case SHORT:
        value.init(tag, BitManipulation.getShort(buf, offset, true));
        return offset+2;
      case FLOAT:
      case INT:
      case OBJECT:
      case STRING:
      case ARRAY:
      case THREAD:
      case THREAD_GROUP:
      case CLASS_LOADER:
      case CLASS_OBJECT:
        value.init(tag, BitManipulation.getInt(buf, offset, true));
        return offset+4;
      case DOUBLE:
      case LONG:
        value.init(tag, BitManipulation.getLong(buf, offset, true));
        return offset+8;
      case VOID:
        value.init(tag, 0);
        return offset;
      default:
        System.err.println("INVALID TAG ("+tag+") in Value.get()");
        return 0;
    }
  }

  /**
   * Serialized size including the tag byte, e.g. 5 for INT and 1 for VOID.
   */
  public int size() {
    return sizeof(tag)+1;
  }
  /**
   * Prints the tag as a signed decimal, then all eight payload bytes from most to least
   * significant as unsigned values; data 258 gives [tag,0,0,0,0,0,0,1,2].
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer("["+tag+",");
    int topdata = (int)(data >>> 32);
    int bottomdata = (int)(data & -1L);
    for (int i=4; --i>=0; )
      sb.append( (topdata >>> (i*8)) & 0xFF).append(',');
    for (int i=4; --i>0; )
      sb.append( (bottomdata >>> (i*8)) & 0xFF).append(',');
    sb.append(bottomdata&0xFF).append(']');
    return sb.toString();
  }
}
