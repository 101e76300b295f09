/*
 * Base for script-visible objects: it keeps named and indexed slots in a lazily created HashArray
 * and answers the built-in methods toString and toSource. Property reads, writes and calls first
 * go through nameToId. A built-in name returns a method wrapper, ignores assignment or dispatches
 * to invokeBuiltin. Any other name reports NOT_FOUND or SETD_NOT_FOUND, so a caller can fall back
 * to the slots. The slot table is created on the first write by ensureSlots under the lock from
 * getLockObject, and readers copy the field to a local so a concurrent unlinkAllSlots cannot null
 * it in mid-call.
 */
package ice.storm;

import ice.debug.Debug;
import ice.util.Defs;
import ice.util.alg.HashArray;

public class DynamicObject {
    private static final int TO_STRING_ID = -2;
    private static final int TO_SOURCE_ID = -1;

    /**
     * Both built-in names are eight characters long and differ at index 3 ('o' in toSource, 't' in
     * toString), so one character picks the candidate and equals confirms it.
     */
    private static int nameToId(String name) {
        int id;

        id = 0;
        String X = null;
        int s_length = name.length();
        if (s_length == 8) {
            int c = name.charAt(3);
            if (c == 'o') {
                X = "toSource";
                id = TO_SOURCE_ID;
            } else if (c == 't') {
                X = "toString";
                id = TO_STRING_ID;
            }
        }
        if (X != null && (X == name || X.equals(name))) {
            return id;
        }
        return 0;
    }

    /**
     * Counts, under the slot lock, the entries keyed by an index or a String, then allocates index
     * + count and fills from position index, leaving the first index positions to the caller. With
     * index 3 and slots keyed 0, "a" and some non-String object, the result has length 5 with the
     * wrapped 0 and "a" in positions 3 and 4, in iteration order.
     */
    public Object[] getEnumeratableIds(DynEnv denv, int index) {
        int count = 0;
        HashArray slots = this.slots;
        Object[] result = null;
        if (slots != null) {
            synchronized (slots.synchronizationLock()) {
                HashArray.Iterator it = slots.newIterator();
                for (it.start(); !it.done(); it.next()) {
                    HashArray.Entry entry = it.entry();
                    if (entry.isIndex() || entry.key() instanceof String) {
                        ++count;
                    }
                }
                if (count != 0) {
                    result = new Object[index + count];
                    int i = index;
                    for (it.start(); !it.done(); it.next()) {
                        Object value = null;
                        HashArray.Entry entry = it.entry();
                        if (entry.isIndex()) {
                            value = denv.wrapInt(entry.index());
                        } else {
                            Object key = entry.key();
                            if (key instanceof String) {
                                value = key;
                            }
                        }
                        if (value != null) {
                            result[i++] = value;
                        }
                    }
                }
            }
        }
        // With no slots or no countable keys, the shared empty array is returned only when no
        // leading positions were requested, so a caller that asked for room always gets a writable
        // array of that size.
        if (result == null) {
            if (index == 0) {
                result = Defs.EMPTY_OBJECT_ARRAY;
            } else {
                result = new Object[index];
            }
        }
        return result;
    }

    /**
     * Dropping the table discards all slots and wrappers at once; later reads report NOT_FOUND and
     * the next write creates a new table.
     */
    public void unlinkAllSlots() {
        slots = null;
    }

    public Object getScriptWrapper(Object keyObj) {
        HashArray slots = this.slots;
        return slots != null ? slots.get(keyObj) : null;
    }

    /**
     * The first wrapper stored for a key wins: a later call returns the existing value and
     * discards its own, so each key keeps one wrapper even when threads race.
     */
    public Object setScriptWrapperIfAbsent(Object keyObj, Object wrapObj) {
        HashArray slots = ensureSlots();
        synchronized (slots.synchronizationLock()) {
            HashArray.Entry entry = slots.ensureEntry(keyObj);
            if (entry.value == null) {
                entry.value = wrapObj;
            }
            return entry.value;
        }
    }

    public void deleteSlot(int index) {
        HashArray slots = this.slots;
        if (slots != null) {
            slots.remove(index);
        }
    }

    public void deleteSlot(String name) {
        HashArray slots = this.slots;
        if (slots != null) {
            slots.remove(name);
        }
    }

