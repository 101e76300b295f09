package ice.util.alg;

import ice.debug.Debug;
import ice.util.Defs;

/**
 * Class for use as a hash table of Objects.
 * Hash Array uses open addressing with double hashing,
 * power-of-two capacities and a load factor of up to 0.75.
 * Removed entries are replaced by a marker so that probe chains stay intact.
 * <p>
 * Optional synchronization is used to prevent race conditions. To enable
 * synchronization pass a lock Object to the constructor.
 * The constructors without a lock argument use the HashArray itself
 * as the lock. A null lock disables synchronization.
 * <br>
 * Following is an usage example for using HashArray
 * in multithreaded environment.
 * <pre>
 * class ExampleMultithread implements Runnable {
 *     HashArray hash = new HashArray();
 *
 *     public ExampleMultithread() {
 *         hash.setSynchronizationLock(hash);
 *     }
 *
 *     public void run() {
 *         Object myVar;
 *         synchronized (hash) {
 *             hash.put("myVar", myVar);
 *         }
 *     }
 * }
 * </pre>
 *
 * Iterating over the entries:
 * <pre>
 * HashArray.Iterator iter = hash.newIterator();
 * for(iter.start(); !iter.done(); iter.next()) {
 *     HashArray.Entry entry = iter.entry();
 *     Object value = entry.value;
 *     Object key   = entry.key();
 * }
 * </pre>
 */
public class HashArray {
    // Marker for removed slots. Closed hash tables cannot remove entries
    // by overwriting them with null, since that would break search chains.
    // Also the initial cached entry and the default entry prototype.
    private static final Entry DELETED = new Entry();

    // Used by Iterator.
    static Entry getSentinel() { return DELETED; }

    /**
     * count minus size is the number of deleted markers in the table.
     */
    private int count;	// Used slots including deleted ones; negative when sealed
    private int size;	// Live entries

    private Entry[] table;
    private Comparator comparator;
    private Entry entryPrototype = DELETED;
    private Object lock;		// Synchronization lock.

    /**
     * Starts as DELETED so the field is never null; getEntry(Object) and setValue(Object) compare
     * its key by identity before searching.
     */
    private Entry lastEntry = DELETED;	// Caches most recently looked up Entry

    private int hashOf(Object key) {
        Comparator comp = comparator;
        return (comp == null) ? key.hashCode() : comp.hashCode(key);
    }

    private boolean keysEqual(Object k1, Object k2) {
        Comparator comp = comparator;
        // SysComparator keys are compared with == directly, which gives the same result as its
        // equals without the call.
        return (comp == null) ? k1.equals(k2) 
	    : (comp == SysComparator.instance) ? k1 == k2
	    : comparator.equals(k1, k2);
    }

    /**
     * Multiplying by this odd constant mixes all bits of the hash into the top bits, which select
     * the first slot.
     */
    private static final int GOLDEN_RATIO = 0x9e3779b9;
    private static final int MIN_CAPACITY = 8;
    // Compile-time switch for the key == null shortcuts in key matching.
    private static final boolean ENABLED = true;

