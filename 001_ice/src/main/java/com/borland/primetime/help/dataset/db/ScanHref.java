/*
 * Reads a file byte by byte, finds lowercase "<a" tags whose attribute is "href", and stores the
 * link text and the attribute value as a two-element byte key in a StatsTree held in a file-backed
 * Storage. In create mode keys are added until input runs out, then the tree and store are saved;
 * in any other mode the stored key count is printed and the program exits. End of input is
 * signalled by an IOException from nextByte, which the loops catch to stop. Timing and BTree
 * counters are printed at the end.
 */
package com.borland.primetime.help.dataset.db;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class ScanHref  {

  BufferedInputStream input;
  byte [] scratch;
  byte [] spare;
  boolean create;

  /**
   * Each refill reads up to 8 * 4096 = 32768 bytes.
   */
  static int bufferSize = 8 * 4096;

  int bytesInBuffer;
  int bufferPos;
  byte [] buffer;
  String path;
  byte [] attrValue;
  byte [] href;

  int attrLen;
  int hrefLen;

  byte current;
  int offset;
  int lineStart;
  int lineNumber;

  /**
   * Matches "<a", optional blanks and then h, r, e, f one byte at a time; any mismatch drops back
   * to the outer loop, which resumes from the next byte. On a match the attribute value goes to
   * attrValue and the text after the tag goes to href, and both lengths are set before returning.
   * There is no other exit, so only the end-of-input IOException stops a scan that finds no more
   * links.
   */
  private void findHref()throws IOException{
    for (;;){
      nextByte();
      if (current == '<'){
        if (nextByte() == 'a'){
          nextByte();
          while (current == ' ' || current == '\t'){
            nextByte();
          }
          if (current == 'h'){
            nextByte();
            if (current == 'r'){
              nextByte();
              if (current == 'e'){
                nextByte();
                if (current == 'f'){
                  nextByte();
                  // Any mix of blanks and '=' signs is skipped before the value.
                  while (current == ' ' || current == '=' ||  current == '\t'){
                    nextByte();

                  }
                  attrLen = 0;
                  if (current == '\"'){
                    nextByte();
                    while (current != '\"'){
                      // Values are copied into a 512-byte array; bytes beyond its length are dropped.
                      if (attrLen < attrValue.length) attrValue[attrLen++] = current;
                      nextByte();
                    }
                    while (current != '>'){
                      nextByte();
                    }
                  }
                  else{
                    // Without quotes the value runs up to '>', so any later attributes become part
                    // of it.
                    while (current != '>'){
                      if (attrLen < attrValue.length) attrValue[attrLen++] = current;
                      nextByte();
                    }
                  }
                  while(current == ' ' || current == '\t' || current == '>'){
                    nextByte();
                  }
                  // Each nested start tag before the text, such as a bold tag, is skipped with the
                  // blanks after it; reaching a closing tag first means the link has no text, so
                  // hrefLen is 0.
                  while (current == '<'){
                    nextByte();
                    if (current == '/'){
                      hrefLen = 0;
                      return;
                    }
                    while (current != '>'){
                      nextByte();
                    }
                    nextByte();
                    while(current == ' ' || current == '\t'){
                      nextByte();
                    }
                  }
                  hrefLen = 0;
                  // The text runs to the next '<'; bytes past 512 are read but dropped.
                  while (current != '<'){
                    if (hrefLen < href.length) href[hrefLen++] = current;
                    nextByte();
                  }
                  return;
                }
              }
            }
          }
        }
      }
    }
  }
  void run()throws Exception{
    input = new BufferedInputStream(new FileInputStream(path));
    KeyElement [] elements = new KeyElement [2];
    elements[0] = new ByteKeyElement();
    elements[1] = new ByteKeyElement();
    // A block size of 1 means 1024-byte blocks, since Storage.init multiplies by 1024.
    Storage store = new Storage("foo", 1, create, true);
    BTree tree = new StatsTree(store, "fooTree", elements, create);
    Key key = tree.getKey();
    int count;
    count = 0;
    long start = System.currentTimeMillis();
    if (create){
      try{
        for (;;){
          findHref();
          // A link whose text and href with their end bytes overrun the key buffer is left out.
          if (hrefLen + attrLen + 2 > key.getBufferSize()) continue;
          count++;
          key.setElement(0, href, hrefLen);
          key.setElement(1, attrValue, attrLen);
          tree.addKey();
        }
      }
      catch (IOException i){
        // The IOException that ends input also ends the add loop; the tree is saved before the
        // store.
        System.out.println(System.currentTimeMillis() - start);
        System.out.println(count + " tags added");
        System.out.println("count " + tree.getCount());
        tree.save();
        store.save();
      }
    }
    else{
      System.out.println("count " + tree.getCount());
      System.exit(0);
      input = new BufferedInputStream(new FileInputStream(path));
      try{
          for (;;){
            findHref();
            key.setElement(0, href, hrefLen);
            key.setElement(1, attrValue, attrLen);
            int rc = tree.findKey();
            if (rc != Key.FOUND_EXACT){
              System.out.println(tree.findKey() + " Cannot find key");
              break;
            }
            count++;
          }
      }
      catch (IOException e){
        ;
      }
      System.out.println(System.currentTimeMillis() - start);
    }
    System.out.println("nextKeys " + BTree.nextKeys );
    System.out.println("compares " + BTree.compares );
    System.out.println("appendCalls " + BTree.appendCalls );
    // The division is done in double, so zero appendCalls gives NaN or Infinity rather than an
    // exception.
    System.out.println("Avg. packBytes " + ((double)BTree.packBytes / BTree.appendCalls) );
    System.out.println("nullPacks " + BTree.nullPacks);
  }
  void  reset(){
  }

  /**
   * Refills the buffer only when it is used up; read may return fewer than bufferSize bytes, and
   * bytesInBuffer records how many. The result is the signed byte, so values 0x80 and above come
   * back negative. offset counts bytes consumed, and lineStart is the offset just after the latest
   * newline.
   */
  int nextByte() throws IOException{
    if (bufferPos >= bytesInBuffer){
      bytesInBuffer = input.read(buffer, 0, bufferSize);
      bufferPos = 0;
      if (bytesInBuffer == -1){
        throw new IOException();
      }
      current = buffer[bufferPos++];
    }
    else{
      current = buffer[bufferPos++];
    }
    ++offset;
    if (current == '\n'){
      lineStart = offset;
      ++lineNumber;
    }
    return (int)current;
  }
  ScanHref(String path, String mode) {
    this.path = path;
    // Only the exact string "create" builds a new tree; any other mode opens the existing file.
    create = mode.equals("create");
    href = new byte [512];
    attrValue = new byte [512];
    buffer = new byte [bufferSize];
    lineNumber = 1;
  }
  /**
   * argv[0] is the input path and argv[1] the mode.
   */
  public static void main(String[] argv) throws Exception {
    new ScanHref(argv[0], argv[1]).run();
  }
}
