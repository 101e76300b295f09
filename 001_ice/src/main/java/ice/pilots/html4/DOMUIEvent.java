/*
 * Implements mouse and UI events and lets scripts read and write their properties by name. Each
 * script access goes through nameToId, which turns the name into an id; negative ids are methods
 * and run through invokeDynamic, positive ids are properties handled by getDynamic or setDynamic,
 * and 0 falls back to the superclass. Coordinates come in through setClientCoords, setScreenCoords
 * or initMouseEvent, and the offset and pos properties share the superclass posX/posY fields. The
 * button is stored as the MSIE bit mask (1 left, 2 right, 4 middle) and only converted when read
 * through getButton.
 */
package ice.pilots.html4;

import ice.storm.DynEnv;

import org.w3c.dom.Node;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MouseEvent;
import org.w3c.dom.events.UIEvent;
import org.w3c.dom.views.AbstractView;

public class DOMUIEvent extends DOMEvent implements MouseEvent, UIEvent
{

    // Maps a script property or method name to its id: negative for methods, positive for properties, 0 if unknown
    private static int nameToId(final String str)
    {
        int k = 0;
        String s = null;
        char ch;
        switch(str.length())
        {

        // One-character names are told apart by that character alone, so they return without the
        // final equals check.
        case 1: // '\001'
            switch(str.charAt(0))
            {
            case 120: // 'x'
                return 23;

            case 121: // 'y'
                return 24;
            }
            break;

        case 4: // '\004'
            switch(str.charAt(3))
            {
            case 88: // 'X'
                k = 13;
                s = "posX";
                break;

            case 89: // 'Y'
                k = 14;
                s = "posY";
                break;

            case 119: // 'w'
                k = 22;
                s = "view";
                break;
            }
            break;

        case 6: // '\006'
            switch(str.charAt(0))
            {
            case 97: // 'a'
                k = 1;
                s = "altKey";
                break;

            case 98: // 'b'
                k = 2;
                s = "button";
                break;

            case 100: // 'd'
                k = 7;
                s = "detail";
                break;
            }
            break;

        case 7: // '\007'
            switch(str.charAt(3))
            {
            case 115: // 's'
                if((ch = str.charAt(6)) == 88)
                {
                    k = 11;
                    s = "offsetX";
                    break;
                }
                if(ch == 89)
                {
                    k = 12;
                    s = "offsetY";
                }
                break;

            case 67: // 'C'
                k = 8;
                s = "keyCode";
                break;

            case 97: // 'a'
                k = 9;
                s = "metaKey";
                break;

            case 101: // 'e'
                switch(str.charAt(0))
                {
                case 99: // 'c'
                    if((ch = str.charAt(6)) == 88)
                    {
                        k = 4;
                        s = "clientX";
                        break;
                    }
                    if(ch == 89)
                    {
                        k = 5;
                        s = "clientY";
                    }
                    break;

                case 115: // 's'
                    if((ch = str.charAt(6)) == 88)
                    {
                        k = 17;
                        s = "screenX";
                        break;
                    }
                    if(ch == 89)
                    {
                        k = 18;
                        s = "screenY";
                    }
                    break;

                }
                break;

            case 108: // 'l'
                k = 6;
                s = "ctrlKey";
                break;

            case 111: // 'o'
                if((ch = str.charAt(6)) == 88)
                {
                    k = 19;
                    s = "scrollX";
                    break;
                }
                if(ch == 89)
                {
                    k = 20;
                    s = "scrollY";
                }
                break;

            }
            break;

        case 8: // '\b'
            switch(str.charAt(0))
            {
            case 99: // 'c'
                k = 3;
                s = "charCode";
                break;

            case 115: // 's'
                k = 21;
                s = "shiftKey";
                break;
            }
            break;

        case 11: // '\013'
            switch(str.charAt(0))
            {
            case 105: // 'i'
                k = -2;
                s = "initUIEvent";
                break;

            case 114: // 'r'
                k = 15;
                s = "relatedNode";
                break;
            }
            break;

        case 13: // '\r'
            switch(str.charAt(0))
            {
            case 111: // 'o'
                k = 10;
                s = "objectPainter";
                break;

            case 114: // 'r'
                k = 16;
                s = "relatedTarget";
                break;
            }
            break;

        case 14: // '\016'
            k = -1;
            s = "initMouseEvent";
            break;

        case 2: // '\002'
        case 3: // '\003'
        case 5: // '\005'
        case 9: // '\t'
        case 10: // '\n'
        case 12: // '\f'
        default:
            return 0;
        }
        // The identity test is a cheap shortcut for callers that pass the same literal; equals
        // covers every other string.
        if(s != null && (s == str || s.equals(str)))
            return k;
        else
            return 0;
    }

