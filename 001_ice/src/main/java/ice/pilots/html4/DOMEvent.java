/*
 * Implements a DOM event that both Java dispatch code and a script environment can read and drive.
 * Script access goes through getDynamicValue, setDynamicValue and execDynamicMethod. Each maps a
 * member name to a numeric tag with nameToId, then handles it locally or passes it to the
 * DynamicObject superclass. The event's kind is a single integer typeId, and its type name,
 * cancelability and bubbling are derived from it by static switches rather than stored. Dispatch
 * state (phase, current node, target, the stopped and cancelled flags) lives in package-visible
 * fields shared with scripts, while the system event and listener can each be set once.
 */
package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.storm.DynamicObject;
import ice.storm.Viewport;
import ice.util.Defs;

import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

public class DOMEvent extends DynamicObject implements Event {
    /**
     * Negative ids name callable members and positive ids name properties; nameToId reserves zero
     * for names it does not recognise.
     */
    private static final int ID_STOP_PROPAGATION = -4;
    private static final int ID_PREVENT_DEFAULT = -3;
    private static final int ID_IS_DEFAULT_CANCELLED = -2;
    private static final int ID_INIT_EVENT = -1;
    private static final int ID_TYPE = 12;
    private static final int ID_TO_ELEMENT = 11;
    private static final int ID_TIME_STAMP = 10;
    private static final int ID_TARGET = 9;
    private static final int ID_SRC_ELEMENT = 8;
    private static final int ID_FROM_ELEMENT = 7;
    private static final int ID_EVENT_PHASE = 6;
    private static final int ID_CURRENT_TARGET = 5;
    private static final int ID_CURRENT_NODE = 4;
    private static final int ID_CANCEL_BUBBLE = 3;
    private static final int ID_CANCELABLE = 2;
    private static final int ID_BUBBLES = 1;
    /**
     * Narrows by length and, where lengths collide, by one character, then confirms the full name.
     * For example, "timeStamp" has length 9 and 'i' at index 1, giving ID_TIME_STAMP (10), while
     * "timeStump" reaches the same candidate but fails the equality check and yields 0. Names with
     * no matching length, including the empty string, never touch charAt.
     */
    static private int nameToId(String name) {
      int tag=0;
      String s2=null;
      switch (name.length()) {
        case 4: s2="type"; tag=ID_TYPE; break;
        case 6: s2="target"; tag=ID_TARGET; break;
        case 7: s2="bubbles"; tag=ID_BUBBLES; break;
        case 9:
                switch (name.charAt(1)) {
                  case 'o': s2="toElement"; tag=ID_TO_ELEMENT; break;
                  case 'i': s2="timeStamp"; tag=ID_TIME_STAMP; break;
                  case 'n': s2="initEvent"; tag=ID_INIT_EVENT; break;
                }
               break;
        case 10: switch (name.charAt(0)) {
                case 'c': s2="cancelable"; tag=ID_CANCELABLE; break;
                case 'e': s2="eventPhase"; tag=ID_EVENT_PHASE; break;
                case 's': s2="srcElement"; tag=ID_SRC_ELEMENT; break;
                }
                break;
        case 11: switch (name.charAt(0)) {
                 case 'c': s2="currentNode"; tag=ID_CURRENT_NODE; break;
                 case 'f': s2="fromElement"; tag=ID_FROM_ELEMENT; break;
                 }
                 break;
        case 12: s2="cancelBubble"; tag=ID_CANCEL_BUBBLE; break;
        case 13: s2="currentTarget"; tag=ID_CURRENT_TARGET; break;
        case 14: s2="preventDefault"; tag=ID_PREVENT_DEFAULT; break;
        case 15: s2="stopPropagation"; tag=ID_STOP_PROPAGATION; break;
        case 18: s2="isDefaultCancelled"; tag=ID_IS_DEFAULT_CANCELLED; break;
      }
      // The identity test is a quick path for callers passing the same literal; equals still
      // decides every other case.
      if(s2!=null && (s2==name || s2.equals(name))) return tag;
      return 0;
    }
    /**
     * Reached only for negative tags. stopPropagation and preventDefault return the environment's
     * void value; isDefaultCancelled returns its flag wrapped as a script boolean.
     */
    private Object invokeDynamic(int tag, Object args[], DynEnv env) {
      switch(tag) {
        case ID_STOP_PROPAGATION: stopPropagation(); break;
        case ID_PREVENT_DEFAULT: preventDefault(); break;
        case ID_IS_DEFAULT_CANCELLED: return env.wrapBoolean(isDefaultCancelled());
        case ID_INIT_EVENT: initEvent(env.toStr(args,0),env.toBoolean(args,1),env.toBoolean(args,2)); break;
      }
      return env.wrapVoid();
    }
    /**
     * Every known property returns 1, but only cancelBubble, eventPhase and target actually change
     * state; assignments to the rest are accepted and ignored.
     */
    private int setDynamic(int tag, Object new_value, DynEnv env) {
      switch(tag) {
        case ID_BUBBLES: return 1;
        case ID_CANCELABLE: return 1;
        case ID_CANCEL_BUBBLE: setCancelBubble(env.toBoolean(new_value)); return 1;
        case ID_CURRENT_NODE: return 1;
        case ID_CURRENT_TARGET: return 1;
        case ID_EVENT_PHASE: setEventPhase(env.toShort(new_value)); return 1;
        case ID_FROM_ELEMENT: return 1;
        case ID_SRC_ELEMENT: return 1;
        // The native value is cast to DNode, so assigning anything whose native form is not a
        // DNode throws ClassCastException.
        case ID_TARGET: setTarget((DNode)env.toNative(new_value)); return 1;
        case ID_TIME_STAMP: return 1;
        case ID_TO_ELEMENT: return 1;
        case ID_TYPE: return 1;
      }
      return 2;
    }
    /**
     * Primitive results are wrapped through the environment, while node results are returned as
     * the DNode objects themselves; an unmatched tag gives null.
     */
    private Object getDynamic(int tag, DynEnv env) {
      switch(tag) {
        case ID_BUBBLES: return env.wrapBoolean(getBubbles());
        case ID_CANCELABLE: return env.wrapBoolean(getCancelable());
        case ID_CANCEL_BUBBLE: return env.wrapBoolean(isCancelBubble());
        case ID_CURRENT_NODE: return getCurrentNode();
        case ID_CURRENT_TARGET: return getCurrentTarget();
        // The short phase is widened and wrapped as an int.
        case ID_EVENT_PHASE: return env.wrapInt(getEventPhase());
        case ID_FROM_ELEMENT: return getFromElement();
        case ID_SRC_ELEMENT: return getSrcElement();
        case ID_TARGET: return getTarget();
        case ID_TIME_STAMP: return env.wrapLong(getTimeStamp());
        case ID_TO_ELEMENT: return getToElement();
        case ID_TYPE: return getType();
      }
      return null;
    }
    public Object execDynamicMethod(String name, Object args[], DynEnv env) {
        // Only method tags are handled here; property names and unknown names both fall through to
        // the superclass.
        int tag = nameToId(name); if (tag < 0) return invokeDynamic(tag, args, env);
        else return super.execDynamicMethod(name,args,env);
    }
    public int setDynamicValue(String name, Object new_value, DynEnv env) {
        // Method names cannot be assigned, so they are answered with 2 without calling setDynamic.
        int tag = nameToId(name);  if (tag < 0) return 2;
        else if (tag > 0) return setDynamic(tag,new_value, env);
        else return super.setDynamicValue(name,new_value,env);
    }
    public Object getDynamicValue(String name, DynEnv env) {
        // Reading a method name yields a callable wrapper bound to this event instead of invoking
        // it.
        int tag = nameToId(name); if (tag < 0) return env.wrapMethod(this, name);
        else if (tag > 0) return getDynamic(tag,env);
        else return super.getDynamicValue(name,env);
    }
    /**
     * Write-once: Defs.badArg is called for a null argument or when a system event is already
     * present.
     */
    private Object systemEvent;
    public void setSystemEvent(Object obj) {
      if (obj == null) Defs.badArg();
      if (systemEvent != null) Defs.badArg();
      systemEvent = obj;
    }
    public Object getSystemEvent(){return systemEvent;}
    /**
     * Kept separate from defaultCancelled; nothing in this class sets or reads it apart from its
     * accessors.
     */
    private boolean defaultDone;
    public void setDefaultDone(){defaultDone = true;}
    public boolean isDefaultDone(){return defaultDone;}
    private EventListener listener;
    /**
     * Same write-once rule as setSystemEvent, but visible only within the package.
     */
    void setListener(EventListener listener) {
      if (listener == null) Defs.badArg();
      if (this.listener != null) Defs.badArg();
      this.listener = listener;
    }
    EventListener getListener(){return listener;}
    DNode relatedNode;
    int attrFlags;
    int modifiers;
    protected DNode defaultActionTarget;
    private boolean defaultCancelled;
    /**
     * Shared by stopPropagation and the script property cancelBubble, so a script setting
     * cancelBubble to false clears an earlier stopPropagation.
     */
    boolean propagationStopped = false;
    short eventPhase;
    DNode originNode;
    DNode currentNode;
    DNode target;
    /** Pointer position of the event: offsetX/offsetY of a UI event. */
    int posX, posY;
    long timeStamp;
    int typeId;
    protected DDocument doc;
    private boolean isCancelBubble(){return propagationStopped;}
    private void setCancelBubble(boolean flag){    propagationStopped = flag;}
    /**
     * For MOUSEOVER (typeId 5) the related node is reported as fromElement; for every other type
     * it is the target.
     */
    private DNode getFromElement(){      DNode node = target;      if (typeId == 5) node = relatedNode;      return node;}
    /**
     * Mirror of getFromElement: for MOUSEOUT (typeId 7) toElement is the related node, otherwise
     * the target.
     */
    private DNode getToElement(){      DNode node = target;      if (typeId == 7) node = relatedNode;      return node;}
    /**
     * Climbs parents from the target to the nearest DElement, so a text-node target reports its
     * enclosing element. The result is null if there is no target or no element ancestor.
     */
    private DNode getSrcElement(){      DNode node = target;      while (node != null && !(node instanceof DElement)) {        node = node.getParentDNode();      }      return node;}
    /**
     * A click event prints as "[event click]"; a type id without a name, such as MOUSEWHEEL,
     * prints as "[event null]" because typeName returns null.
     */
    public String toString() {return String.valueOf(String.valueOf((new StringBuffer("[event ")).append(getType()).append("]")));}
    public long getTimeStamp(){return timeStamp;}
    public boolean isDefaultCancelled(){return defaultCancelled;}
    void setEventPhase(short phase){eventPhase = phase;}
    void setCurrentNode(Node node){currentNode = (DNode)node;}
    void setTarget(DNode target){this.target = target;}
    public void initEvent(String eventTypeArg, boolean canBubbleArg, boolean cancelableArg){}

