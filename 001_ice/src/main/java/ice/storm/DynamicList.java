/*
 * Exposes a script-visible list object whose members come from three abstract lookups: by name, by
 * position and the length. Property names go through nameToId, which gives negative ids for the
 * callable members item, namedItem and tags and a positive id for the read-only length. Any other
 * name falls through to DynamicObject. Slot reads try the list first, and a name the list lacks is
 * next looked up on the first item and then in the object's own slots. Enumeration lists "length"
 * and each index ahead of the inherited slot keys.
 */
package ice.storm;

abstract public class DynamicList extends DynamicObject {
    /**
     * Negative ids name callable members and the positive id names a property; 0 means no match,
     * which makes every caller defer to DynamicObject.
     */
    private static final int TAGS = -3;
    private static final int NAMED_ITEM = -2;
    private static final int ITEM = -1;
    private static final int LENGTH = 1;

    /**
     * Picks a single candidate by length and, for four-character names, by first letter, then
     * confirms it with a full comparison, so "itex" selects "item" as its candidate but still
     * returns 0.
     */
    private static int nameToId(String name) {
        int id;
        String X;
        L0: {
            id = 0;
            X = null;
            int s_length = name.length();
            if (s_length == 4) {
                int c = name.charAt(0);
                if (c == 'i') {
                    X = "item";
                    id = ITEM;
                    break L0;
                }
                if (c == 't') {
                    X = "tags";
                    id = TAGS;
                    break L0;
                }
            } else if (s_length == 6) {
                X = "length";
                id = LENGTH;
                break L0;
            } else if (s_length == 9) {
                X = "namedItem";
                id = NAMED_ITEM;
                break L0;
            }
        }
        if (X != null && (X == name || X.equals(name))) {
            return id;
        }
        return 0;
    }

    /**
     * Dispatches the negative ids: tags and namedItem convert their first argument to a string,
     * while item passes the whole argument array to resolvePath so several keys can walk nested
     * lists.
     */
    private Object callById(int id, Object[] args, DynEnv denv) {
        switch (id) {
            case TAGS: {
                String a0 = denv.toStr(args, 0);
                Object a0Result = getTags(a0, denv);
                return a0Result;
            }
            case NAMED_ITEM: {
                String a0 = denv.toStr(args, 0);
                Object a0Result = getByName(a0, denv);
                return a0Result;
            }
            case ITEM: {
                Object a0Result = resolvePath(args, denv);
                return a0Result;
            }
        }
        return denv.wrapVoid();
    }

    /**
     * length is read-only, so an assignment to it is reported as ignored and nothing is stored.
     */
    private int setById(int id, Object val, DynEnv denv) {
        return SETD_IGNORE;
    }

    private Object getById(int id, DynEnv denv) {
        if (id == LENGTH) {
            return denv.wrapInt(getLength());
        }
        return null;
    }

    @Override
    public Object execDynamicMethod(String name, Object[] args, DynEnv denv) {
        int id = nameToId(name);
        // Only the negative ids are invocable; length (id 1) goes to the superclass like any
        // unknown name.
        if (id < 0) {
            return callById(id, args, denv);
        }
        return super.execDynamicMethod(name, args, denv);
    }

    @Override
    public int setDynamicValue(String name, Object val, DynEnv denv) {
        int id = nameToId(name);
        // Assigning to a method name is dropped rather than stored as a slot, so item and the
        // other methods cannot be shadowed.
        if (id < 0) {
            return SETD_IGNORE;
        }
        if (id > 0) {
            return setById(id, val, denv);
        }
        return super.setDynamicValue(name, val, denv);
    }

    @Override
    public Object getDynamicValue(String name, DynEnv denv) {
        int id = nameToId(name);
        if (id < 0) {
            // Reading a method name yields a bound method wrapper instead of invoking it.
            return denv.wrapMethod(this, name);
        }
        if (id > 0) {
            return getById(id, denv);
        }
        return super.getDynamicValue(name, denv);
    }

    @Override
    public DynamicObject getMethodPropertySource(String name, DynEnv denv) {
        // If the named member is itself a dynamic object it becomes the source for method lookup;
        // otherwise the superclass answers.
        Object o = getByName(name, denv);
        if (o instanceof DynamicObject) {
            return (DynamicObject) o;
        }
        return super.getMethodPropertySource(name, denv);
    }

    @Override
    public Object[] getEnumeratableIds(DynEnv denv, int index) {
        int length = getLength();
        // Asking the superclass to start at index + 1 + length leaves that many leading positions
        // free: with index 0 and length 2 the inherited keys start at 3, and positions 0 to 2
        // receive "length", 0 and 1. Because the index passed up is at least 1, the superclass
        // always allocates a fresh array here.
        Object[] result = super.getEnumeratableIds(denv, index + 1 + length);
        int i = index;
        result[i++] = "length";
        for (int ii = 0; ii != length; ++ii) {
            result[i++] = denv.wrapInt(ii);
        }
        return result;
    }

    @Override
    public Object getSlot(int index, DynEnv denv) {
        // getItem signals absence with null, so a null item cannot be told apart from a missing
        // one and falls through to the inherited slots.
        Object result = getItem(index, denv);
        if (result != null) {
            return result;
        }
        return super.getSlot(index, denv);
    }

    @Override
    public Object getSlot(String name, DynEnv denv) {
        Object result = getByName(name, denv);
        if (result != null) {
            return result;
        }
        // When the name is not a list member, the first item acts as a prototype: its dynamic
        // properties are tried, then its slots, and only after both report NOT_FOUND are this
        // object's own slots consulted. An empty list, or a first item that is not a
        // DynamicObject, skips straight to the own slots.
        result = NOT_FOUND;
        Object any = getItem(0, denv);
        if (any instanceof DynamicObject) {
            DynamicObject dobj = (DynamicObject) any;
            result = dobj.getDynamicValue(name, denv);
            if (result == NOT_FOUND) {
                result = dobj.getSlot(name, denv);
            }
        }
        if (result == NOT_FOUND) {
            result = super.getSlot(name, denv);
        }
        return result;
    }

    /**
     * Default body of the tags method, returning null; subclasses may override it.
     */
    protected Object getTags(String name, DynEnv denv) {
        return null;
    }


    /**
     * Treats the arguments as a path: a key that nativeIndexTest maps to a non-negative index
     * selects by position, and any other key selects by its string form. The walk stops at a null
     * key, a missing member or a value that is not a list, and returns the last value found, or
     * null if the first key fails. For example, args (2, "x") return member "x" of item 2 when
     * item 2 is a DynamicList, and item 2 itself when it is not.
     */
    private Object resolvePath(Object[] args, DynEnv denv) {
        Object last = null;
        DynamicList list = this;
        search_dots_loop: 
        for (int i = 0; i != args.length; ++i) {
            Object key = args[i];
            if (key == null) {
                break search_dots_loop;
            }
            Object next;
            int index = denv.nativeIndexTest(key);
            if (index >= 0) {
                next = list.getItem(index, denv);
            } else {
                next = list.getByName(denv.toStr(key), denv);
            }
            if (next == null || next == NOT_FOUND)
                break;
            last = next;
            if (!(last instanceof DynamicList)) {
                break;
            }
            list = (DynamicList) last;
        }
        return last;
    }

    /**
     * Implementations return null for an absent member; getSlot and resolvePath treat null as
     * absent.
     */
    abstract protected Object getByName(String name, DynEnv denv);


    abstract protected Object getItem(int pos, DynEnv denv);

    abstract protected int getLength();
}
