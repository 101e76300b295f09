/*
 * Keeps a B-tree of variable-length keys in blocks of a Storage, with the root at a fixed block
 * and the key count saved in the root's previous-block link. One Node is reused as a cursor: each
 * operation loads blocks into it in turn, so interleaving operations, or using the tree while
 * iterating, moves that shared cursor. Callers fill treeKey (from getKey) and then call findKey,
 * findKeyPosition, addKey or deleteKey; splits and merges pass a separator up through midKey, and
 * splitRoot grows the tree at the top. Each operation ends by advancing the cache clock, which
 * ends the protection from eviction of the blocks it loaded.
 */
package com.borland.primetime.help.dataset.db;

import java.util.Iterator;
import java.util.Stack;

public class BTree {
   private String name;
   private int count;
   protected int nodeSize;
   protected KeyPacker keyPacker;
   protected KeyReader keyReader;
   private KeyElement[] keyElements;
   protected Storage store;
   protected Node node;
   private Cache cache;
   protected int rootBlock;
   protected Key midKey;
   protected Key treeKey;

   public static int nullPacks = 0;
   public static int packBytes = 0;
   public static int appendCalls = 0;
   public static int compares = 0;
   public static int nextKeys = 0;

   /**
    * Last step of a bulk copy (initCopy, copyKey for each key, then this): the root built by
    * rebalanceRoot is copied byte for byte into the fixed root block, so the root's block number
    * never changes; then the count is saved and the temporary block freed.
    */
   public void finalizeCopy() throws Exception {
      final int tempBlock = node.rebalanceRoot();

      node.loadBlock(tempBlock);
      final byte tempData[] = store.getData(rootBlock);
      System.arraycopy(node.data, 0, tempData, 0, node.blockSize);
      save();

      store.freeBlock(tempBlock);
   }

   public void copyKey(final Key key) throws Exception {
      node.insertKey(key);
      count++;
   }

   public void initCopy(final Key key) throws Exception {
      // The copy replaces whatever the tree held, such as DbToc's root topic, so the count starts
      // again from 0.
      count = 0;
      node.initRoot(key);
   }

   public Iterator keys() throws Exception {
      // next returns the shared treeKey without advancing; hasNext moves the cursor, so each key
      // must be read before the following hasNext, and two calls to next give the same key.
      final Iterator iterator = new Iterator() {
         Stack stack = new Stack();

         public void remove() {
         }

         public Object next() {
            return treeKey;
         }

         public boolean hasNext() {
            try {
               // The next key in the leaf is read into treeKey; at the leaf's end the next-block
               // link is followed, and 0 ends the walk. Any exception also ends it.
               if (node.nextLeafKey(treeKey) == true)
                  return true;
               int block = node.getNextBlock();
               if (block == 0)
                  return false;
               node.loadBlock(block);
               return hasNext();
            } catch (Exception e) {
               return false;
            }
         }
      };
      // Descends along left links to the first leaf before the iterator is used, so the first
      // hasNext reads the smallest key.
      node.loadBlock(rootBlock);
      while (node.leaf == false)
         node.loadBlock(node.getLeftBlock());
      return iterator;
   }

   public KeyElement[] getKeyElements() {
      return keyElements;
   }

   public int getCount() {
      return count;
   }

   public int nextKey() throws Exception {
      return node.searchLeaf(treeKey);
   }

   /**
    * Picks each child with probeSize, then steps through the leaf using node.bytesLeft as the
    * count still to pass.
    */
   private void searchLeaf(int rootBlock, Key key) throws Exception {
      node.loadBlock(rootBlock);

      if (node.leaf == false) {
         int keyPos = node.probeSize(key);
         searchLeaf(nextBlock(keyPos, node), key);
         return;
      }
      // Each successful advance takes one from bytesLeft and the advance that finds it 0 stops the
      // loop: with bytesLeft 2 the reader stops on the third key, or earlier if the leaf runs out.
      while (keyReader.advance()) {
         if (node.bytesLeft > 0)
            node.bytesLeft--;
         else
            break;
      }
   }

   /**
    * Returns true even when the target lies past the last key.
    */
   public boolean findPosition(int target) throws Exception {
      node.bytesLeft = target;
      searchLeaf(rootBlock, treeKey);
      cache.clock++;
      return true;
   }

