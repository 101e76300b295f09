/*
 * Writes tree entries into one byte buffer, one packEntry call after another, with position
 * marking where the next starts. Each entry keeps only the bytes past a prefix shared with the
 * previous key, the prefix length, and for interior entries a child block and its key count.
 */
package com.borland.primetime.help.dataset.db;

public class KeyPacker implements IKeyReader {
   private byte[] buffer;
   private int position;
   static int padding = 4;

   int getPosition() {
      return position;
   }

   byte[] getBuffer() {
      return buffer;
   }

   /**
    * Header bit 6 means a prefix-count byte follows; bit 7 means a 14-bit suffix length, high 6
    * bits in the header and low 8 in the next byte, otherwise the low 6 bits hold it. Length 10
    * with count 3 gives header 0x47, byte 3, then 7 suffix bytes.
    */
   int packEntry(byte[] bytes, final int length, int count,
                 final int childBlockNo, final int childCount) {
      int headerOffset = position++;
      // A prefix over 255 is cut to 255 and the rest goes into the suffix: count 300 with length
      // 310 stores a 55-byte suffix.
      if (count > 0xff)
         count = 0xff;
      int suffixLen = length - count;

      if (suffixLen > 0x3f) {
         buffer[headerOffset] = (byte) 0x80;

         buffer[headerOffset] = (byte) (buffer[headerOffset] | suffixLen >> 8 & 0x3f);
         buffer[position++] = (byte) suffixLen;
      } else {
         buffer[headerOffset] = (byte) (suffixLen & 0x3f);
      }
      if (count > 0) {
         buffer[headerOffset] = (byte) (buffer[headerOffset] | 0x40);
         buffer[position++] = (byte) count;
      }
      // Only the low 24 bits of the block number are kept; the child count takes 4 bytes,
      // big-endian.
      if (childBlockNo != 0) {
         buffer[position++] = (byte) (childBlockNo >> 16);
         buffer[position++] = (byte) (childBlockNo >> 8);
         buffer[position++] = (byte) childBlockNo;
         buffer[position++] = (byte) (childCount >> 24);
         buffer[position++] = (byte) (childCount >> 16);
         buffer[position++] = (byte) (childCount >> 8);
         buffer[position++] = (byte) childCount;
      }
      int end = count + suffixLen;

      for (int offset = count; offset < end; offset++)
         buffer[position++] = bytes[offset];
      return position;
   }

   void setPosition(final int value) {
      position = value;
   }

   private void initialize(byte[] buffer, final int position) {
      this.buffer = buffer;
      setPosition(position);
   }

   public KeyPacker(final int bufferSize) {
      // Twice the key buffer size plus padding.
      initialize(new byte[2 * (bufferSize + padding)], 0);
   }
}