    /**
     * Converts script arguments positionally with env, so argument order must match the Java
     * signatures exactly; the casts throw ClassCastException when a converted native object has
     * another type. The result is always the env's void value, even for an id it does not handle.
     */
    private Object invokeDynamic(int i, Object args[], DynEnv env)
    {
        switch(i)
        {
        case -2:
            initUIEvent(env.toStr(args, 0), env.toBoolean(args, 1), env.toBoolean(args, 2), (AbstractView)env.toNative(args, 3), env.toInt(args, 4));
            break;

        case -1:
            // Fifteen arguments, indexes 0 to 14: index 13 is narrowed to a short for the button
            // and index 14 becomes the related target.
            initMouseEvent(env.toStr(args, 0), env.toBoolean(args, 1), env.toBoolean(args, 2), (AbstractView)env.toNative(args, 3), env.toInt(args, 4), env.toInt(args, 5), env.toInt(args, 6), env.toInt(args, 7), env.toInt(args, 8), env.toBoolean(args, 9), env.toBoolean(args, 10), env.toBoolean(args, 11), env.toBoolean(args, 12), 
                                env.toShort(args, 13), (EventTarget)env.toNative(args, 14));
            break;

        default:
            break;
        }
        return env.wrapVoid();
    }

    /**
     * Returns 1 for every id from 1 to 24, whether or not the id has a setter; ids without one,
     * such as clientX, screenX or altKey, take the value and drop it. Only ids outside that range
     * reach the final return of 2.
     */
    private int setDynamic(int i, Object value, DynEnv env)
    {
        switch(i)
        {
        case 1: // '\001'
            return 1;

        case 2: // '\002'
            setButton(env.toShort(value));
            return 1;

        case 4: // '\004'
            return 1;

        case 5: // '\005'
            return 1;

        case 8: // '\b'
            setKeyCode(env.toLong(value));
            return 1;

        case 9: // '\t'
            return 1;

        case 10: // '\n'
            setObjectPainter((ObjectPainter)env.toNative(value));
            return 1;

        case 13: // '\r'
            setPosX(env.toInt(value));
            return 1;

        case 14: // '\016'
            setPosY(env.toInt(value));
            return 1;

        case 17: // '\021'
            return 1;

        case 18: // '\022'
            return 1;

        case 19: // '\023'
            setScrollX(env.toInt(value));
            return 1;

        case 20: // '\024'
            setScrollY(env.toInt(value));
            return 1;

        case 21: // '\025'
            setShiftKey(env.toBoolean(value));
            return 1;

        // Offsets, related target and node, view and the x/y aliases are read-only here: the value
        // is accepted and ignored.
        case 11: // '\013'
        case 12: // '\f'
        case 15: // '\017'
        case 16: // '\020'
        case 22: // '\026'
        case 23: // '\027'
        case 24: // '\030'
            return 1;

        case 3: // '\003'
            setCharCode(env.toLong(value));
            return 1;

        case 6: // '\006'
        case 7: // '\007'
            return 1;
        }
        return 2;
    }