    /**
     * Has an effect only for cancelable types, so a LOAD event stays uncancelled. Once set,
     * nothing in this class clears the flag.
     */
    public void preventDefault(){      if (!defaultCancelled && getCancelable()) {        defaultCancelled = true;      }}
    public void stopPropagation(){propagationStopped = true;}

    /**
     * Cancelability and bubbling are recomputed from typeId on each call, so they cannot diverge
     * from the type.
     */
    public boolean getCancelable() {return isCancelableType(typeId);}
    public boolean getBubbles() {return bubblesForType(typeId);}
    public short getEventPhase() {return eventPhase;}
    /**
     * currentTarget and currentNode are two views of the same field.
     */
    public EventTarget getCurrentTarget() {return currentNode;}
    public Node getCurrentNode() {return currentNode;}
    public EventTarget getTarget() {return target;}
    public String getType() {return typeName(typeId);}
    public int getTypeId() {return typeId;}
    /**
     * Copies only node references, modifiers and attrFlags. typeId, timeStamp, doc, eventPhase,
     * the stop and cancel flags, position, systemEvent and listener keep this event's own values.
     */
    protected void copyFrom(DOMEvent src){
      target=src.target;
      currentNode=src.currentNode;
      originNode=src.originNode;
      defaultActionTarget = src.defaultActionTarget;
      this.modifiers=src.modifiers;
      this.attrFlags=src.attrFlags;
      this.relatedNode=src.relatedNode;
    }
    /**
     * Requires doc and its pilot to be non-null; the constructor sets doc but does not check it.
     */
    public final Viewport getViewport(){ return doc.pilot.getPilotViewport();}
    public final DDocument getDDocument() { return doc;}

