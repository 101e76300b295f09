package ice.util.memory;

import ice.util.Defs;

/**
 * Singleton class for managing memory. <br>
 * You can set the min memory param for the JVM
 * with the following property: ice.browser.minMemory
 * and the max memory with ice.browser.maxMemory.
 * It is a number of bytes, but can end with k for kilobytes and
 * m for megabytes.
 */
public class MemoryManager {
    protected long minMemory;
    protected long maxMemory;

    protected final Runtime runtime = Runtime.getRuntime();

    /**
     * Returns true if memory in the JVM is low
     */
    public boolean isLowMemory() {
        return !canAllocate(0);
    }

    /**
     * Decides (heuristically) if we can allocate or not.
     * @param size the size to allocate.
     * @return true if the allocation can happen and false otherwise
     */
    public boolean canAllocate(int size) {
        // Simple Test
        long currentMemory = runtime.freeMemory();
        if (currentMemory - size > minMemory) {
            return true;
        }
        long totalMemory = runtime.totalMemory();
        // More space left to extend
        if (maxMemory > totalMemory &&
            ((currentMemory + (maxMemory - totalMemory) - size) > minMemory))
            return true;
        // Hmmm let's GC
        System.gc();
        if (runtime.freeMemory() - size > minMemory)
            return true;
        // Hmmm let's finalize
        System.runFinalization();
	System.gc();
        if (runtime.freeMemory() - size > minMemory)
            return true;
        return false;
    }

    /**
     * Return the maximum amount of memory in the JVM.
     * @return maximum amount of memory in the JVM in bytes.
     */
    public long getMaxMemory() {
        return maxMemory;
    }

    /**
     * Set the maximum amount of memory in the JVM.
     * @param maxMem maximum amount of memory in the JVM in bytes.
     */
    public void setMaxMemory(long maxMem) {
        this.maxMemory = maxMem;
    }

    /**
     * Return the minimum amount of memory in the JVM.
     * @return minimum amount of memory in the JVM in bytes.
     */
    public long getMinMemory() {
        return minMemory;
    }

    /**
     * Set the minimum amount of memory in the JVM.
     * @param minMem desired minimum memory in bytes.
     */
    public void setMinMemory(long minMem) {
        this.minMemory = minMem;
    }

    /**
     * Utility method that parses the numbers that can be prepended
     * with k or m in order to represent bytes in kb or mb.
     */
    private static final long parseMemoryProperty(String memProp) {
        String mp = Defs.sysProperty(memProp);
        if (mp == null)
            return -1;
        int factor = 1;
        char c = mp.charAt(mp.length()-1);
        if (c == 'k' || c=='K') {
            factor = 1024;
            mp = mp.substring(0, mp.length()-1);
        }
        if (c == 'm' || c=='M') {
            factor = 1024*1024; 
            mp = mp.substring(0, mp.length()-1);
        }
        return (long) factor * Integer.parseInt(mp);
    }

    /**
     * Protected constructor, use static method getInstance() instead
     */
    protected MemoryManager() {
        // To change this a property needs to be set.
        minMemory = 300000L;
        maxMemory = 64000000L;
        try { // We cannot fail this...
            long minMem;
            minMem = parseMemoryProperty("ice.browser.minMemory");
            if (minMem > 0) {
                minMemory = minMem;
            }
            long maxMem = parseMemoryProperty("ice.browser.maxMemory");
            if (maxMem > minMemory) {
                maxMemory = maxMem;
            }
        }
        catch (RuntimeException e) {
        }
    }

    /**
     * Return the instance of this class.
     * @return the instance of this class.
     */
    public static MemoryManager getInstance() {
        if (instance == null) {
            instance = new MemoryManager();
        }
        return instance;
    }

    public static void setInstance(MemoryManager memMgr) {
        instance = memMgr;
    }

    private static MemoryManager instance;
}