    /**
     * Wraps primitive fields through env so script sees script values; object-valued properties
     * (related target, view, painter) are returned unwrapped. An id it does not list yields null.
     */
    private Object getDynamic(int i, DynEnv env)
    {
        switch(i)
        {

        case 19: // '\023'
            return env.wrapInt(getScrollX());

        case 20: // '\024'
            return env.wrapInt(getScrollY());

        case 16: // '\020'
            return getRelatedTarget();

        case 15: // '\017'
            return getRelatedNode();

        // With MSIE event emulation on, script sees the raw mask: a stored 4 (middle) is returned
        // as 4, while without emulation getButton maps it to 1.
        case 2: // '\002'
            if(((DocPaneXml)doc.getPilot().getDocPane()).is_msie_event_emulation())
                return env.wrapInt(button);
            else
                return env.wrapInt(getButton());

        case 9: // '\t'
            return env.wrapBoolean(getMetaKey());

        case 1: // '\001'
            return env.wrapBoolean(getAltKey());

        case 21: // '\025'
            return env.wrapBoolean(getShiftKey());

        case 6: // '\006'
            return env.wrapBoolean(getCtrlKey());

        case 5: // '\005'
            return env.wrapInt(getClientY());

        case 4: // '\004'
            return env.wrapInt(getClientX());

        case 18: // '\022'
            return env.wrapInt(getScreenY());

        case 17: // '\021'
            return env.wrapInt(getScreenX());

        case 7: // '\007'
            return env.wrapInt(getDetail());

        case 22: // '\026'
            return getView();

        case 10: // '\n'
            return getObjectPainter();

        case 8: // '\b'
            return env.wrapLong(getKeyCode());

        case 11: // '\013'
            return env.wrapInt(getOffsetX());

        case 12: // '\f'
            return env.wrapInt(getOffsetY());

        case 13: // '\r'
            return env.wrapInt(getPosX());

        case 14: // '\016'
            return env.wrapInt(getPosY());

        // The one-letter x and y aliases read the client coordinates, not the offsets.
        case 23: // '\027'
            return env.wrapInt(getClientXValue());

        case 24: // '\030'
            return env.wrapInt(getClientYValue());

        case 3: // '\003'
            return env.wrapLong(getCharCode());
        }
        return null;
    }

    public Object execDynamicMethod(String s, Object args[], DynEnv env)
    {
        // Only method ids (negative) are run here; property names and unknown names both go to the
        // superclass.
        int i = nameToId(s);
        if(i < 0)
            return invokeDynamic(i, args, env);
        else
            return super.execDynamicMethod(s, args, env);
    }

    public int setDynamicValue(String s, Object value, DynEnv env)
    {
        int i = nameToId(s);
        // Assigning to a method name is refused with the same code 2 that setDynamic gives an id
        // it does not list.
        if(i < 0)
            return 2;
        if(i > 0)
            return setDynamic(i, value, env);
        else
            return super.setDynamicValue(s, value, env);
    }

    public Object getDynamicValue(String s, DynEnv env)
    {
        int i = nameToId(s);
        // Reading a method name returns a callable wrapper from env instead of running it;
        // execDynamicMethod runs the call.
        if(i < 0)
            return env.wrapMethod(this, s);
        if(i > 0)
            return getDynamic(i, env);
        else
            return super.getDynamicValue(s, env);
    }

    /**
     * Offsets read the superclass position, so they match client coordinates after setClientCoords
     * until setPosX or setPosY moves them.
     */
    int getOffsetY()
    {
        return super.posY;
    }

    int getOffsetX()
    {
        return super.posX;
    }

    int getClientYValue()
    {
        return clientY;
    }

    int getClientXValue()
    {
        return clientX;
    }

    public ObjectPainter getObjectPainter()
    {
        return objectPainter;
    }

    public void setObjectPainter(ObjectPainter painter)
    {
        objectPainter = painter;
    }

    private void setScrollY(int i)
    {
        scrollY = i;
    }

    private void setScrollX(int i)
    {
        scrollX = i;
    }

