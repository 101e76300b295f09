/*
 * Encodes a multi-part key into a byte array compared as unsigned bytes, and reads the parts back
 * from entries the tree stores. Writers call setElement for elements 0, 1, 2 and so on in order;
 * node code then compares keyBytes with stored entries through compare, whose offset argument lets
 * an entry be compared from where its shared prefix ends. Readers call the get...Element methods,
 * which pull the entry's bytes from the bound KeyReader and walk it element by element.
 */
package com.borland.primetime.help.dataset.db;

public class Key {
   private byte[] keyBytes;
   private byte[] data;
   private int currentElement;
   private KeyElement[] elements;
   private int dataOffset;
   private int cursor;
   private char[] charBuffer;
   private int setIndex;
   KeyReader reader;

   int countDelta;
   /** The child block of the entry this key was read from or is written to; countDelta is its count. */
   int block;
   int compareOffset;
   int previousOffset;
   private int length;
   /**
    * Ordinal of the key in the tree, summed by BTree.findKeyPosition.
    */
   int position;
   private Packer packer;
   private StringBuffer buffer;

   public static int FOUND_EXACT = 0x0001;
   public static int FOUND_PARTIAL = 0x0002;
   public static int FOUND_LESS_THAN = 0x0004;
   public static int FOUND_LESS_THAN_FIRST = 0x0008;
   public static int FOUND_GREATER_THAN = 0x0010;
   public static int FOUND_NOTHING = 0x0000;

   private int bufferSize;
   int nodesWalked;

   public int getPosition() {
      return position;
   }

   int getBlock() {
      return block;
   }

   void setBlock(final int value) {
      block = value;
   }

   /**
    * NodeStats calls this once for each node it walks, with the reader bound to that node.
    */
   void collect(final KeyReader reader) {
      nodesWalked++;
   }

   int getMaxLength() {
      return bufferSize;
   }

   void resetCursor() {
      cursor = 0;
   }

   int getCursor() {
      return cursor;
   }

   void setCursor(final int value) {
      cursor = value;
   }

   /**
    * Compares keyBytes from offset with bufferLen bytes of buffer, stopping at the key's length.
    * Key "ab" against "abc" is FOUND_EXACT because the key ends first; "abc" against "ab" is
    * FOUND_GREATER_THAN; an offset past the key's length gives FOUND_PARTIAL.
    */
   int compare(int offset, byte[] buffer, int bufferOffset, int bufferLen) {
      // The prior start moves to previousOffset, and compareOffset ends on the first differing
      // byte.
      previousOffset = compareOffset;
      compareOffset = offset;
      int maxCompare = compareOffset + bufferLen;

      if (maxCompare > length)
         maxCompare = length;
      int result = FOUND_NOTHING;
      while (compareOffset < maxCompare) {
         if (keyBytes[compareOffset] == buffer[bufferOffset]) {
            compareOffset++;
            bufferOffset++;
         } else {
            // Masking with 0xff compares bytes as 0..255, so 0x80 sorts above 0x7f.
            if (((keyBytes[compareOffset] & 0xff) -
                 (buffer[bufferOffset] & 0xff)) > 0)
               result = FOUND_GREATER_THAN;
            else
               result = FOUND_LESS_THAN;
            break;
         }

      }
      if (result == FOUND_NOTHING) {
         if (compareOffset == length)
            result = FOUND_EXACT;
         else if (compareOffset < length)
            result = FOUND_GREATER_THAN;
         else
            result = FOUND_PARTIAL;
      }

      return result;
   }

   void resetCompare() {
      previousOffset = 0;
      compareOffset = 0;
      // -2 matches no element index, so the next read reassembles the entry data.
      currentElement = -2;
   }

   void loadBytes(byte[] buffer, int offset, int bufferLen) {
      int bufferOffset = offset;

      length = 0;
      while (length < bufferLen) {
         keyBytes[length] = buffer[bufferOffset];
         bufferOffset++;
         length++;
      }
   }

   /**
    * Reading element n right after element n - 1 continues at dataOffset; any other index
    * reassembles the entry through the reader and skips elements 0 to n - 1.
    */
   private void seekElement(final int nextElement) {
      if (nextElement != currentElement) {
         dataOffset = 0;
         data = reader.assembleKey();

         currentElement = 0;
         while (currentElement < nextElement) {
            dataOffset = elements[currentElement].skip(data, dataOffset);
            currentElement++;
         }
      }
      currentElement++;
   }

   public void dumpCompBuf() {
      HexDump.dump("dumpCompBuf ", keyBytes, 0, length);
   }

   /**
    * Joins all elements with ":", reading each from the reader's entry, not keyBytes; string and
    * byte elements print as text, the others as ints.
    */
   public String toString() {
      int item = 0;

      buffer.setLength(0);

      String retval = new String("");
      while (true) {
         if (!(elements[item] instanceof StringKeyElement)
                 && !(elements[item] instanceof ByteKeyElement))
            retval += getIntElement(item);
         else
            retval += getStringElement(item);
         if (++item >= elements.length)
            break;
         retval += ":";
      }
      return retval;
   }

