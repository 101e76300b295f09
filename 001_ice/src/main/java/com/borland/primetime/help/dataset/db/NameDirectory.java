/*
 * Maps names to integer ids in a B-tree whose keys hold a type string, the name and the id; every
 * shown call uses type "D". Lookups fill only the type and name, and getId reads the id from the
 * shared key after an exact match.
 */
package com.borland.primetime.help.dataset.db;

class NameDirectory extends BTree {

  private Key key;

  private boolean containsName(String name) throws Exception {
    setKeyNames("D", name);
    return findKey() == Key.FOUND_EXACT;
  }

  int getId(String name)throws Exception {
    if (containsName(name)) {
      return key.getIntElement(2);
    }
    // Zero is returned when the name is absent, so a stored id of zero cannot be told apart from a
    // missing name.
    return 0;
  }

  void putName(String name, int id)throws Exception {
    setEntry("D", name, id);
    addKey();
  }
  private void setEntry(String type, String key2, int id)throws Exception {
    key.setElement(0, type);
    key.setElement(1, key2);
    key.setElement(2, id);
  }
  private void setKeyNames(String type, String key2)throws Exception {
    key.setElement(0, type);
    key.setElement(1, key2);
  }

  NameDirectory(Storage storage, int rootBlock, KeyElement [] elements, boolean create)
      throws Exception{
    super(storage, rootBlock, elements, create);
    key = getKey();
  }
  /**
   * Elements are built as string, string, int, matching indices 0, 1 and 2 used by setEntry and
   * setKeyNames.
   */
  static NameDirectory create(Storage store, int blockNo, boolean create)
      throws Exception{
    KeyElement [] elements = new KeyElement [3];
    elements[0] = new StringKeyElement();
    elements[1] = new StringKeyElement();
    elements[2] = new IntKeyElement();
    return new NameDirectory(store, blockNo, elements, create);
  }
}