    public void setPosY(int i)
    {
        super.posY = i;
    }

    public void setPosX(int i)
    {
        super.posX = i;
    }

    public int getScrollY()
    {
        return scrollY;
    }

    public int getScrollX()
    {
        return scrollX;
    }

    public int getPosY()
    {
        return super.posY;
    }

    public int getPosX()
    {
        return super.posX;
    }

    public void setButton(short value)
    {
        button = value;
    }

    public void setShiftKey(boolean pressed)
    {
        shiftKey = pressed;
    }

    public void setCtrlKey(boolean pressed)
    {
        ctrlKey = pressed;
    }

    public void setAltKey(boolean pressed)
    {
        altKey = pressed;
    }

    public void setCharCode(long code)
    {
        charCode = code;
    }

    public void setKeyCode(long code)
    {
        keyCode = code;
    }

    public void setScreenCoords(int x, int y)
    {
        screenX = x;
        screenY = y;
    }

    /**
     * Writes client coordinates into both clientX/clientY and the superclass posX/posY in one
     * step, so the client, offset and pos properties all start equal; the scroll parameters shadow
     * the fields, hence the explicit this.
     */
    public void setClientCoords(int x, int y, int scrollX, int scrollY)
    {
        clientX = super.posX = x;
        clientY = super.posY = y;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }

    /**
     * Calls initUIEvent first so the type, flags, view and detail are set before the mouse fields;
     * the related target must be a DNode or the cast throws, and it is stored in the superclass
     * field that getRelatedTarget and getRelatedNode both return.
     */
    public void initMouseEvent(String type, boolean canBubble, boolean cancelable, AbstractView view, int detail, int screenX, int screenY, int clientX, int clientY, boolean ctrlKey, 
            boolean altKey, boolean shiftKey, boolean metaKey, short button, EventTarget relatedTarget)
    {
        initUIEvent(type, canBubble, cancelable, view, detail);
        this.screenX = screenX;
        this.screenY = screenY;
        this.clientX = clientX;
        this.clientY = clientY;
        this.ctrlKey = ctrlKey;
        this.altKey = altKey;
        this.shiftKey = shiftKey;
        this.metaKey = metaKey;
        this.button = button;
        super.relatedNode = (DNode)relatedTarget;
    }

    public void initUIEvent(String type, boolean canBubble, boolean cancelable, AbstractView view, int detail)
    {
        initEvent(type, canBubble, cancelable);
        this.view = view;
        this.detail = detail;
    }

    public long getCharCode()
    {
        return charCode;
    }

    public long getKeyCode()
    {
        return keyCode;
    }

    public EventTarget getRelatedTarget()
    {
        return super.relatedNode;
    }

    public Node getRelatedNode()
    {
        return super.relatedNode;
    }

    // Converts the MSIE button mask to the DOM button number
    public short getButton()
    {
        // Any mask including the left bit, or no bit, gives 0; right alone gives 2; middle, alone
        // or with right, gives 1. For example 6 (right plus middle) yields 1, and values outside 0
        // to 7 are returned unchanged.
        switch(button)
        {
        case 0: // '\0'
        case 1: // '\001'
        case 3: // '\003'
        case 5: // '\005'
        case 7: // '\007'
            return 0;

        case 2: // '\002'
            return 2;

        case 4: // '\004'
        case 6: // '\006'
            return 1;
        }
        return button;
    }

    public boolean getMetaKey()
    {
        return metaKey;
    }

    public boolean getAltKey()
    {
        return altKey;
    }

    public boolean getShiftKey()
    {
        return shiftKey;
    }

    public boolean getCtrlKey()
    {
        return ctrlKey;
    }

    public int getClientY()
    {
        return clientY;
    }

    public int getClientX()
    {
        return clientX;
    }

    public int getScreenY()
    {
        return screenY;
    }

    public int getScreenX()
    {
        return screenX;
    }

    public int getDetail()
    {
        return detail;
    }

    public AbstractView getView()
    {
        return view;
    }

