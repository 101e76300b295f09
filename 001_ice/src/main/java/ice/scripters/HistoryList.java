/*
 * Exposes a window's navigation history to scripts as a dynamic list. The names go, back and
 * forward map to negative ids: calling them moves through the history manager for the window's
 * viewport, reading them yields callable wrappers, and writing them is refused with code 2.
 * Indexed items and the length come only from that viewport's back entries. Any other name is left
 * to DynamicList.
 */
package ice.scripters;

import ice.storm.DynEnv;
import ice.storm.DynamicList;
import ice.storm.HistoryEntry;
import ice.storm.HistoryManager;

class HistoryList extends DynamicList {
    private final static int GO      = -3;
    private final static int FORWARD = -2;
    private final static int BACK    = -1;
    
    private final WindowObj window;
    
    /**
     * Matches on length first, then on the exact text, so "back" gives BACK, while "bakc" (also
     * length 4) or any unknown name gives 0.
     */
    private static
    int nameToId(String name) {
        int id = 0;
        String known = null;
        int max = name.length();
        
        if (max == 2) {
            known = "go";
            id = GO;
        } else if (max == 4) {
            known = "back";
            id = BACK;
        } else if (max == 7) {
            known = "forward";
            id = FORWARD;
        }
        // The identity test is a cheap shortcut before equals when the caller passes the same
        // string instance.
        if (known != null && (known == name || known.equals(name))) {
            return id;
        }
        return 0;
    }
    
    /**
     * An id outside the three cases does nothing. A void value is always returned, because these
     * methods have no result.
     */
    private Object callById(int id, Object[] args, DynEnv converter) {
        switch (id) {
        case GO:
            goHistory(args, converter);
            break;
        case FORWARD:
            forward(args, converter);
            break;
        case BACK:
            back(args, converter);
            break;
        }
        return converter.wrapVoid();
    }
    
    private int setById(int id, Object value, DynEnv converter) {
        // read only
        return 2; // can't set
    }
    
    private Object getCommandValue(int id) {
        return null;
    }
    
    public Object execDynamicMethod(String name, Object[] args,
    DynEnv converter) {
        int id = nameToId(name);
        
        // Only the three navigation names are dispatched here. Every non-negative id goes to the
        // superclass.
        if (id < 0) {
            return callById(id, args, converter);
        }
        return super.execDynamicMethod(name, args, converter);
    }

    public int setDynamicValue(String name, Object value,
    DynEnv converter) {
        int id = nameToId(name);
        
        if (id < 0) {
            return 2; // can't set
        } else if (id > 0) {
            return setById(id, value, converter);
        }
        return super.setDynamicValue(name, value, converter);
    }
    
    public Object getDynamicValue(String name, DynEnv converter) {
        int id = nameToId(name);
        
        if (id < 0) {
            // named methods are returned as callable wrappers
            return converter.wrapMethod(this, name);
        } else if (id > 0) {
            return getCommandValue(id);
        }
        return super.getDynamicValue(name, converter);
    }
    
    //-----------------------------------------------------------------
    
    // go(delta)
    private void goHistory(Object[] args, DynEnv converter) {
        // Reads the first script argument as an int. go(0) leaves navigate with nothing to do.
        int delta = converter.toInt(args, 0);
        
        navigate(delta);
    }
    
    // forward()
    private void forward(Object[] args, DynEnv converter) {
        navigate(1);
    }
    
    // back()
    private void back(Object[] args, DynEnv converter) {
        navigate(-1);
    }
    
    // navigate() -- backwards, forwards
    private void navigate(int delta) {
        // History is kept per viewport id, so each window or frame moves through its own entries.
        HistoryManager historyManager = window.base.getHistoryManager();
        String id = window.viewport.getId();
        if (delta > 0) {
            historyManager.goForward(id, delta);
        } else if (delta < 0) {
            // goBack takes a positive count: go(-2) becomes goBack(id, 2).
            historyManager.goBack(id, -delta);
        }
    }
    
    //-----------------------------------------------------------------

    protected Object getByName(String name, DynEnv converter) {
        return null; // we don't do anything in this case
    }

    protected Object getItem(int index, DynEnv converter) {
        String url = null;
        HistoryEntry []history;
        HistoryManager historyManager = window.base.getHistoryManager();
        String id = window.viewport.getId();
        int len;
        
        // Only the back entries are listed.
        history = historyManager.getBackEntries(id);
        // A missing or empty history, or an index outside 0..length-1, yields null instead of
        // throwing.
        if (history != null && (len = history.length) > 0 && index >= 0 &&
        index < history.length) {
            url = history[index].getURL();
        }
        return url;
    }

    public int getLength() {
        HistoryEntry []history;
        HistoryManager historyManager = window.base.getHistoryManager();
        String id = window.viewport.getId();
        int len = 0;
        
        // Only the back entries are counted.
        history = historyManager.getBackEntries(id);
        // A null back list counts as length 0.
        if (history != null) {
            len = history.length;
        }
        return len;
    }
    
    HistoryList(WindowObj window) {
        super();
        // Every history access goes through this window's base and viewport, read at call time.
        this.window = window;
    }
}