    /**
     * Returns the entry whose hash and key match, or inserts a new one. A new entry goes into the
     * first deleted slot met on the probe path, else into the null slot that ended it. The caller
     * holds the lock if there is one.
     */
    private Entry findOrCreateEntry(int hash, Object key) {
        Entry[] table = this.table;
        int capacity = table != null ? table.length : 0;

        int freeEntry, ncap, logn, mask, n, k;
        int stepHash, stepShift;

        // Slot for a new entry, -1 while none has been found.
        freeEntry = -1;
        // Set when the new entry reuses a deleted slot.
        stepShift = 0;

        if (capacity != 0) {
            // Scramble the hash and take its top log2(capacity) bits.
            logn = log2Exact(capacity);
            n = hash * GOLDEN_RATIO;
            // Example: capacity 16 gives logn 4, so k is the top 4 bits of n, in 0..15.
            k = n >>> (32 - logn);

            Entry e = table[k];
            if (e != null) {
                // Collision: see if e is a deleted entry marker, 
                // or an entry for the same key or index.
                if (e == DELETED) {
                    freeEntry = k;
                    // Reusing a deleted slot leaves count unchanged, since that slot is already
                    // counted as used; this also skips the growth check below.
                    stepShift = 1;					 
                }
                else if (e.hash == hash && (!ENABLED || key == null 
				    || key == e.key
				    || keysEqual(key, e.key))) {
                    return e;
                }

                mask = capacity - 1;
                stepHash = probeStep(n, mask, logn);

                // The growth check keeps at least a quarter of the slots null and the step is odd,
                // so this loop always reaches a null slot.
                while (true) {
                    k = (k + stepHash) & mask;
                    e = table[k];
                    if (e == null) {
                        // Search ended without finding a 
                        // valid entry matching key, so we can use 
                        // the first free slot from sweep to end.
                        if (freeEntry < 0) {
                            // A deleted slot seen earlier is preferred, so the chain does not grow
                            // longer.
                            freeEntry = k;
                        }
                        break;
                    }
                    if (e == DELETED) {
                        if (freeEntry < 0) {
                            freeEntry = k;
                            stepShift = 1;
                        }
                    }
                    else if (e.hash == hash 
                        && (!ENABLED || key == null || key == e.key
			        || keysEqual(key, e.key))) {
                        // Found an entry, return it.
                        return e;
                    }
                }
            }
            else {
                freeEntry = k;
            }
        }
        // HashArray is currently empty, or no exact match was found.
        if (stepShift == 0) {
            // At 75% max_load (capacity * 0.75) or more 
            // of the entries in use?
            if (((count + 1) * 4) > (capacity * 3)) {
                // If fewer than half of the used slots hold live entries,
                // rehash without expanding capacity, eliminating the 
                // deleted markers. Otherwise double the capacity.
                if (size * 2 < count) {
                    // Example: capacity 16 holds 12 used slots but only 5 live entries; 5 * 2 <
                    // 12, so the table is rebuilt at 16 slots without the markers.
                    ncap = capacity;
                }
                else {
                    // An empty array gets its first table of 8 slots here.
                    ncap = (capacity == 0) ? MIN_CAPACITY : capacity * 2;
                }
                logn = log2Exact(ncap);
                table = rehash(ncap, logn, table, size);

                this.table = table;
                // The rebuilt table holds no deleted markers, so every used slot is a live entry.
                count = size;

                // freeEntry pointed into the old table, so the slot is found again in the new one;
                // the key is known to be absent, so no key compare is needed.
                freeEntry = findFreeSlot(table, logn, hash, key);
            }
            // Adjust count.
            count++;
        }

        // Allocate a new Entry.
        Entry entry = entryPrototype.newEntry();
        // The prototype decides the Entry subclass; a null key marks an entry addressed by integer
        // index, with the index as its hash.
        entry.initKey(key, hash);
        table[freeEntry] = entry;
        size++;
        return entry;
    }

    // Finds or creates the entry while holding the synchronization lock.
    private Entry findOrCreateEntrySync(int hash, Object key) {
        // Modifications on a sealed array are reported through Debug.bug before the table is
        // touched.
        if (isSealed()) {
            Debug.bug();
        }
        // Read once, so the null test and the synchronized block use the same object.
        Object lock = this.lock;
        if (lock != null) {
            synchronized (lock) {
                return findOrCreateEntry(hash, key);
            }
        }
        else {
            return findOrCreateEntry(hash, key);
        }
    }

    /*
     * newTableSize is the real size (not log) of the new table.
     */
    private static Entry[] rehash(int newTableSize, 
        int newTableSizeLog, Entry[] table, int entryCount) {
        // The new table starts without deleted markers, as findFreeSlot requires.
        Entry entryTable[] = new Entry[newTableSize];

        if (table != null) {
            int i = 0; 
            int n = entryCount;
            // Stops after entryCount live entries are moved, so entryCount must equal the number
            // of live entries in the old table.
            while (n != 0) {
                Entry e = table[i];
                if (e != null && e != DELETED) {
                    // Insert e in entryTable.
                    int j = findFreeSlot(entryTable, newTableSizeLog, e.hash, e.key);
                    entryTable[j] = e;
                    n--;
                }
                i++;
            }
        }
        return entryTable;
    }