   /**
    * Reverses the String encoding: bytes up to a 0 are one char each; at 0xff the bytes so far
    * become chars and the rest is read as big-endian pairs up to 0x0000.
    */
   public String getStringElement(final int nextElement) {
      seekElement(nextElement);
      int start = dataOffset;

      while (true) {
         byte b = data[dataOffset++];

         if (b == 0)
            return new String(data, 0, start, dataOffset - start - 1);
         if (b == (byte) 0xff)
            break;
      }
      int length = dataOffset - start - 1;
      int offset = 0;
      while (offset < length) {
         charBuffer[offset] = (char) (data[start + offset] & 0xff);
         offset++;
      }
      while (true) {
         char c = (char) ((data[dataOffset++] & 0xff) << 8);

         c = (char) (c | data[dataOffset++] & 0xff);
         if (c == 0)
            break;
         charBuffer[offset++] = c;
      }
      return new String(charBuffer, 0, offset);
   }

   public byte[] getCollatorElement(final int nextElement) {
      seekElement(nextElement);
      KeyElement element = elements[nextElement];
      int endOffset = element.skip(data, dataOffset);
      // Leaves out the five zero bytes the skipFirst setElement writes after such an element.
      int length = endOffset - dataOffset - 5;
      byte[] bytes = new byte[length];

      System.arraycopy(data, dataOffset, bytes, 0, length);
      dataOffset = endOffset;
      return bytes;
   }

   public void getByteElement(final int nextElement, final byte[] buf,
                              int bufOffset) {
      seekElement(nextElement);
      // The 0 terminator is consumed but not copied; buf must hold the whole element.
      while (true) {
         byte b = data[dataOffset++];

         if (b == 0)
            return;
         buf[bufOffset++] = b;
      }
   }

   long getLongElement(final int nextElement) {
      seekElement(nextElement);
      dataOffset = packer.readLong(data, dataOffset) + 1;
      return packer.longVal;
   }

   public int getIntElement(final int nextElement) {
      seekElement(nextElement);
      dataOffset = packer.readInt(data, dataOffset) + 1;
      return packer.intVal;
   }

   private void beginElement(final int nextElement) throws Exception {
      // Elements go in order from 0, and element 0 restarts the key at length 0. After setReader
      // setIndex is -2, so the first call must be element 0; setting 0 then 2 throws.
      if (nextElement != ++setIndex) {
         if (nextElement == 0) {
            setIndex = 0;
            length = 0;
         } else {
            throw new Exception("nextSet out of order");
         }
      }
   }

   public void setElement(final int nextElement, final byte[] buffer,
                          final int bufferLen,
                          final boolean skipFirst) throws Exception {
      beginElement(nextElement);
      System.arraycopy(buffer, 0, keyBytes, length, bufferLen);
      length += bufferLen;
      // getCollatorElement drops these five zero bytes on reading.
      for (int i = 0; i < 5; i++)
         keyBytes[length++] = 0;
   }

   public void setElement(final int nextElement, final byte[] buffer,
                          final int bufferLen) throws Exception {
      beginElement(nextElement);
      System.arraycopy(buffer, 0, keyBytes, length, bufferLen);
      length += bufferLen;
      // getByteElement stops at the first 0, so a 0 inside the bytes ends the element early on
      // reading.
      keyBytes[length] = 0;
      length++;
   }

   public void setElement(final int nextElement,
                          final long value) throws Exception {
      beginElement(nextElement);
      length += Packer.writeLong(keyBytes, length, value);
   }

   public void setElement(final int nextElement,
                          final int value) throws Exception {
      beginElement(nextElement);
      length += Packer.writeInt(keyBytes, length, value);
   }

   public void setElement(final int nextElement,
                          final String value) throws Exception {
      beginElement(nextElement);
      int charPos = 0;
      int len = value.length();

      for (charPos = 0; charPos < len; charPos++) {
         int c = value.charAt(charPos);

         if (((c & 0xff00) != 0) || (c == 255))
            break;
         keyBytes[length++] = (byte) c;
      }
      if (charPos == len) {
         keyBytes[length++] = 0;
         return;
      }
      keyBytes[length++] = (byte) 0xff;

      while (charPos < len) {
         int c = value.charAt(charPos++);

         keyBytes[length++] = (byte) (c >> 8);
         keyBytes[length++] = (byte) c;
      }
      keyBytes[length++] = 0;
      keyBytes[length++] = 0;
   }

   byte[] getKeyBytes() {
      return keyBytes;
   }

   /**
    * Adds KeyPacker's 4-byte padding.
    */
   int getPaddedLength() {
      return length + KeyPacker.padding;
   }

   int getLength() {
      return length;
   }

   boolean hasData() {
      return length != 0;
   }

   public void clearKey() {
      length = 0;
   }

   /**
    * Also resets both element indexes, so the next set starts at element 0 and the next read
    * reassembles.
    */
   void setReader(final KeyReader reader) {
      this.reader = reader;
      setIndex = -2;
      currentElement = -2;
   }

   int getBufferSize() {
      return bufferSize;
   }

   /**
    * keyBytes and charBuffer hold size units each, bounding the encoded key and any decoded
    * string.
    */
   Key(final KeyElement[] keyElements, final KeyReader reader, final int size) {
      elements = keyElements;
      bufferSize = size;
      keyBytes = new byte[bufferSize];
      charBuffer = new char[bufferSize];
      buffer = new StringBuffer(32);
      packer = new Packer();
      setReader(reader);
   }
}
