/*
 * Names one byte constant for each kind of value (primitive, void, array, object and special
 * object types), and no two share a value.
 */
package jdwp;

public interface Tag {
    byte ARRAY		= 91;
    byte BYTE		= 66;
    byte CHAR		= 67;
    byte OBJECT		= 76;
    byte FLOAT		= 70;
    byte DOUBLE		= 68;
    byte INT		= 73;
    byte LONG		= 74;
    byte SHORT		= 83;
    byte VOID		= 86;
    byte BOOLEAN	= 90;
    byte STRING		= 115;
    byte THREAD		= 116;
    byte THREAD_GROUP	= 103;
    byte CLASS_LOADER	= 108;
    byte CLASS_OBJECT	= 99;
}