    /*
     * Subroutine of findOrCreateEntry and rehash: finds the first empty
     * slot on the probe sequence. The table must not hold deleted markers.
     */
    private static int findFreeSlot(Entry[] table, int logEntryTableSize, 
        int hash, Object key) {	
        int entryTableSize = table.length;
        // The table length must be exactly 2 to the power logEntryTableSize.
        if (entryTableSize != (1 << logEntryTableSize)) Debug.bug();
	
        // Keys are not compared; both callers use this only when the key is known to be absent
        // from the table.
        int n =  hash * GOLDEN_RATIO;
        int k = n >>> (32 - logEntryTableSize);
        Entry e = table[k];
        if (e != null) {
            int stepHash = probeStep(n, entryTableSize - 1, logEntryTableSize);
            do {
                // Deleted entries must not be present.
                if (e == DELETED) Debug.bug();
	        k = (k + stepHash) & (entryTableSize - 1);
                e = table[k];	
            } while (e != null);
        }
        return k;
    }

    private Entry findEntry(int hash, Object key, boolean remove) {
        Entry[] table = this.table;
        if (table != null) {
            int n =  hash * GOLDEN_RATIO;
            int entryTableSizeLog = log2Exact(table.length);
            int k = n >>> (32 - entryTableSizeLog);
            Entry e = table[k];

            // An empty first slot means the key is not present.
            // Otherwise look for an exact match at the first slot or by probing.
            if (e != null) {
                // Integer-index lookups pass a null key and match on the hash alone.
                boolean found = e != DELETED 
                    && (!ENABLED || (e.hash == hash && (key == null 
                        || key == e.key || keysEqual(key, e.key))));

                if (!found) {
                    int entryTableSize = table.length;
                    int stepHash = probeStep(n, entryTableSize - 1, entryTableSizeLog);
	    
                    // Deleted markers continue the probe; only a null slot ends it, and one always
                    // exists.
                    do {
                        k = (k + stepHash) & (entryTableSize - 1); 
                        e = table[k];
	                
                        if (e == null) {
                            return null;
                        }
                        found = e != DELETED 
                            && (!ENABLED || (e.hash == hash && (key == null 
                                || key == e.key || keysEqual(key, e.key))));
                    } while (!found);	    
                }
	    
                if (found) {
                    // Found a matching entry.
                    if (remove) {
                        // A marker, not null, keeps entries further along this probe chain
                        // reachable; count stays unchanged, so the marker still counts toward the
                        // load.
                        table[k] = DELETED;
                        size--;

                        // Keeps the removed entry from being reused
                        // through the lastEntry cache.
                        e.removed = true;
                    }
                    return e;
                }
            }
        }
        return null;
    }

    /*
     * Compute the hash increment to use after hash collision
     * from the scrambled hash n.
     */
    private static int probeStep(int n, int mask, int logEntryTableSize) {
        // Compute the hash increment for double hashing.
        int logStepHash = 32 - (logEntryTableSize * 2);
        // An odd step is coprime with a power-of-two capacity, so probing visits every slot before
        // it repeats.
        int stepHash;
     
        // For up to 2^16 slots the step comes from the logn bits just below those used for the
        // slot. Example: 16 slots, logn 4, logStepHash 24, step from bits 24..27, slot from bits
        // 28..31.
        if (logStepHash >= 0) {
            stepHash = (n >>> logStepHash) & mask;
        }
        else {
            // Larger tables take the low bits instead; e.g. logn 17 gives logStepHash -2, so the
            // shifted mask keeps 15 bits.
            stepHash = n & (mask >>> - logStepHash);
        }
        
        // The increment stepHash must be odd, 
        // and mask ensures that the result is nonnegative.
        stepHash = (stepHash & mask) | 1;
        return stepHash;
    }

    // Returns floor of log2 of n.
    private static int floorLog2(int n) { 
        // n must be positive. Example: n = 10 skips the 16, 8 and 4 steps, 10 >> 2 gives 2 with
        // log 2, and bit 1 set adds 1, giving 3.
        int log = 0;
        int x;
        
        if ((x = n >> 16) != 0) {
            log += 16; 
            n = x;
        }
        if ((x = n >> 8) != 0) {
            log += 8; 
            n = x;
        }
        if ((x = n >> 4) != 0) {
            log += 4; 
            n = x;
        }
        if ((x = n >> 2) != 0) {
            log += 2; 
            n = x;
        }
        if ((n & 0x02) != 0) {
            log++;
        }
        return log;
    }