    /**
     * The timestamp is taken at construction, so copies made later through copyFrom keep their own
     * creation time.
     */
    protected DOMEvent(DDocument doc, int typeId) {
      this.doc = doc;
      this.typeId = typeId;
      timeStamp = System.currentTimeMillis();
    }
    /**
     * One more than the highest id, MOUSEWHEEL (0x1e = 30), so ids 1 to 30 index an array of this
     * size with slot 0 unused.
     */
    public static final int NUM_EVENTS = 31;
    
    /**
     * Ids run from CLICK = 1 to MOUSEWHEEL = 0x1e with no gaps; 0 and -1 are not event types.
     */
    public static final int MOUSEWHEEL = 0x1e;
    public static final int CSSModified = 0x1d;
    public static final int DOMAttrModified = 0x1c;
    public static final int DOMNodeRemoved = 0x1b;
    public static final int DOMNodeInserted = 0x1a;
    public static final int DOMSubtreeModified = 0x19;
    public static final int CONTEXTMENU = 0x18;
    public static final int HELP = 0x17;
    public static final int BLUR = 0x16;
    public static final int FOCUS = 0x15;
    public static final int RESET = 0x14;
    public static final int SUBMIT = 0x13;
    public static final int CHANGE = 0x12;
    public static final int SELECT = 0x11;
    public static final int ERROR = 0x10;
    public static final int ABORT = 0xf;
    public static final int UNLOAD = 0xe;
    public static final int LOAD = 0xd;
    public static final int SCROLL = 0xc;
    public static final int RESIZE = 0xb;
    public static final int KEYUP = 0xa;
    public static final int KEYDOWN = 9;
    public static final int KEYPRESS = 8;
    public static final int MOUSEOUT = 7;
    public static final int MOUSEMOVE = 6;
    public static final int MOUSEOVER = 5;
    public static final int MOUSEUP = 4;
    public static final int MOUSEDOWN = 3;
    public static final int DBLCLICK = 2;
    public static final int CLICK = 1;
    private static final boolean FLAG_ENABLED = true;
    /**
     * Mouse buttons, mouseover/mouseout, keys, submit, help and contextmenu are cancelable.
     * MOUSEMOVE, focus changes, load/unload and the mutation types are not.
     */
    static boolean isCancelableType(int id){
    switch(id){
    case CLICK:
    case DBLCLICK:
    case MOUSEDOWN:
    case MOUSEUP:
    case MOUSEOVER:
    case MOUSEOUT:
    case KEYPRESS:
    case KEYDOWN:
    case KEYUP:
    case SUBMIT:
    case HELP:
    case CONTEXTMENU: return true;
    default: return false;
      }
    }
    /**
     * Mouse, key, resize and scroll events bubble, as do abort, error, select, change, submit and
     * reset. Help, focus, blur, contextmenu, load, unload, the DOM mutation types, CSSModified,
     * MOUSEWHEEL and unknown ids fall through to false.
     */
    static boolean bubblesForType(int id){
    switch(id){
      case CLICK:
      case DBLCLICK:
      case MOUSEDOWN:
      case MOUSEUP:
      case MOUSEOVER:
      case MOUSEOUT:
      case MOUSEMOVE:
      case KEYPRESS:
      case KEYDOWN:
      case KEYUP:
      case RESIZE:
      case SCROLL:
        return true;

      case ABORT:
      case ERROR:
      case SELECT:
      case CHANGE:
      case SUBMIT:
      case RESET:
        return true;

    case HELP:
         return false;

        case BLUR:
        case FOCUS:
        return false;
    case CONTEXTMENU:
      return false;
      default:
        return false;
    }
    }
    /**
     * Round-trips through the numeric id, so the result is the canonical literal or null. "CLICK"
     * gives null because matching is case-sensitive, and "mousewheel" gives null because
     * typeIdForName has no entry for it.
     */
    static String normalizeType(String type){
    return typeName(typeIdForName(type));
    }
    /**
     * Names are lowercase except the mutation and CSS types, which keep their mixed case.
     */
    static String typeName(int typeId){
    switch (typeId){
        case CLICK: return "click";
        case DBLCLICK: return "dblclick";
        case MOUSEDOWN: return "mousedown";
        case MOUSEUP: return "mouseup";
        case MOUSEOVER: return "mouseover";
        case MOUSEMOVE: return "mousemove";
        case MOUSEOUT: return "mouseout";
        case KEYPRESS: return "keypress";
        case KEYDOWN: return "keydown";
        case KEYUP: return "keyup";
        case RESIZE: return "resize";
        case SCROLL: return "scroll";
        case LOAD: return "load";
        case UNLOAD: return "unload";
        case ABORT: return "abort";
        case ERROR: return "error";
        case SELECT: return "select";
        case CHANGE: return "change";
        case SUBMIT: return "submit";
        case RESET: return "reset";

        case FOCUS: return "focus";
        case BLUR: return "blur";

        case HELP: return "help";
        
    case CONTEXTMENU: return "contextmenu";

        case DOMSubtreeModified: return "DOMSubtreeModified";
        case DOMNodeInserted: return "DOMNodeInserted";
        case DOMNodeRemoved: return "DOMNodeRemoved";
        case DOMAttrModified: return "DOMAttrModified";
        case CSSModified: return "CSSModified";

        // MOUSEWHEEL has an id but no name, so getType and normalizeType return null for it, the
        // same as for unknown ids.
        case MOUSEWHEEL:
        default: return null;
       }
    }
    // Returns the event type id for the given name, or -1 if the name is unknown.
    static int typeIdForName(String name){
        // Uses the same length-then-character narrowing as nameToId; a null name throws
        // NullPointerException at length().
        int typeId=0;
         String nam=null;
        switch(name.length()){
            case 4: switch(name.charAt(0)){
                    case 'b': nam="blur"; typeId = BLUR; break;
                    case 'l': nam="load"; typeId = LOAD; break;
                    case 'h': nam="help"; typeId = HELP; break;
                    }
                    break;

            case 5: switch(name.charAt(0)){
                    case 'c': nam="click"; typeId = CLICK; break;
                    case 'r': nam="reset";  typeId = RESET; break;
                    case 'e': nam="error";  typeId = ERROR; break;
                    case 'a': nam="abort"; typeId = ABORT; break;
                    case 'k': nam="keyup";  typeId = KEYUP; break;
                    case 'f': nam="focus";  typeId = FOCUS; break;
                    }
                    break;

            // Index 4 is the one position where all six-letter names differ: scro(l)l, unlo(a)d,
            // resi(z)e, sele(c)t, subm(i)t, chan(g)e.
            case 6: switch(name.charAt(4)){
                    case 'l': nam="scroll"; typeId = SCROLL; break;
                    case 'a': nam="unload"; typeId = UNLOAD; break;
                    case 'z': nam="resize"; typeId = RESIZE; break;
                    case 'c': nam="select"; typeId = SELECT; break;
                    case 'i': nam="submit"; typeId = SUBMIT; break;
                    case 'g': nam="change"; typeId = CHANGE; break;
                    }
                    break;

            case 7: switch(name.charAt(0)){
                    case 'k': nam="keydown"; typeId = KEYDOWN; break;
                    case 'm': nam="mouseup"; typeId = MOUSEUP; break;
                    }
                    break;

            case 8: switch(name.charAt(0)){
                    case 'd': nam="dblclick"; typeId = DBLCLICK; break;
                    case 'k': nam="keypress"; typeId = KEYPRESS; break;
                    case 'm': nam="mouseout"; typeId = MOUSEOUT; break;
                    }
                    break;

            // Index 5 is the first letter after the shared "mouse" prefix.
            case 9: switch(name.charAt(5)){
                    case 'd': nam="mousedown"; typeId = MOUSEDOWN; break;
                    case 'm': nam="mousemove"; typeId = MOUSEMOVE; break;
                    case 'o': nam="mouseover"; typeId = MOUSEOVER; break;
                    }
                    break;

            case 11: switch(name.charAt(0)){
                     case 'C': nam="CSSModified"; typeId = CSSModified; break;
                     case 'c': nam="contextmenu"; typeId = CONTEXTMENU; break;
                    }
                   break;

            case 14: nam="DOMNodeRemoved"; typeId = DOMNodeRemoved; break;

            // Index 3 is the first letter after the shared "DOM" prefix.
            case 15: switch(name.charAt(3)){
                    case 'N': nam="DOMNodeInserted"; typeId = DOMNodeInserted; break;
                    case 'A': nam="DOMAttrModified"; typeId = DOMAttrModified; break;
                    }
                    break;

            case 18: nam="DOMSubtreeModified"; typeId = DOMSubtreeModified; break;
        }
        // Even a matched candidate must equal the input exactly, so "mouseUp" reaches "mouseup" by
        // length and first letter but still returns -1.
        if(nam!=null && (nam==name || nam.equals(name))){
          return typeId;
        }
       return -1;
    }

}
