/*
 * Offers range comparisons for primitive and object arrays, plus an encoder that turns a String
 * into modified UTF-8 bytes. Each comparison checks len elements starting at pos1 and pos2,
 * walking from the last element backwards and stopping at the first mismatch.
 */
package com.privevel.debug.support;

public final class Tools {



 /**
  * Compares arr1[pos1..pos1+len-1] with arr2[pos2..pos2+len-1]; a len of zero or less returns true
  * without reading either array.
  */
 public static boolean arrayCompare(byte[] arr1,int pos1,
                                    byte[] arr2,int pos2,
                                    int len)
 {
  int idx1 = pos1 + len;
  int idx2 = pos2 + len;

  while(--idx1 >= pos1 && --idx2 >= pos2)
        if(arr1[idx1] != arr2[idx2])
           return false;
  return true;
 }

 public static boolean arrayCompare(short[] arr1,int pos1,
                                    short[] arr2,int pos2,
                                    int len)
 {
  int idx1 = pos1 + len;
  int idx2 = pos2 + len;

  while(--idx1 >= pos1 && --idx2 >= pos2)
        if(arr1[idx1] != arr2[idx2])
           return false;
  return true;
 }

 public static boolean arrayCompare(char[] arr1,int pos1,
                                    char[] arr2,int pos2,
                                    int len)
 {
  int idx1 = pos1 + len;
  int idx2 = pos2 + len;

  while(--idx1 >= pos1 && --idx2 >= pos2)
        if(arr1[idx1] != arr2[idx2])
           return false;
  return true;
 }

 public static boolean arrayCompare(int[] arr1,int pos1,
                                    int[] arr2,int pos2,
                                    int len)
 {
  int idx1 = pos1 + len;
  int idx2 = pos2 + len;

  while(--idx1 >= pos1 && --idx2 >= pos2)
        if(arr1[idx1] != arr2[idx2])
           return false;
  return true;
 }


 public static boolean arrayCompare(long[] arr1,int pos1,
                                    long[] arr2,int pos2,
                                    int len)
 {
  int idx1 = pos1 + len;
  int idx2 = pos2 + len;

  while(--idx1 >= pos1 && --idx2 >= pos2)
        if(arr1[idx1] != arr2[idx2])
           return false;
  return true;
 }


 /**
  * Uses primitive !=, so ranges holding NaN never match, while 0.0 and -0.0 count as equal; the
  * double version below behaves the same.
  */
 public static boolean arrayCompare(float[] arr1,int pos1,
                                    float[] arr2,int pos2,
                                    int len)
 {
  int idx1 = pos1 + len;
  int idx2 = pos2 + len;

  while(--idx1 >= pos1 && --idx2 >= pos2)
        if(arr1[idx1] != arr2[idx2])
           return false;
  return true;
 }


 public static boolean arrayCompare(double[] arr1,int pos1,
                                    double[] arr2,int pos2,
                                    int len)
 {
  int idx1 = pos1 + len;
  int idx2 = pos2 + len;

  while(--idx1 >= pos1 && --idx2 >= pos2)
        if(arr1[idx1] != arr2[idx2])
           return false;
  return true;
 }


 /**
  * Matches only when each pair is the very same object reference, not merely equal.
  */
 public static boolean arrayCompareRef(Object[] arr1,int pos1,
                                       Object[] arr2,int pos2,
                                       int len)
 {
  int idx1 = pos1 + len;
  int idx2 = pos2 + len;

  while(--idx1 >= pos1 && --idx2 >= pos2)
        if(arr1[idx1] != arr2[idx2])
           return false;
  return true;
 }


 /**
  * Compares with equals, treating two nulls as equal and a null against a non-null as a mismatch.
  */
 public static boolean arrayCompareVals(Object[] arr1,int pos1,
                                        Object[] arr2,int pos2,
                                        int len)
 {
  int idx1 = pos1 + len;
  int idx2 = pos2 + len;

  while(--idx1 >= pos1 && --idx2 >= pos2)
        if(arr1[idx1] == null ? arr2[idx2] != null : !arr1[idx1].equals(arr2[idx2]))
           return false;
  return true;
 }

 public static byte[] getUTFBytes(String name)
 {
  if(name == null)
     return null;
  if(name.length() == 0)
     return new byte[0];

  char[] convName = name.toCharArray();
  // Three bytes is the most one char can take, so this buffer never overflows; the result is
  // trimmed afterwards.
  byte[] bytes = new byte[3*convName.length];
  int i = -1;
  int len = convName.length;

  int objInd = -1;
  while(++i < len)
  {
   char c = convName[i];
   if((c >= 0x0001) && (c <= 0x007F))
      bytes[++objInd] = (byte) c;
   else if((c != 0x0000) && (c > 0x07FF))
   {
    // Chars above 0x7FF, including each surrogate half on its own, become three bytes: 0x20AC
    // gives 0xE2 0x82 0xAC.
    bytes[++objInd] = (byte) (0xE0 | ((c >> 12) & 0x0F));
    bytes[++objInd] = (byte) (0x80 | ((c >>  6) & 0x3F));
    bytes[++objInd] = (byte) (0x80 |  (c        & 0x3F));
   }
   else
   {
    // Char 0 and chars 0x80 to 0x7FF take two bytes, so 0 becomes 0xC0 0x80 and 0xE9 becomes 0xC3
    // 0xA9.
    bytes[++objInd] = (byte)(0xC0 | ((c >> 6) & 0x1F));
    bytes[++objInd] = (byte)(0x80 | (c & 0x3F));
   }
  }
  // objInd is the index of the last byte written, so objInd+1 is the encoded length.
  byte[] utfBytes= new byte[objInd+1];
  System.arraycopy(bytes,0,utfBytes,0,objInd+1);
  return utfBytes;
 }

}