    private static int log2Exact(int n) {
        // Only exact powers of two are accepted; any other value is reported through Debug.bug.
        switch(n) {
        case 0x01 : return 0;
        case 0x02 : return 1;
        case 0x04 : return 2;
        case 0x08 : return 3;
        case 0x10 : return 4;
        case 0x20 : return 5;
        case 0x40 : return 6;
        case 0x80 : return 7;
        case 0x100 : return 8;
        case 0x200 : return 9;
        case 0x400 : return 10;
        case 0x0800 : return 11;
        case 0x1000 : return 12;
        case 0x2000 : return 13;
        case 0x4000 : return 14;
        case 0x8000 : return 15;
        case 0x00010000 : return 16;
        case 0x00020000 : return 17;
        case 0x00040000 : return 18;
        case 0x00080000 : return 19;
        case 0x00100000 : return 20;
        case 0x00200000 : return 21;
        case 0x00400000 : return 22;
        case 0x00800000 : return 23;
        case 0x01000000 : return 24;
        case 0x02000000 : return 25;
        case 0x04000000 : return 26;
        case 0x08000000 : return 27;
        case 0x10000000 : return 28;
        case 0x20000000 : return 29;
        case 0x40000000 : return 30;
        case 0x80000000 : return 31;
        default:
            Debug.bug();
        }
        return 0;
    }

    
    private Object removeEntry(int hash, Object key) {
        Object value = null;
        Entry entry = findEntry(hash, key, true);
        if (entry != null) {
            value = entry.value;
            // The value is cleared so a caller still holding the removed Entry reads null.
            entry.value = null;
        }
        return value;
    }    

    private Object removeByHash(int hash, Object key) {
        if (isSealed()) {
            Debug.bug();
        }
        Object lock = this.lock;
        if (lock != null) {
            synchronized (lock) {
                return removeEntry(hash, key);
            }
        }
        return removeEntry(hash, key);
    }
    
    private void copyEntries(boolean copyKeys, Object[] array, int ofs) {
        int n = size;
        Entry[] table = this.table;
        int i = 0;
        // Stops after size live entries; with size 0 the table is not read, even when null. In key
        // mode index entries are skipped, so fewer than size elements may be written.
        while (n != 0) {
            Entry e = table[i];
            if (e != null && e != DELETED) {
                if (copyKeys) {
                    // Skip entries without an Object key
                    if (e.key != null) {	
                        array[ofs] = e.key;	
                        ofs++;
                    }
                }
                else {
                    array[ofs] = e.value;	
                    ofs++;
                }
                n--;
            }
            i++;
        }
    }

    /** 
     * Copies all values from the hash table to the given array
     * starting at the given offset.<br>
     *
     * <pre>
     * Object[] list = new Object[hash.size()];
     * hash.getValues(list, 0);
     * </pre>
     *
     * Returns immediately if the hash array is empty.
     */
    public void getValues(Object[] output, int ofs) {
        Object lock = this.lock;
        if (lock != null) {
            synchronized (lock) {
                copyEntries(false, output, ofs);
            }
        }
        else {
            copyEntries(false, output, ofs);
        }
    }
    
    /**
     * Returns all values of the HashArray in a new array.
     */
    public Object[] getValues() {
        Object array[];
        Object lock = this.lock;
        if (lock != null) {
            synchronized (lock) {
                if (size == 0) {
                    // The shared empty array is returned when there are no entries, not a new one.
                    array = Defs.EMPTY_OBJECT_ARRAY;
                }
                else {
                    array = new Object[size];
                    copyEntries(false, array, 0);
                }
            }
        }
        else if (size == 0) {
            array = Defs.EMPTY_OBJECT_ARRAY;
        }
        else {
            array = new Object[size];
            copyEntries(false, array, 0);
        }
        return array;
    }

    /** 
     * Copies all non-null Entry.key() values from the hash table to the
     * given array starting at the given offset.
     *
     * Entry key's are Objects.
     *
     * <pre>
     * Object[] list = new Object[hash.size()];
     * hash.getObjectKeys(list, 0);
     * </pre>
     * 
     * The method returns immediately if the hash array is empty.
     */
    public void getObjectKeys(Object[] output, int ofs) {
        Object lock = this.lock;
        if (lock != null) {
            synchronized (lock) {
                copyEntries(true, output, ofs);
            }
        }
        else {
            copyEntries(true, output, ofs);
        }
    }