   /**
    * Adds the number of keys before the chosen entry at each level to treeKey.position, so at the
    * leaf it holds the key's ordinal in the whole tree.
    */
   private int searchPosition(int rootBlock) throws Exception {
      node.loadBlock(rootBlock);
      int keyPos = node.searchKey(treeKey);

      if (node.leaf == true) {
         treeKey.position += node.countBefore(keyPos);
         return keyPos;
      }
      treeKey.position += node.countBefore(keyPos);
      int blockNo = nextBlock(keyPos, node);
      // Equal keys can continue into the sibling before the chosen child, so on an exact match
      // that sibling is searched first, to land on the earliest copy.
      if (keyPos == Key.FOUND_EXACT) {
         node.loadBlock(blockNo);
         int prevBlock = node.getPrevBlock();

         if (prevBlock > 0) {
            int position = treeKey.position;
            int keyPos2 = searchPosition(prevBlock);

            if (keyPos2 == Key.FOUND_EXACT)
               return keyPos2;
            // A miss in the sibling must not add its keys to the position.
            treeKey.position = position;
         }
      }
      return searchPosition(blockNo);
   }

   public int findKeyPosition() throws Exception {
      treeKey.position = 0;
      int pos = searchPosition(rootBlock);
      cache.clock++;
      return pos;
   }

   /**
    * Same descent as searchPosition without counting; returns the leaf's match code.
    */
   private int searchKey(int rootBlock) throws Exception {
      node.loadBlock(rootBlock);
      int keyPos = node.searchKey(treeKey);

      if (node.leaf == true)
         return keyPos;
      int blockNo = nextBlock(keyPos, node);
      if (keyPos == Key.FOUND_EXACT) {
         node.loadBlock(blockNo);
         int prevBlock = node.getPrevBlock();

         if (prevBlock > 0) {
            int keyPos2 = searchKey(prevBlock);

            if (keyPos2 == Key.FOUND_EXACT)
               return keyPos2;
         }
      }
      return searchKey(blockNo);
   }

   public int findKey() throws Exception {
      int resultPos = searchKey(rootBlock);
      cache.clock++;
      return resultPos;
   }

   /**
    * FOUND_LESS_THAN_FIRST follows the left link, FOUND_LESS_THAN the block from getChildBlock,
    * and any other code the block from getReaderBlock.
    */
   protected static int nextBlock(int keyPos, Node node) {
      if (keyPos == Key.FOUND_LESS_THAN_FIRST)
         return node.getLeftBlock();
      if (keyPos == Key.FOUND_LESS_THAN)
         return node.getChildBlock();
      return node.getReaderBlock();
   }

   /**
    * nodeNo tells removeKey where this node sits under its parent's entry, as chosen by the parent
    * before descending; a leaf root always uses MODE_LEFT.
    */
   private void deleteRecursive(int nodeNo) throws Exception {
      if (node.leaf == true) {
         if (node.getBlockNo() == rootBlock)
            nodeNo = Node.MODE_LEFT;
         node.removeKey(treeKey, midKey, nodeNo);
      } else {
         int rootNo = node.blockNo;
         int keyPos = node.searchKey(treeKey);
         int blockNo = nextBlock(keyPos, node);

         int newNode;
         if (keyPos == Key.FOUND_LESS_THAN_FIRST) {
            newNode = Node.MODE_LEFT;
         } else if (node.reader.nextHeaderOffset() <= node.usedBytes) {
            newNode = Node.MODE_RIGHT;
         } else {
            newNode = Node.MODE_CENTER;
         }
         node.loadBlock(blockNo);
         deleteRecursive(newNode);
         // Sampled after the child returns, so midKey is put back into this node only if it was
         // set then and is still set after any removal here.
         boolean hadData = midKey.hasData();

         // If treeKey still holds data after the child's removal, it is removed from this node as
         // well, with this node's own nodeNo.
         if (treeKey.hasData()) {
            node.loadBlock(rootNo);
            node.removeKey(treeKey, midKey, nodeNo);
         }
         if ((hadData == true) && (midKey.hasData() == true)) {
            node.loadBlock(rootNo);
            node.insertBetween(midKey, midKey);
         }
      }
   }

   public void deleteKey() throws Exception {
      midKey.clearKey();
      node.loadBlock(rootBlock);
      node.dirty = false;
      deleteRecursive(Key.FOUND_NOTHING);
      // The count drops only when node.dirty was set during the removal.
      if (node.dirty)
         count--;
      // A separator left in midKey means the root overflowed and is split; otherwise an interior
      // root left with no entries (usedBytes equals headerSize) takes over its left child's
      // contents and that child's block is freed, lowering the tree by one level.
      if (midKey.hasData() == true)
         splitRoot();
      else {
         node.loadBlock(rootBlock);

         if ((node.usedBytes == node.headerSize) && (node.leaf == false)) {
            node.loadBlock(node.getLeftBlock());
            node.relinkBlock(rootBlock);
            store.freeBlock(node.blockNo);
         }
      }

      cache.clock++;
   }