    public void setSlot(int index, Object value, DynEnv denv) {
        ensureSlots().setValue(index, value);
    }

    public void setSlot(String name, Object value, DynEnv denv) {
        ensureSlots().setValue(name, value);
    }

    /**
     * A slot that exists but holds null returns null rather than NOT_FOUND, so hasSlot still
     * reports it as present.
     */
    public Object getSlot(int index, DynEnv denv) {
        HashArray slots = this.slots;
        if (slots != null) {
            HashArray.Entry entry = slots.getEntry(index);
            if (entry != null) {
                return entry.value;
            }
        }
        return NOT_FOUND;
    }

    public Object getSlot(String name, DynEnv denv) {
        HashArray slots = this.slots;
        if (slots != null) {
            HashArray.Entry entry = slots.getEntry(name);
            if (entry != null) {
                return entry.value;
            }
        }
        return NOT_FOUND;
    }

    public boolean hasSlot(int index, DynEnv denv) {
        return NOT_FOUND != getSlot(index, denv);
    }

    public boolean hasSlot(String name, DynEnv denv) {
        return NOT_FOUND != getSlot(name, denv);
    }

    /**
     * Uses the wrapped Java object's text when javaReflectionTarget supplies one, otherwise this
     * object's own toString.
     */
    public String script_toString(DynEnv denv) {
        Object wrapped = javaReflectionTarget();
        if (wrapped == null) {
            wrapped = this;
        }
        return wrapped.toString();
    }

    protected Object defaultToSource(DynEnv denv) {
        return denv.onNotImplemented();
    }

    private Object invokeBuiltin(int id, DynEnv denv) {
        if (id == TO_STRING_ID) {
            return script_toString(denv);
        } else if (id == TO_SOURCE_ID) {
            return defaultToSource(denv);
        } else {
            // Reached only for an id that is not built in; execDynamicMethod passes here only the
            // negative ids from nameToId.
            Debug.bug();
            return null;
        }
    }

    public Object getDynamicScopeParent() {
        return null;
    }

    public DynamicObject getMethodPropertySource(String name, DynEnv denv) {
        return null;
    }

    public Object execDynamicMethod(String name, Object[] args, DynEnv denv) {
        int id = nameToId(name);
        if (id < 0) {
            return invokeBuiltin(id, denv);
        }
        return NOT_FOUND;
    }

    /**
     * Built-in method names accept no assignment and report SETD_IGNORE; every other name reports
     * SETD_NOT_FOUND so the caller can handle it.
     */
    public int setDynamicValue(String name, Object val, DynEnv denv) {
        int id = nameToId(name);
        if (id < 0) {
            return SETD_IGNORE;
        }
        return SETD_NOT_FOUND;
    }

    public Object getDynamicValue(String name, DynEnv denv) {
        int id = nameToId(name);
        if (id < 0) {
            return denv.wrapMethod(this, name);
        }
        return NOT_FOUND;
    }

    public boolean readOnlySlots() {
        return false;
    }

    public Object javaReflectionTarget() {
        return null;
    }

    private HashArray slots;

    /**
     * Double-checked creation: the unlocked read avoids synchronizing once the table exists, and
     * the second read inside the lock keeps two threads from installing separate tables. When
     * getLockObject returns null, the table is created without locking and is given a null lock.
     */
    private HashArray ensureSlots() {
        HashArray slots = this.slots;
        if (slots == null) {
            Object lock = getLockObject();
            if (lock == null) {
                this.slots = slots = new HashArray(lock);
            } else {
                synchronized (lock) {
                    slots = this.slots;
                    if (slots == null) {
                        this.slots = slots = new HashArray(lock);
                    }
                }
            }
        }
        return slots;
    }

    /**
     * Defaults to this object as the lock; subclasses may return another object or null, which
     * ensureSlots then uses.
     */
    protected Object getLockObject() {
        return this;
    }

    /**
     * Result codes of setDynamicValue.
     */
    public static final int SETD_IGNORE = 2;
    public static final int SETD_OK = 1;
    public static final int SETD_NOT_FOUND = 0;
    public static final Object NOT_FOUND = Defs.NOT_FOUND;
}