    private Entry[] snapshotEntries() {
        Entry[] entries = new Entry[size];
        int n = entries.length;
        Entry[] table = this.table;
        int i = 0;
        while (n != 0) {
            Entry e = table[i];
            if (e != null && e != DELETED) {
                // Entries fill from the end, so the result lists them in reverse table order.
                n--;
                entries[n] = e;	
            }
            i++;
        }
        return entries;
    }
    
    /**
     * Simple approach to get hash entries.
     * Thread-safe.
     *
     * @return iteration entries in a new array.
     */
    public Entry[] getEntries() {
        Object lock = this.lock;
        if (lock != null) {
            synchronized (lock) {
                return snapshotEntries();
            }
        }
        else {
            return snapshotEntries();
        }
    }

    /**
     * The iterator reads the live table without taking the lock.
     */
    public Iterator newIterator() {
        return new Iterator(this);
    }
    
    /**
     * Resets hash array values. Releases all memory that has been
     * allocated for the array.
     */
    private void reset() {
        // Dropping the table removes the deleted markers too; the next insert allocates 8 slots.
        table = null;
        size = count = 0;
        lastEntry = DELETED;
    }
    
    /**
     * Sets count and size to zero.
     * Setting table to null enables possible garbage-collection for
     * the hash table.
     */
    public void clear() {
        if (isSealed()) {
            Debug.bug();
        }
        Object lock = this.lock;
        if (lock != null) {
            synchronized (lock) {
                reset();
            }
        }
        else {
            reset();
        }
    }

    /**
     * Removes hash value for given hash code
     */
    public Object remove(int i) {
        return removeByHash(i, null);
    }

    /**
     * Removes hash value for given Object key.
     */
    public Object remove(Object key) {
        return removeByHash(hashOf(key), key);
    }

    /**
     * Sets value through entry (if possible) or otherwise 
     * creates the entry for the index i.
     */
    public final void setValue(int i, Object value) {
        if (isSealed()) {
            Debug.bug();
        }
        // The lookup runs without the lock; ensureEntry searches again under the lock, so an entry
        // created in between is found rather than duplicated.
        Entry entry = getEntry(i);
        if (entry == null) {
            entry = ensureEntry(i);
        }
        entry.value = value;
    }

    /**
     * Sets value through entry (if possible) or otherwise 
     * creates the entry for the key.
     */
    public final void setValue(Object key, Object value) {
        if (isSealed()) {
            Debug.bug();
        }
        Entry entry;
        Entry lastUsedEntry = lastEntry;
        // An identity hit on the last used entry skips hashing; the removed flag stops a deleted
        // entry from being written.
        if (lastUsedEntry.key == key && !lastUsedEntry.removed) {
            entry = lastUsedEntry;
        }
        else {
            int hash = hashOf(key);
            entry = findEntry(hash, key, false);
            if (entry == null) {
                // The method locks lock
                entry = findOrCreateEntrySync(hash, key);
            }
            // The stored key becomes this caller's instance, so the identity test above hits for
            // it next time.
            entry.key = key;
            lastEntry = entry;
        }
        entry.value = value;
    }

    /**
     * Inserts an Object value to the given i. 
     * If the entry exists the method 
     * just inserts the value in to the entry.
     *
     * @return The previous value in the hash table associated 
     *         with the given index (can be null).
     */
    public final Object put(int i, Object value) {
        Entry entry = ensureEntry(i);
        Object oldValue = entry.value;
        entry.value = value;
        return oldValue;	
    }
    
    /**
     * Inserts an Object value to the given key. 
     * If the entry exists the method 
     * just inserts the value in to the entry.
     *
     * @return The previous value in the hash table associated 
     *         with the given key (can be null).
     */
    public final Object put(Object key, Object value) {
        Entry entry = ensureEntry(key);
        Object oldValue = entry.value;
        entry.value = value;
        return oldValue;
    }

    /**
     * Ensures that entry for given index i exists in the 
     * HashArray.
     * 
     * @return The entry for given index
     */
    public Entry ensureEntry(int i) {
        // The method takes care of locking the lock
        return findOrCreateEntrySync(i, null);
    }

    /**
     * Ensures that entry for given key exists in the 
     * HashArray.
     *
     * @return The entry for given key
     */
    public Entry ensureEntry(Object key) {
        Entry entry = findOrCreateEntrySync(hashOf(key), key);
        // lastEntry is updated outside the lock.
        lastEntry = entry;
        return entry;
    }