   /**
    * key1 is the key inserted and key2 receives any key promoted by a split below. Each interior
    * node adds 1 to the count of the child it descends into, then corrects it once the child
    * returns.
    */
   private void insertRecursive(Key key1, Key key2) throws Exception {
      node.page.markDirty();
      if (node.leaf == true)
         node.insertBetween(key1, key2);
      else {
         int rootNo = node.getBlockNo();
         int keyPos = node.searchKey(key1);
         int blockNo = nextBlock(keyPos, node);
         node.reader.adjustCount(keyPos, 1);
         node.loadBlock(blockNo);
         insertRecursive(key1, key2);
         // After a split the chosen entry loses key2.countDelta, the keys moved to the new
         // sibling, and key2 is inserted here; that may split this node too and leave key2 set for
         // the level above.
         if (key2.hasData()) {
            node.loadBlock(rootNo);
            keyPos = node.searchKey(key1);
            node.reader.adjustCount(keyPos, -key2.countDelta);
            node.insertBetween(key2, key2);
         } else if (node.dirty == false) {
            node.loadBlock(rootNo);
            keyPos = node.searchKey(key1);
            node.reader.adjustCount(keyPos, -1);
         }
      }

      cache.clock++;
   }

   /**
    * Grows the tree one level without moving the root block: the loaded root is relinked to a new
    * block, the root block becomes an interior node whose left link is that block, and midKey
    * becomes its only entry. midCount, the keys under the old root, is the leaf's key count, or
    * for an interior root its left count plus each entry's header count.
    */
   private void splitRoot() throws Exception {
      int rightBlock = store.allocateBlock();
      int midCount = 0;

      node.loadBlock(rootBlock);
      if (node.leaf == true) {
         while (keyReader.advance())
            midCount++;
      } else {
         midCount = node.getCount();
         while (keyReader.advance())
            midCount += keyReader.readHeaderCount();
      }
      node.relinkBlock(rightBlock);
      node.initBlock(rootBlock, false);
      node.insertBetween(midKey, null);
      node.setLeftBlock(rightBlock);
      node.setCount(midCount);
   }

   /**
    * Same protocol as deleteKey: count rises only if the insert dirtied a node, and a key still in
    * midKey splits the root.
    */
   public void addKey() throws Exception {
      treeKey.resetCursor();
      midKey.clearKey();
      node.loadBlock(rootBlock);
      node.dirty = false;
      insertRecursive(treeKey, midKey);
      if (node.dirty)
         count++;
      if (midKey.hasData() == true) {
         splitRoot();
      }
   }

   public Key getKey() {
      return treeKey;
   }

   /**
    * The constructor for an existing tree reads count back from this link, so changes since the
    * last save are not what it sees.
    */
   public void save() throws Exception {
      node.loadBlock(rootBlock);
      node.setPrevLink(count);
   }

   void createNode() {
      node = new Node(store, keyReader, keyPacker, nodeSize);
   }

   private void initialize(final Storage storage, KeyElement[] elements,
                           final boolean newTree) throws Exception {
      store = storage;
      cache = storage.getCache();
      name = name;
      nodeSize = store.getBlockSize();
      // Key buffers get a quarter of the block size: 4096-byte blocks give 1024-byte buffers.
      int bufferSize = nodeSize / 2;
      bufferSize = bufferSize / 2;
      keyReader = new KeyReader(bufferSize);
      keyPacker = new KeyPacker(bufferSize);
      keyElements = elements;
      createNode();
      midKey = new Key(elements, keyReader, bufferSize);
      treeKey = new Key(elements, keyReader, bufferSize);
      // A new tree starts as an empty leaf root; an existing tree reloads its count from the root.
      if (newTree)
         node.initBlock(rootBlock, true);
      else {
         node.loadBlock(rootBlock);
         count = node.getPrevLink();
      }
   }

   BTree(Storage storage, int blockNo, KeyElement[] elements, boolean newTree)
           throws Exception {
      rootBlock = blockNo;
      initialize(storage, elements, newTree);
   }

   /**
    * A new tree allocates its root under nodeName; otherwise the name is looked up to find the
    * existing root.
    */
   public BTree(Storage storage, String nodeName, KeyElement[] elements,
                boolean newTree) throws Exception {
      if (newTree)
         rootBlock = storage.allocateNamed(nodeName);
      else
         rootBlock = storage.lookupName(nodeName);
      initialize(storage, elements, newTree);
   }
}
