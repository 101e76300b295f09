/*
 * Prints a byte range as rows of sixteen two-digit hex values, each followed by a column of the
 * same bytes as characters. lineBuffer and count are static and shared by every call.
 */
package com.borland.primetime.help.dataset.db;

class HexDump {

  private static byte [] lineBuffer = new byte [16];
  private static int count;


  /**
   * Prints the bytes gathered for the finished row as characters, showing anything outside 33 to
   * 126 as a dot, then resets count.
   */
  private static void flushLine(){

    System.out.print("  ");
    for (int i = 0; i < count; i++){
      int c = lineBuffer[i] & 0xff;
      if (c < 127 && c > 32){
        System.out.print((char)c);
      }
      else{
        System.out.print(".");
      }
    }
    count = 0;
    System.out.println("");
  }


  static void dump(String name, byte [] bytes, int offset, int length){

    int end = offset + length;
    System.out.println(name + ":  Dumping off " + offset + " len " + (end) );
    count = 0;
    for (int i = offset; i < end; i++){
      // At each sixteen-byte boundary the previous row's character column is printed first, so the
      // very first call prints only the indent.
      if ((i - offset) % 16 == 0){
        flushLine();
      }
      lineBuffer[count++] = bytes[i];
      int c = (int)bytes[i] & 0xff;
      if ( c < 16){
        System.out.print("0" + Integer.toString(c, 16) + " ");
      }
      else{
         System.out.print(Integer.toString(c, 16) + " ");
      }
    }
    flushLine();
    System.out.println("------------");
  }
}