    /**
     * Method for getting value given an i.
     *
     * @return The Object for given i, or null if there is no entry.
     */
    public final Object get(int i) {
        Entry entry = getEntry(i);
        return entry != null ? entry.value : null;
    }
    
    /**
     * Method for getting value given an Object key. 
     * Returns null if there is no entry for the key.
     */
    public final Object get(Object key) {
        Entry entry = getEntry(key);
        return entry != null ? entry.value : null;
    }
    
    /**
     * Method for checking for i in HashArray.
     *
     * @return true for given i.
     */
    public final boolean has(int i) {
        return getEntry(i) != null;
    }
    
    /**
     * Method for checking for given Object key in HashArray.
     *
     * Returns true (and sets internal lastEntry) for given Object key.
     * Optimized for case where same key is redundantly requested
     * back to back.
     */	
    public final boolean has(Object key) {
        return getEntry(key) != null;
    }
    
    /**
     * Method for finding entry for given index. If there is no entry for	     
     * given index null is returned otherwise the entry is returned.
     *
     * The hash array lock is <b>not</b> locked.
     *
     * @return Entry for given index.
     */
    public Entry getEntry(int i) {
        // Index lookups bypass lastEntry, which serves only Object keys.
        return findEntry(i, null, false);
    }

    /**
     * Method for finding entry for given key. If there is no entry for
     * given key null is returned otherwise the entry is returned.
     *
     * The hash array lock is <b>not</b> locked.
     *
     * @return Entry for given key.
     */	
    public Entry getEntry(Object key) {
        Entry entry;
        Entry lastUsedEntry = lastEntry;
        if (lastUsedEntry.key == key && !lastUsedEntry.removed) {
            entry = lastUsedEntry;
        }
        else {
            entry = findEntry(hashOf(key), key, false);
            if (entry != null) {
                entry.key = key;
                lastEntry = entry;
            }
        }
        return entry;
    }

    /**
     * Seals the Hash Array. Sealing prevents 
     * the Hash Array from being modified; modifying
     * methods report a bug on a sealed Hash Array.
     */
    public void sealObject() {
        Object lock = this.lock;
        if (lock != null) {
            synchronized (lock) {    
                // -1 is below any real count, so isSealed turns true and adding, removing and
                // clearing report a bug from then on.
                count = -1;
            }
        }
        else {
            count = -1;
        }
    }

    /**
     * @return Returns true if the hash array is sealed.
     */
    public final boolean isSealed() {
        return count < 0;
    }
    
    /**
     * @return The number of entries in the table.
     * @see #isEmpty()
     */
    public int size() {
        return size;
    }
    
    /** 
     * @return True if the table does not have any entries.
     */
    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * Sets the lock used for synchronization when values are 
     * added, removed or updated. A null lock disables synchronization.<br>
     *
     * May only be called while the hash array is empty.
     *
     * @return The given lock.
     */
    public Object setSynchronizationLock(Object lock) {
        if (size != 0) Debug.bug();
        this.lock = lock;
        return lock;
    }

    /**
     * Returns synchronization lock.
     * 
     * @return The lock, or null if synchronization is disabled.
     */
    public final Object synchronizationLock() {
        return lock;
    }
    
    /**
     * Sets comparator that is used for checking keys and hashCode
     * calculations in HashArray methods.
     */
    public void setComparator(Comparator comp) {
        // Hashes of existing entries came from the old hashing, so the comparator may change only
        // while the array is empty.
        if (size != 0) Debug.bug();
        this.comparator = comp;
    }
    
    /**
     * Sets the prototype whose newEntry() creates the entries
     * of the hash array.
     */
    public void setEntryPrototype(Entry prototype) {
        if (size != 0) Debug.bug();
        this.entryPrototype = prototype;
    }

    /**
     * Allocates table with given capacity or does nothing.
     */
    private void allocateTable(int initialCapacity) {
        if (initialCapacity != 0) {
            // Example: initialCapacity 10 or 8 both give floorLog2 3 and a 16-slot table; the
            // table is always larger than the requested capacity.
            int entryTableSize = 1 + floorLog2(initialCapacity);
            // 2^n <= initialCapacity < 2^(n + 1) 
            // 2^(n + 1) is now bigger than the initial
            // capacity
            table = new Entry[1 << entryTableSize];
        }
    }
    
    final Entry[] getTable() {
        return table;
    }

