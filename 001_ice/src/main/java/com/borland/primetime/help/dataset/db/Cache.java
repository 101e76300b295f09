/*
 * Holds blocks of one or more entry stores in a growable ring of slots, indexed by a 127-bucket
 * hash chained on block number and owner. get finds a block or fetches it from its store and adds
 * it, stamping it with the current clock; add moves a hand to a free slot or an evictable one,
 * growing the ring when a full sweep finds neither. An entry is evictable unless it is RESERVED or
 * was stamped since the clock last advanced, so callers advance clock after each operation to
 * release the blocks it touched.
 */
package com.borland.primetime.help.dataset.db;

public class Cache {
   private CacheEntry[] slots;
   private int size;
   private static int growthStep = 32;
   private static int defaultCapacity = 32;
   private int hand;
   private static Cache defaultInstance;
   private static int hashSize = 127;
   private CacheEntry[] hashBuckets = new CacheEntry[hashSize];

   /**
    * Only compared for equality with an entry's state.
    */
   byte clock;

   /**
    * Drops the owner's entries from slots and chains without saving them; call save first to keep
    * changes.
    */
   public void flush(EntryStore owner) throws Exception {
      for (int pos = 0; pos < size; pos++)
         if ((slots[pos] != null) && (slots[pos].owner == owner)) {
            unlinkEntry(slots[pos]);
            slots[pos] = null;
         }
   }

   public void save(EntryStore owner) throws Exception {
      for (int pos = 0; pos < size; pos++) {
         if ((slots[pos] != null) && (slots[pos].owner == owner)) {
            owner.saveEntry(slots[pos]);
         }
      }
   }

   public void add(CacheEntry entry) throws Exception {
      int start = hand;

      while (true) {
         // The hand coming back to its start means a full sweep found nothing to evict, so the
         // ring grows by growthStep and its new empty slots end the search; when the search began
         // at slot 0, reaching the end is that full sweep.
         hand++;
         if (hand == start)
            grow();
         if (hand >= size) {
            hand = 0;
            if (start == 0)
               grow();
         }
         CacheEntry slot = slots[hand];

         if (slot == null)
            break;
         // A slot stamped in the current clock tick, or RESERVED, is skipped.
         if (((slot.flags & CacheEntry.RESERVED) == 0) &&
                 (slot.state != clock)) {
            unlinkEntry(slot);
            break;
         }
      }
      // The stamp is set by get after this returns.
      entry.markDirty();
      slots[hand] = entry;
      linkEntry(entry);
   }

   private void unlinkEntry(CacheEntry entry) {
      // The bucket is blockNumber % 127, so blocks 3 and 130 share a chain; the entry must be in
      // its chain.
      int slot = entry.blockNumber % hashSize;
      CacheEntry chain = hashBuckets[slot];

      if (chain == entry) {
         hashBuckets[slot] = chain.next;
         return;
      }
      CacheEntry prev;
      do {
         prev = chain;
         chain = chain.next;
      } while (chain != entry);
      prev.next = chain.next;
   }

   /**
    * New entries go to the head of the chain.
    */
   private void linkEntry(CacheEntry entry) {
      int slot = entry.blockNumber % hashSize;
      if (hashBuckets[slot] == null) {
         hashBuckets[slot] = entry;
      } else {
         CacheEntry temp = hashBuckets[slot];
         hashBuckets[slot] = entry;
         entry.next = temp;
      }
   }

   public CacheEntry getAndDirty(int blockNo, EntryStore store) throws Exception {
      CacheEntry entry = get(blockNo, store);
      entry.markDirty();
      return entry;
   }

   /**
    * Lookup only: unlike get, a miss does not fetch and a hit is not stamped.
    */
   CacheEntry find(int blockNo, EntryStore store) throws Exception {
      int slot = blockNo % hashSize;
      CacheEntry entry = hashBuckets[slot];
      if (entry != null)
         do {
            // Owner is compared too, since stores sharing one cache can use the same block
            // numbers.
            if ((entry.blockNumber == blockNo) && (entry.owner == store)) {
               break;
            }
            entry = entry.next;
         } while (entry != null);
      return entry;
   }

   public CacheEntry get(int blockNo, EntryStore store) throws Exception {
      int slot = blockNo % hashSize;
      CacheEntry entry = hashBuckets[slot];
      if (entry != null)
         do {
            if ((entry.blockNumber == blockNo) && (entry.owner == store)) {
               break;
            }
            entry = entry.next;
         } while (entry != null);
      if (entry == null) {
         // On a miss the store supplies the entry; a null from fetchEntry is returned as is.
         entry = store.fetchEntry(blockNo);
         if (entry != null)
            add(entry);
      }
      if (entry != null)
         entry.state = clock;
      return entry;
   }

   private void grow() {
      CacheEntry[] old = slots;
      slots = new CacheEntry[size + growthStep];
      for (int pos = 0; pos < size; pos++) {
         slots[pos] = old[pos];
      }
      size += growthStep;
   }

   public Cache() {
      size = 0;
      hand = 0;
      grow();
   }

   /**
    * Creates the shared cache on first use.
    */
   public static Cache getDefaultCache() {
      if (defaultInstance == null)
         defaultInstance = new Cache();
      return defaultInstance;
   }
}
