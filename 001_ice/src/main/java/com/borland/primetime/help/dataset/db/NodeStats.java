/*
 * Walks index blocks for diagnostics: walkTree rewinds the loaded block's reader and passes it to
 * key.collect. When append is true, it then recurses into every child through fresh NodeStats
 * objects. scanChildren visits the loaded block and both its siblings without descending, and
 * walkAll walks the whole subtree.
 */
package com.borland.primetime.help.dataset.db;

public class NodeStats extends Node {
  void walkTree(Key key1, boolean append) throws Exception {
    if (leaf) ;

    reader.reset(headerSize, usedBytes);
    key1.collect(reader);

    while (reader.advance()) {
      if (!leaf) ;
    }

    if (leaf) return;

    if (getLeftBlock() != 0) {
      // Each child gets its own KeyReader, sized by the key's maximum length, so this block's
      // reader position survives the recursion.
      NodeStats n = new NodeStats(storage, new KeyReader(key1.getMaxLength()),
          this.packer, blockSize);
      n.loadBlock(getLeftBlock());

      if (append) n.walkTree(key1, append);
    }

    reader.reset(headerSize, usedBytes);

    while (reader.advance()) {
      NodeStats n = new NodeStats(storage, new KeyReader(key1.getMaxLength()),
          this.packer, blockSize);

      if (reader.readHeaderBlock() != 0) {
        if (append) {
          n.loadBlock(reader.readHeaderBlock());
          n.walkTree(key1, append);
        }
      }
    }
  }

  void scanChildren(Key key) throws Exception {
    // Both links are read first, because loading the previous block replaces data.
    int prevBlock = getPrevBlock();
    int nextBlock = getNextBlock();
    walkTree(key, false);

    if (prevBlock != 0) {
      loadBlock(prevBlock);
      walkTree(key, false);
    }

    if (nextBlock != 0) {
      loadBlock(nextBlock);
      walkTree(key, false);
    }
  }

  void walkAll(Key key) throws Exception {
    walkTree(key, true);
  }

  NodeStats(Storage s, KeyReader r, KeyPacker p, int b) {
    super(s, r, p, b);
  }
}
