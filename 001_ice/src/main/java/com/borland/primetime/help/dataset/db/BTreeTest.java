/*
 * Exercises a StatsTree over a file-backed Storage by adding, finding, deleting and re-adding
 * generated keys, and closes and reopens the store between phases so later reads come back from
 * the file. Each key has a string, an int and a long element, all derived from one integer index,
 * so the expected values for any index can be rebuilt. reopen must run before any key helper,
 * because it creates the tree and the shared key buffer that every helper fills.
 */
package com.borland.primetime.help.dataset.db;

class BTreeTest {

  StatsTree tree;
  Storage storage;
  Key key;
  KeyElement [] elements;
  /**
   * Closing the old storage first saves it (it is opened writable) and flushes its cache before
   * the same file is opened again. With create true the file is truncated and a new tree is built;
   * otherwise the saved tree is read back. The key is fetched again because it belongs to the new
   * tree.
   */
  void reopen(boolean create) throws Exception{
    if (storage != null){
      storage.close();
      storage = null;
    }
    storage = new Storage("foo", 1, create, true);
    tree = new StatsTree(storage, "fooTree", elements, create);
    key = tree.getKey();
  }

  BTreeTest(){
    initElements();
  }

  /**
   * The element order of string, int and long matches indices 0, 1 and 2 used by fillKey and
   * setStringKey.
   */
  void initElements(){
    elements = new KeyElement[3];
    elements[0] = new StringKeyElement();
    elements[1] = new IntKeyElement();
    elements[2] = new LongKeyElement();
  }

  /**
   * start is the number of generated keys, indices 0 to start - 1; verifyEachStep adds a range
   * lookup after each change, which costs one scan per step.
   */
  void runTest(int start, boolean verifyEachStep)throws Exception{
    reopen(true);

    // Four fixed string keys with zero int and long elements are added before the generated ones,
    // so the tree holds entries besides the numbered keys.
    addString("jkl\u0081sdf\u0100unk");
    addString("j\u00ffunk");
    addString("abc\uffff\uff39\uff38");
    addString("\ufff0\u1234unk");

    for (int i = 0; i < start; i++){
      addAt(key, i);
    }
    for (int i = 0; i < start; i++){
      tree.findPosition(i);
    }
    int poslast = -1;
    // Each generated key is looked up to get its position, and that position is then looked up
    // again by number.
    for (int i = 0; i < start; i++){
      fillKey(key, i);
      tree.findKeyPosition();
      String str = key.getStringElement(0);
      int pos = key.position;
      tree.findPosition(pos);
    }
    for (int i = 0; i < start; i++){
    }
    for (int i = 0; i < start; i++){
      tree.findPosition(i);
    }

    reopen(false);
    verifyRange(key, 0, start);
    reopen(false);
    for (int i = 0; i < start; i++){
      if (verifyEachStep){
        verifyRange(key, i, start);
      }
      deleteAt(key, i);
    }

    for (int i = 0; i < start; i++){
      addAt(key, i);
    }
    reopen(false);
    verifyRange(key, 0, start);
    // After each delete, a key that is no longer found exactly is added back, so the set should
    // again be indices 0 to start - 1.
    for (int i = 0; i < start; i++){
      deleteAt(key, i);
      if (verifyEachStep){
        verifyRange(key, 0, i);
        verifyRange(key, i + 1, start);
      }
      int res = findKeyAt(key, i);
      if (res != Key.FOUND_EXACT){
        addAt(key, i);
        if (verifyEachStep){
          verifyRange(key, 0, start);
        }
      }
    }
    verifyRange(key, 0, start);
    reopen(false);
    verifyRange(key, 0, start);
    for (int i = 0; i < start; i++){
      if (verifyEachStep){
        verifyRange(key, i, start);
      }
      deleteAt(key, i);
    }
    reopen(false);
    for (int i = 0; i < start; i++){
      addAt(key, i);
    }
    verifyRange(key, 0, start);
    reopen(false);
    // This pass deletes in reverse order, from start - 1 down to 0.
    for (int i = start - 1; i > -1; i--){
      deleteAt(key, i);
    }
    reopen(false);
  }

  private void addString(String v)throws Exception{
    setStringKey(key, v);
    tree.addKey();
    tree.findKey();
  }
  /**
   * Walks indices from end - 1 down to start, looking each key up and reading its int and long
   * elements alongside the values mixInt and mixLong give for that index.
   */
  private void verifyRange(Key k, int start, int end)throws Exception {
    StringBuffer buf = new StringBuffer();

    for (int i = end - 1; i >= start; i--){
      int rc = findKeyAt(k, i);
      rc = findKeyAt(k, i);
      if (rc != Key.FOUND_EXACT){
      }
      int xx = k.getIntElement(1);
      int real = mixInt(i);
      if (xx != mixInt(i)){
      }
      long y = k.getLongElement(2);
      long realy = mixLong(i);
      if (y != realy){
      }
    }
  }
  private int findPath(Key k, int pos)throws Exception{
    fillKey(k, pos);
    return tree.findKeyShowPath();
  }
  private int findKeyAt(Key k, int pos)throws Exception{
    fillKey(k, pos);
    return tree.findKey();
  }
  private void deleteAt(Key k, int pos)throws Exception{
    fillKey(k, pos);
    tree.deleteKey();
  }
  private void addAt(Key k, int pos)throws Exception{
    fillKey(k, pos);
    tree.addKey();
  }
  private void setStringKey(Key k, String str)throws Exception{
    k.setElement(0, str);
    k.setElement(1, 0);
    k.setElement(2, (long)0);
  }
  /**
   * The string element is the decimal index followed by a long fixed suffix, which makes every key
   * large; the int and long elements are computed from the same index.
   */
  private void fillKey(Key k, int start)throws Exception{
    k.setElement(0, String.valueOf(start) + "onelongkeyandmanymoremsdfasdfasdfasdfasdfasfdsadfoasfdasdfasdfsadfasdfasdasdfasdfasdfasdfasdfasff");
    k.setElement(1, mixInt(start));
    k.setElement(2, mixLong(start));
  }
  /**
   * Example: start 9 gives 9 % 8 = 1, 255L << 1 = 510, result 519.
   */
  private long mixLong(long start){
    return start + (255L << ( (int) (start % 8)));
  }
  /**
   * Example: start 6 gives 6 % 4 = 2, 255 << 2 = 1020, result 1026.
   */
  private int mixInt(int start){
    return start + (255 << (start % 4));
  }
}