    /**
     * Constructs hash array which uses given lock for
     * synchronization purposes. A null lock disables synchronization.
     */
    public HashArray(Object lock, int initialCapacity) {
        this.lock = lock;
        allocateTable(initialCapacity);
    }

    public HashArray(int initialCapacity) {
        // These constructors lock on the HashArray itself.
        lock = this;
        allocateTable(initialCapacity);
    }
    
    public HashArray(Object lock) {
        this(lock, 0);
    }

    public HashArray() {
        this(0);
    }

    public Object clone() {
        Object lock = this.lock;
        if (lock != null) {
            synchronized (lock) {
                HashArray hash = new HashArray();
                hash.comparator  = this.comparator;
                // The copy locks on itself and uses the default entry prototype; only the
                // comparator and the slots carry over.
                hash.table = table == null ? null : new Entry[table.length];
	        hash.size = this.size;
	        // Copying count also carries over the sealed state.
	        hash.count = this.count;
	        // Slots keep their positions, markers included, so the copy's probe chains and count
	        // match the source; values are shared, entries are new.
	        for (int i = 0; table != null && i < table.length; i++) {
	            if (table[i] == DELETED) {
	                hash.table[i] = DELETED;
	            }
	            else {
	                Entry old = table[i];
	                if (old != null) {
	                    Entry nEntry = new Entry();
                            nEntry.initKey(old.key(), old.keyHash());
	                    nEntry.value = old.value;
	                    hash.table[i] = nEntry;
	                } 
	            }
	        }   
                return hash;
            }
        }
        // If synchronization lock is null.
        HashArray hash = new HashArray();
        hash.comparator  = this.comparator;
        // Same copy as above, for an array without a lock.
        hash.table = table == null ? null : new Entry[table.length];
	hash.size = this.size;
	hash.count = this.count;
	for (int i = 0; table != null && i < table.length; i++) {
	    if (table[i] == DELETED) {
	        hash.table[i] = DELETED;
	    }
	    else {
	        Entry old = table[i];
	        if (old != null) {
	            Entry nEntry = new Entry();
                    nEntry.initKey(old.key(), old.keyHash());
	            nEntry.value = old.value;
	            hash.table[i] = nEntry;
	        }
	    }
	}   
        return hash;
    }

    /**
     * Walks the table from the top slot down, skipping null slots and deleted markers.
     */
    public static class Iterator {
	// Is null if the Iterator does 
        // not have active position.
        private Entry[] entries;
        private int index;
        HashArray owner;
	
        public Object value() {
            return entries[index].value;
        }
        
        public Entry entry() {
            return entries[index];
        }
	
        public void next() {
            // Calling next() once done() is true is reported as a bug.
            if (index < 0) Debug.bug();

            for (index--; index >= 0; index--) {
                Entry e = entries[index];
                if (e != null && e != getSentinel()) {
                    break;
                }
            }
        }
	
        public boolean done() {
            return index < 0;
        }
	
        public void start() {
            // The iterator keeps the array it got here; a rehash installs a new array that it does
            // not see.
            entries = owner.getTable();
            // Starting one past the last slot lets next() land on the highest live slot; a null
            // table gives index 0, which next() turns into -1, so done() is true.
            index = entries == null ? 0 : entries.length;
            next();
        }
        
        void collectInto(Object array[]) {
        }
    
        Iterator(HashArray owner) {
            this.owner = owner;
            // -1 makes done() true until start() is called.
            index = -1;
        }
    }
    
    /**
     * Entry of a HashArray.
     */
    public static class Entry {
	public volatile Object value;
        // Object key, or null for entries accessed by integer index.
        Object key;

        // Cache the integer key hash value or key Object hash
        int hash;
	    
	/**
         * Set when the entry has been removed from the hash array,
         * so that a cached reference to it is not reused.
         */
    	boolean removed;

	protected Entry newEntry() {
    	    return new Entry();
    	}
	
        /**
         * For index entries the hash is the integer index itself.
         */
        public final int index() {
            return hash;
        }
        
        public final int keyHash() {
            return hash;
        }
        
        public final Object key() {
            return key;
        }
        
        public final boolean isKey() {
            return key != null;
        }
        
        public final boolean isIndex() {
            return key == null;
        }
            
        final void initKey(Object key, int hash) {
            this.hash = hash;
            this.key = key;
        }
    }
}
