/*
 * Matches keys by reference identity, so equal but distinct objects stay separate keys; HashArray
 * recognizes the shared instance and compares keys with == directly.
 */
package ice.util.alg;

/**
 * Comparator that compares keys by identity.
 */
public class SysComparator implements Comparator {
    public final static SysComparator instance =
        new SysComparator();

    public int hashCode(Object key) {
        return System.identityHashCode(key);
    }

    public boolean equals(Object key1, Object key2) {
        return key1 == key2;
    }
}
