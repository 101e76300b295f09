/*
 * Extends BTree so that node and stats are one NodeStats object, created by createNode through
 * initStats. This adds a walk over every node from the root and a lookup that scans each visited
 * node's children on the way down to a leaf.
 */
package com.borland.primetime.help.dataset.db;

class StatsTree extends BTree {

  NodeStats stats;
  /**
   * The block is loaded again after scanChildren so the key search runs on blockNo whatever the
   * scan left in the shared node. A leaf returns the search position; otherwise the recursion
   * follows the child chosen by nextBlock for that position.
   */
  private int descendPath(int blockNo)throws Exception {
    int pos;
    node.loadBlock(blockNo);
    stats.scanChildren(midKey);
    node.loadBlock(blockNo);
    pos = node.searchKey(treeKey);
    if (node.leaf){
      return pos;
    }
    return descendPath(nextBlock(pos, node));
  }
  public int findKeyShowPath()throws Exception {
    return descendPath(rootBlock);
  }
  public void statTree()throws Exception {
    stats.loadBlock(rootBlock);
    stats.walkAll(treeKey);
  }
  void createNode(){
    initStats();
  }
  void initStats(){
    node = stats = new NodeStats(store, keyReader, keyPacker, nodeSize);
  }
  public StatsTree(Storage store, String name, KeyElement [] elements,
                   boolean create)
      throws Exception{
    super(store, name, elements, create);
  }
}
