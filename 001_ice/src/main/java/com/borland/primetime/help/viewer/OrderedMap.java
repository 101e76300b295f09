/*
 * Keeps key/value pairs in a HashMap while a Vector holds the keys in insertion order, so entries
 * can be read by key or by position and can be reordered. Every mutator updates both structures
 * under the object's lock. The move methods touch only the Vector and ignore indexes that are out
 * of range. keys enumerates the Vector live by index.
 */
package com.borland.primetime.help.viewer;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

class OrderedMap {
    private HashMap values;

    private Vector order = new Vector();

    /**
     * Static accessor through which the inner enumeration reads the order vector.
     */
    static Vector getOrder(OrderedMap map) {
        return map.order;
    }

    /**
     * The last position is excluded because it is already at the end; in [a,b,c], moveLast(0)
     * gives [b,c,a].
     */
    public synchronized void moveLast(int index) {
        if (index >= 0 && index < this.size() - 1) {
            this.order.add(this.order.remove(index));
        }

    }

    /**
     * Swaps the entry with the one after it; [a,b,c] with index 1 gives [a,c,b].
     */
    public synchronized void moveBackward(int index) {
        if (index >= 0 && index < this.size() - 1) {
            this.order.add(index + 1, this.order.remove(index));
        }

    }

    /**
     * Index 0 is ignored because nothing is ahead of it; [a,b,c] with index 2 gives [a,c,b].
     */
    public synchronized void moveForward(int index) {
        if (index > 0 && index < this.size()) {
            this.order.add(index - 1, this.order.remove(index));
        }

    }

    public synchronized void moveFirst(int index) {
        if (index > 0 && index < this.size()) {
            this.order.insertElementAt(this.order.remove(index), 0);
        }

    }

    public int size() {
        return this.order.size();
    }

    /**
     * An index out of range throws from the Vector before the map is touched.
     */
    public synchronized Object remove(int index) {
        return this.values.remove(this.order.remove(index));
    }

    /**
     * The key keeps its position in the order, and the value is moved from the old key to the new
     * one.
     */
    public synchronized void rename(int index, Object newKey) {
        Object oldKey = this.order.set(index, newKey);
        Object value = this.values.remove(oldKey);
        this.values.put(newKey, value);
    }

    /**
     * A key that is already present keeps its position; only its value is replaced, and the old
     * value is returned.
     */
    public synchronized Object put(Object key, Object value) {
        if (!this.values.containsKey(key)) {
            this.order.add(key);
        }

        return this.values.put(key, value);
    }

    public synchronized Enumeration keys() {
        return this.new DumbIterator();
    }

    public synchronized Object get(int index) {
        return this.values.get(this.order.get(index));
    }

    public synchronized Object get(Object key) {
        return this.values.get(key);
    }

    public synchronized boolean containsKey(Object key) {
        return this.values.containsKey(key);
    }

    public synchronized void clear() {
        this.values.clear();
        this.order.clear();
    }

    OrderedMap() {
        this.values = new HashMap();
    }

    /**
     * Reads the order by position on each call rather than from a copy, so entries added, removed
     * or moved during enumeration change what comes next.
     */
    class DumbIterator implements Enumeration {
        private final OrderedMap owner;
        private int index;

        public Object nextElement() {
            return OrderedMap.getOrder(this.owner).get(this.index++);
        }

        public boolean hasMoreElements() {
            return this.index < this.owner.size();
        }

        DumbIterator() {
            this.owner = OrderedMap.this;
            this.index = 0;
        }
    }
}