    /**
     * Copies the UI and mouse fields only when the source is also a DOMUIEvent; for a plain
     * DOMEvent the superclass copy alone applies.
     */
    protected void copyFrom(DOMEvent event)
    {
        super.copyFrom(event);
        if(event instanceof DOMUIEvent)
        {
            DOMUIEvent other = (DOMUIEvent)event;
            keyCode = other.keyCode;
            charCode = other.charCode;
            altKey = other.altKey;
            shiftKey = other.shiftKey;
            ctrlKey = other.ctrlKey;
            metaKey = other.metaKey;
            detail = other.detail;
            scrollX = other.scrollX;
            scrollY = other.scrollY;
            clientX = other.clientX;
            clientY = other.clientY;
            screenX = other.screenX;
            screenY = other.screenY;
            button = other.button;
            objectPainter = other.objectPainter;
            view = other.view;
        }
    }

    /**
     * Fields not reset here, such as detail, the client and screen coordinates and the key codes,
     * keep Java's default of 0.
     */
    DOMUIEvent(DDocument document, int i)
    {
        super(document, i);
        altKey = false;
        shiftKey = false;
        ctrlKey = false;
        metaKey = false;
        scrollX = 0;
        scrollY = 0;
        button = 0;
        objectPainter = null;
        view = null;
    }

    /**
     * Ids returned by nameToId and switched on by the three dispatch methods; methods are negative
     * so a sign test separates them from properties.
     */
    private static final int ID_INIT_UI_EVENT = -2;
    private static final int ID_INIT_MOUSE_EVENT = -1;
    private static final int ID_Y = 24;
    private static final int ID_X = 23;
    private static final int ID_VIEW = 22;
    private static final int ID_SHIFT_KEY = 21;
    private static final int ID_SCROLL_Y = 20;
    private static final int ID_SCROLL_X = 19;
    private static final int ID_SCREEN_Y = 18;
    private static final int ID_SCREEN_X = 17;
    private static final int ID_RELATED_TARGET = 16;
    private static final int ID_RELATED_NODE = 15;
    private static final int ID_POS_Y = 14;
    private static final int ID_POS_X = 13;
    private static final int ID_OFFSET_Y = 12;
    private static final int ID_OFFSET_X = 11;
    private static final int ID_OBJECT_PAINTER = 10;
    private static final int ID_META_KEY = 9;
    private static final int ID_KEY_CODE = 8;
    private static final int ID_DETAIL = 7;
    private static final int ID_CTRL_KEY = 6;
    private static final int ID_CLIENT_Y = 5;
    private static final int ID_CLIENT_X = 4;
    private static final int ID_CHAR_CODE = 3;
    private static final int ID_BUTTON = 2;
    private static final int ID_ALT_KEY = 1;
    AbstractView view;
    ObjectPainter objectPainter;
    boolean altKey;
    boolean shiftKey;
    boolean ctrlKey;
    boolean metaKey;
    int detail;
    int scrollX;
    int scrollY;
    int clientX;
    int clientY;
    int screenX;
    int screenY;
    long keyCode;
    long charCode;
    short button;
    static final int EVENT_ID_45 = 45;
    static final int EVENT_ID_13 = 13;
    static final int EVENT_ID_46 = 46;
    /**
     * Button masks combine by bit: left 1, right 2, middle 4, so for example left plus middle is 1
     * + 4 = 5.
     */
    public static final short MSIE_BUTTON_NONE = 0;
    public static final short MSIE_BUTTON_LEFT = 1;
    public static final short MSIE_BUTTON_RIGHT = 2;
    public static final short MSIE_BUTTON_LEFT_RIGHT = 3;
    public static final short MSIE_BUTTON_MIDDLE = 4;
    public static final short MSIE_BUTTON_LEFT_MIDDLE = 5;
    public static final short MSIE_BUTTON_RIGHT_MIDDLE = 6;
    public static final short MSIE_BUTTON_ALL = 7;
}
