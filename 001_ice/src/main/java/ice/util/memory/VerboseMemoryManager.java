package ice.util.memory;

import ice.debug.Debug;

/**
 * This is mostly useful for debugging.
 * It allows you to print some info about the current amount of free
 * memory.
 * @see MemoryManager
 */
public class VerboseMemoryManager extends MemoryManager {

    public boolean canAllocate(int size) {
        boolean ret = super.canAllocate(size);
        // One report every 10 calls
        callCount++;
        if (callCount == reportInterval) {
            callCount = 0;
            if (Debug.trace)
                Debug.trace("Heap Mem free "+ Runtime.getRuntime().freeMemory());
        }
        return ret;
    }
    private static int reportInterval = 10;
    private static int callCount = 0;
}
