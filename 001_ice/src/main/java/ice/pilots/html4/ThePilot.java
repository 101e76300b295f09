/*
 * Renders an HTML document inside a storm viewport. parse reads headers and bytes from a
 * ContentLoader, feeds them through a Lex2 lexer and a DOMBuilder into the shared DDocument, and
 * then finalizeParsing either lays framesets out as child viewports or applies the anchor, margins
 * and meta refresh. The LayoutContext in view and the ElementPainterFactory in layoutState draw
 * that document; clear wipes both, and the document, before new content arrives. init must run
 * first because it creates the document, the renderer and the component factory. Script access to
 * the window is routed through dispatchIdFor and windowPropertyId, and dispatchScriptEvent runs
 * handlers with the current event pushed on currentEvent.
 */
package ice.pilots.html4;

import com.brabetix.runtimehelp.ClassLookupFallback;
import ice.debug.Debug;
import ice.storm.ContentLoader;
import ice.storm.DocPane;
import ice.storm.DynEnv;
import ice.storm.DynamicObject;
import ice.storm.FramesDivider;
import ice.storm.Pilot;
import ice.storm.Scripter;
import ice.storm.StormBase;
import ice.storm.StormPrinter;
import ice.storm.Viewport;
import ice.util.Defs;
import ice.util.ICEException;
import ice.util.alg.HashArray;
import ice.util.alg.ThreadVar;
import ice.util.security.BoxedCode;
import ice.util.security.SecurityKit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.EventListener;
import ice.dombase.HTML;

public class ThePilot extends Pilot {

    /**
     * Source text the last parse produced, read back through getLastParsedSource, which returns an
     * empty string while this is still null.
     */
    private String parsedSource;
    /**
     * Once true, charset parameters in later Content-Type headers are ignored. parseLoaderContent
     * sets it the first time it takes a charset from a header, and only setForcedEncoding can
     * clear it.
     */
    private boolean forcedEncoding;

    /**
     * Negative dispatch ids name window methods handled by callWindowMethod, positive ids name
     * values read by getWindowValueById, and 0 means the name is neither.
     */
    private static final int DISPATCH_OPTION = -2;
    private static final int DISPATCH_ACTIVE_X_OBJECT = -1;
    private static final int DISPATCH_PAGE_Y_OFFSET = 4;
    private static final int DISPATCH_PAGE_X_OFFSET = 3;
    private static final int DISPATCH_EVENT = 2;
    private static final int DISPATCH_DOM_IMPLEMENTATION = 1;


    /**
     * Frameset elements recorded by the last renderFramesets; onLoadingDone takes them once to
     * fire events on them when the document has no body.
     */
    private Vector pendingFramesets;

    /**
     * Window event handler values that script assigned before the body existed, keyed by
     * windowPropertyId; flushPendingValues copies them onto the body.
     */
    HashArray windowProperties;

    /**
     * Counts parse and clear calls in progress. It changes only under the instance lock and is
     * volatile, so readers see the latest count without locking.
     */
    volatile int activeParseCount;

    /**
     * True only while appendContent has started a lexer whose parse still has to be finished by
     * resumeParsing.
     */
    private boolean appendPending;
    /**
     * Lexer of the parse in progress, null between parses. finishContentRender checks it before
     * touching scrollbars, and appendContent checks it to decide whether to start a new page.
     */
    private Lex2 lexer;
    DefaultEventHandler defaultEventHandler;
    /**
     * Persistent DOM listeners, replaced with whatever array ListenerList returns, always under
     * the instance lock.
     */
    Object[] persistentListeners;
    /**
     * Encoding for the current parse. It starts as configuredEncoding, can be overridden by a
     * charset in the content type or a header, and is finally replaced by what the lexer reports.
     */
    private String encoding;
    /**
     * Encoding chosen through setEncoding, the system property or the viewport's encoding
     * property; getEncoding returns this value, not the detected one.
     */
    private String configuredEncoding;
    /**
     * When true, finalizeParsing never renders framesets and handles the document as a normal
     * page; the static block reads it from a system property.
     */
    public static boolean viewNoframes;
    /**
     * Copied from PageData in init; when true it blocks frameset rendering just as viewNoframes
     * does.
     */
    private boolean loadSingleOnly;

    /**
     * Frameset elements in the order renderFramesets met them. An element's index here is the
     * frameset id passed to the viewport, and updateFrameset looks that index up again.
     */
    private Vector framesetElements;

    private ComponentFactory componentFactory;
    /**
     * Painter factory for the current document; every content reset releases it and replaces it
     * with a fresh one.
     */
    ElementPainterFactory layoutState;
    /** When set, iframes are laid out but get no content. */
    boolean suppressIframes;
    /**
     * Renderer built by createRenderer. Its pane can be null, which is why several methods test
     * view.pane first.
     */
    private LayoutContext view;
    private DDocument document;
    /**
     * Chooses renderContentFully instead of renderContent when frame contents are loaded.
     */
    boolean renderFully;

    /**
     * Set from the loader in parse. When true, renderFramesets still builds the frames but skips
     * loading their URLs and fires "viewport" childrenReady instead.
     */
    boolean fromHistory = false;

    PageData settings;

    /**
     * Event being handled by dispatchScriptEvent. It is pushed before the handler runs and
     * restored afterwards, so getWindowValueById can answer the window's "event" value.
     */
    private static final ThreadVar currentEvent;

    public Font getUserDefaultFont() {
        return getStorm().getUserDefaultFont(encoding);
    }

    public String[] getSearchWords() {
        return getStorm().getSearchWords();
    }

    public boolean isSomethingSelected() {
        return view.selectionChanged;
    }

    public boolean isInSelection(int x, int y, int width, int height) {
        return view.isInSelection(x, y, width, height);
    }

    public void clearSelection() {
        view.clearSelectionState();
    }

    public void setSelectAll() {
        view.setSelectionAll();
    }

    public String[] getVisibleHeadings(){
       return view.getVisibleHeadings();
    }

    public String getLastParsedSource() {
       return parsedSource != null ? parsedSource : "";
    }

    public void saveLastParsedSource(boolean flag) {
    }

    public void setForcedEncoding(boolean value) {
        forcedEncoding = value;
    }

    /**
     * Turns a meta refresh value into a delay and a target, then posts a RedirectAction. For "5;
     * url='next.html'" the text before ';' gives 5, the "url" key is dropped and the quotes are
     * stripped. "next.html" then fails to parse as a number, so it is resolved against the
     * document and posted with a 5000 ms delay. For "10" alone the whole value parses as a number,
     * the URL is cleared, and the document base is reloaded after 10000 ms.
     */
    void scheduleRefresh(String spec) {
        int delay = 0;
        String url;
        int index;
        // A ';' wins over a ','; a ',' is only looked for when no ';' is present. A separator at
        // index 0 is not treated as one, so the delay stays 0.
        index = spec.indexOf(';');
        if (index < 0) {
            index = spec.indexOf(',');
        }
        if (index > 0) {
            // maybe we have a refresh time
            try {
                // A prefix that is not numeric throws and leaves delay at 0, but the text after
                // the separator is still used as the target.
                delay = LineDrawer.parseInt(spec.substring(0, index));
            } catch (RuntimeException e) {
            }
            spec = spec.substring(index + 1);
        }
        index = spec.indexOf('=');
        // Only a key spelled "url", in any case, is stripped. For "target=x" the whole text, key
        // included, stays the URL.
        if (index > 0) {
            url = spec.substring(0, index).trim();
            if (url.equalsIgnoreCase("url")) {
                spec = spec.substring(index + 1);
            }
        }
        url = spec.trim();
        if (url.length() > 0) {
            char ch = url.charAt(0);
            // A leading quote is removed together with its matching closing quote; when there is
            // no closing quote, only the opening one is dropped.
            if (ch == '\'' || ch == '"') {
                index = url.indexOf(ch, 1);
                if (index < 0) {
                    url = url.substring(1);
                } else {
                    url = url.substring(1, index);
                }
            }
        }
        // no time and no base, we reload the current page.
        String base;
        try {
            // A target that parses as a number is a delay, not a URL, so the current document base
            // is reloaded. This overrides any delay read before the separator.
            delay = LineDrawer.parseInt(url);
            url = "";
            base = document.getDocumentBaseUrl();
        } catch (RuntimeException e) {
            // When resolveUrl returns null, the text is accepted only if some script engine claims
            // it as a code location; otherwise no refresh is scheduled.
            base = document.resolveUrl(url);
        }
        if (base == null) {
            Scripter engine = getStorm().getScripterForCodeLocation(url);
            if (engine == null) {
                return;
            } else {
                base = url;
            }
        }
        // we have a base, maybe no time
        delay *= 1000;
        RedirectAction action = new RedirectAction(document, base, delay);
        action.postToEventThread(delay);
    }

    /**
     * Prepares the image at its own size (-1, -1) inside SecurityKit.doPrivileged and returns true
     * only when the toolkit reports it fully prepared. The identity test against Boolean.TRUE
     * works because run returns only the two Boolean constants.
     */
    static boolean prepareImage(final Image image, final ImageObserver obs) {
        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        return Boolean.TRUE == SecurityKit.doPrivileged(new BoxedCode() {
            public Object run() {
                 boolean rc = toolkit.prepareImage(image, -1, -1, obs);
                 return rc ? Boolean.TRUE : Boolean.FALSE;
             }
          });
    }

    /**
     * Form values stored under the keys getSnapshot builds, plus the pane's vertical scroll
     * offset.
     */
    private static class Snapshot {
        HashArray values;
        int scrollY;
    }

    /**
     * Reapplies a Snapshot made by getSnapshot, looking up each named field under the same key
     * scheme; fields with no entry in the map keep their current values. Nothing is restored,
     * scroll position included, when there is no document or no map.
     */
    public void applySnapshot(Object snapshotObj) {
        DDocument doc = (DDocument) getDocument();
        Snapshot snapshot = (Snapshot) snapshotObj;
        HashArray map = snapshot.values;
        if (doc != null && map != null) {
            DInputElement domInput = null;
            DTextAreaElement domInput2 = null;
            NodeList nodeList;
            int i;
            nodeList = doc.getElementsByTagName("input");
            for (i = 0; i < nodeList.getLength(); i++) {
                domInput = (DInputElement) nodeList.item(i);
                String name = domInput.getName();
                String type = domInput.getType();
                if (name != null && type != null) {
                    // Text and hidden inputs use the bare name as key, the same key space as
                    // textareas, so same-named fields read the same entry.
                    if (type.equals("text") || type.equals("hidden")) {
                        String value = (String) map.get(name);
                        if (value != null) {
                            domInput.setValue(value);
                        }
                    } else if (type.equals("checkbox")) {
                        Boolean checked = (Boolean) map.get(name);
                        if (checked != null) {
                            domInput.setChecked(checked.booleanValue());
                        }
                    } else if (type.equals("radio") && domInput.getAttribute("value") != null) {
                        Boolean checked = (Boolean) map.get(name + "_" + domInput.getAttribute("value"));
                        if (checked != null) {
                            domInput.setChecked(checked.booleanValue());
                        }
                    }
                }
            }
            nodeList = doc.getElementsByTagName("textarea");
            for (i = 0; i < nodeList.getLength(); i++) {
                domInput2 = (DTextAreaElement) nodeList.item(i);
                String name = domInput2.getName();
                if (name != null) {
                    String value = (String) map.get(name);
                    if (value != null) {
                        domInput2.setValue(value);
                    }
                }
            }
            nodeList = doc.getElementsByTagName("select");
            for (i = 0; i < nodeList.getLength(); i++) {
                DSelectElement domSelect = (DSelectElement) nodeList.item(i);
                String name = domSelect.getName();
                if (name != null) {
                    // Options are matched by position, so a select whose options were reordered or
                    // changed in number gets its state back by index, not by option.
                    for (int j = 0; j < domSelect.getLength(); j++) {
                        DOptionElement option = (DOptionElement) domSelect.item(j);
                        Boolean selected = (Boolean) map.get(name + "_" + j);
                        if (selected != null) {
                            option.setSelected(selected.booleanValue());
                        }
                    }
                }
            }
            view.setPendingScrollY(snapshot.scrollY);
        }
    }

    /**
     * Records text, hidden, checkbox and radio inputs, textareas and select options into a
     * HashArray under the keys applySnapshot reads, plus the pane's scroll offset. Returns null
     * when there is no document.
     */
    public Object getSnapshot() {
        DDocument doc = (DDocument) getDocument();
        if (doc == null) {
            return null;
        }
        HashArray map = new HashArray(Defs.NO_SYNCHRONIZATION);
        DInputElement domInput = null;
        DTextAreaElement domInput2 = null;
        NodeList nodeList;
        int i;
        nodeList = doc.getElementsByTagName("input");
        if (nodeList != null) {
            for (i = 0; i < nodeList.getLength(); i++) {
                domInput = (DInputElement) nodeList.item(i);
                String name = domInput.getName();
                String type = domInput.getType();
                if (name != null && type != null) {
                    if (type.equals("text") || type.equals("hidden")) {
                        String value = domInput.getValue();
                        // A null value is stored as is for inputs, while the textarea loop below
                        // skips null values.
                        map.put(name, value);
                    } else if (type.equals("checkbox")) {
                        boolean checked = domInput.getChecked();
                        map.put(name, new Boolean(checked));
                    } else if (type.equals("radio") && domInput.getAttribute("value") != null) {
                        boolean checked = domInput.getChecked();
                        map.put(name + "_" + domInput.getAttribute("value"), new Boolean(checked));
                    }
                }
            }
        }
        nodeList = doc.getElementsByTagName("textarea");
        if (nodeList != null) {
            for (i = 0; i < nodeList.getLength(); i++) {
                domInput2 = (DTextAreaElement) nodeList.item(i);
                String name = domInput2.getName();
                if (name != null) {
                    String value = domInput2.getValue();
                    if (value != null) {
                        map.put(name, value);
                    }
                }
            }
        }
        nodeList = doc.getElementsByTagName("select");
        if (nodeList != null) {
            for (i = 0; i < nodeList.getLength(); i++) {
                DSelectElement domSelect = (DSelectElement) nodeList.item(i);
                String name = domSelect.getName();
                if (name != null) {
                    for (int j = 0; j < domSelect.getLength(); j++) {
                        DOptionElement option = (DOptionElement) domSelect.item(j);
                        // The key is the select name plus the option index, e.g. "color_2" for the
                        // third option of a select named color.
                        map.put(name + "_" + j, new Boolean(option.getSelected()));
                    }
                }
            }
        }
        map.sealObject();
        Snapshot snapshot = new Snapshot();
        snapshot.values = map;
        DocPane pane = getDocPane();
        // Without a pane the scroll offset is recorded as 0.
        snapshot.scrollY = pane != null ? pane.getScrollY() : 0;
        return snapshot;
    }
 
    static {
        // The system property is read once at class load, so changing it later does not change
        // viewNoframes.
        currentEvent = ThreadVar.create();
        viewNoframes = Defs.sysPropertyBoolean("ice.pilots.html4.view_noframes", false);
    }

// ==================== Dynamic Objects =====================    
    
    private static int dispatchIdFor(String name) {
        // Picks a candidate by length, and for length 11 by the fifth character, then confirms it
        // with a full comparison; the identity test lets interned names skip equals. "pageXOffset"
        // gives 3, while "pageZOffset" matches no candidate and "alert" fails the comparison with
        // "event", so both give 0.
        int id = 0;
        String interned = null;
        switch (name.length()) {
            default: break;
            case 17: interned = "DOMImplementation"; id = DISPATCH_DOM_IMPLEMENTATION; break;
            case 11:
                switch (name.charAt(4)) {
                    default: break;
                    case 'X': interned = "pageXOffset"; id = DISPATCH_PAGE_X_OFFSET; break;
                    case 'Y': interned = "pageYOffset"; id = DISPATCH_PAGE_Y_OFFSET; break;
                }
                break;
            case 13: interned = "ActiveXObject"; id = DISPATCH_ACTIVE_X_OBJECT; break;
            case 6: interned = "Option"; id = DISPATCH_OPTION; break;
            case 5: interned = "event"; id = DISPATCH_EVENT; break;
        }
        if (interned != null && interned != name && !interned.equals(name)) {
            id = 0;
        }
        return id;
    }

    /**
     * Only the two negative ids are calls; any other id yields the engine's void value.
     */
    private Object callWindowMethod(int id, Object[] argv, DynEnv dynenv) {
        if (id == DISPATCH_OPTION) {
            return createOption(argv);
        } else if (id == DISPATCH_ACTIVE_X_OBJECT) {
            return createActiveXObject(dynenv.toStr(argv, 0));
        } else {
            return dynenv.wrapVoid();
        }
    }
    
    private int setWindowValueById(int id, Object value, DynEnv dynenv) {
        return 1;
    }

    /**
     * Answers the positive ids: the DOM implementation comes from the document, and "event" comes
     * from whatever dispatchScriptEvent has pushed. Every other id gives null.
     */
    private Object getWindowValueById(int id, DynEnv dynenv) {
        switch (id) {
            default: return null;
            case DISPATCH_DOM_IMPLEMENTATION: return getDom();
            case DISPATCH_EVENT: return (DOMEvent) currentEvent.get();
        }
    }

    /**
     * Only Option and ActiveXObject calls are handled here; every other name, the value names
     * included, goes to the base Pilot.
     */
    public Object execDynamicMethodOnWindow(DynamicObject target, String name, Object[] argv, DynEnv dynenv) {
        int dispatchId = dispatchIdFor(name);
        if (dispatchId < 0) {
            return callWindowMethod(dispatchId, argv, dynenv);
        } else {
            return super.execDynamicMethodOnWindow(target, name, argv, dynenv);
        }
    }
    
    /**
     * Assigning to a method name returns 2 and changes nothing, and value names go to
     * setWindowValueById. Window event handler names are written to the body's attribute, or kept
     * in windowProperties until the body exists. All other names fall through to the base class.
     */
    public int setDynamicValueOnWindow(DynamicObject target, String name, Object value, DynEnv dynenv) {
        int dispatchId = dispatchIdFor(name);
        if (dispatchId < 0) {
            return 2;
        } else if (dispatchId > 0) {
            return setWindowValueById(dispatchId, value, dynenv);
        } else {
            int propertyId = windowPropertyId(name);
            if (propertyId >= 0) {
                DNode body = document.getDBody();
                if (body != null) {
                    body.setAttributeValue(propertyId, value, false);
                } else {
                    putPendingValue(propertyId, value);
                }
                return 1;
            } else {
                return super.setDynamicValueOnWindow(target, name, value, dynenv);
            }
        }
    }

    /**
     * Method names return a wrapped method, so a following call reaches execDynamicMethodOnWindow.
     * Handler names are read from the body or, before the body exists, from the pending table.
     */
    public Object getDynamicValueOnWindow(DynamicObject target, String name, DynEnv dynenv) {
        int dispatchId = dispatchIdFor(name);
        if (dispatchId < 0) {
            return dynenv.wrapMethod(target, name);
        } else if (dispatchId > 0) {
            return getWindowValueById(dispatchId, dynenv);
        } else {
            int propertyId = windowPropertyId(name);
            if (propertyId >= 0) {
                Object value;
                DNode body = document.getDBody();
                if (body != null) {
                    value = body.getAttributeValue(propertyId);
                } else {
                    value = getPendingValue(propertyId);
                }
                return value;
            } else {
                return super.getDynamicValueOnWindow(target, name, dynenv);
            }
        }
    }

    /**
     * The table is detached before copying, so values are applied only once. If the body still
     * does not exist at this point, they are dropped rather than kept for later.
     */
    void flushPendingValues() {
        HashArray table = windowProperties;
        windowProperties = null;
        if (table != null) {
            DNode body = document.getDBody();
            if (body != null) {
                HashArray.Iterator it = table.newIterator();
                it.start();
                while (!it.done()) {
                    HashArray.Entry en = it.entry();
                    body.setAttributeValue(en.index(), en.value, false);
                    it.next();
                }
            }
        }
    }

    private Object getPendingValue(int propertyId) {
        HashArray table = windowProperties;
        return table != null ? table.get(propertyId) : null;
    }
    
    /**
     * The table is created on the first pending write.
     */
    private void putPendingValue(int propertyId, Object value) {
        HashArray table = windowProperties;
        if (windowProperties ==  null) {
            windowProperties = table = new HashArray();
        }
        table.put(propertyId, value);
    }

    // Maps window event handler names to body attribute ids; -1 if not one of them.
    private int windowPropertyId(String name) {
        // For "onload", length 6 and third character 'l' select table value 78, which is returned
        // as 77. "onclick", length 7, fails the comparison with "onfocus" and returns -1.
        int id = 0;
        String interned = null;
        int length = name.length();
        switch (length) {
            default: break;
            case 8: interned = "onunload"; id = 87; break;
            case 7: interned = "onfocus"; id = 74; break;
            case 6:
                switch (name.charAt(2)) {
                    default: break;
                    case 'l': interned = "onload"; id = 78; break;
                    case 'b': interned = "onblur"; id = 70; break;
                }
                break;
        }
        if (interned != null && interned != name && !interned.equals(name)) {
            id = 0;
        }
        // Subtracting one turns the no-match 0 into -1 and shifts every table value down by one.
        return id - 1;
    }

    public final DynamicObject getDocumentObject() {
        return getDDocument();
    }

    protected Object getDom() {
        return document.getDom();
    }
    
    /**
     * Only the name "Msxml2.DOMDocument" is recognised, and it creates a new DDocument from the
     * document's DOM; any other name gives null.
     */
    protected Object createActiveXObject(String ObjectName) {
        if ("Msxml2.DOMDocument".equals(ObjectName)) {
            if (Debug.trace) {
                Debug.trace("WindowObj.script_ActiveXObject 2");
            }
            return document.getDom().createDDocument(this, false);
        } 
        return null;
    }
    
    /**
     * The first argument becomes the option's text and the second its value, with null arguments
     * turned into empty strings. Extra arguments are ignored, and with no arguments both stay
     * unset.
     */
    protected Object createOption(Object[] args) {
        DOptionElement option = (DOptionElement) document.newElement(HTML.TAG_OPTION);
        if (args.length >= 1) {
            Object text = args[0];
            option.setTextContent(text == null ? "" : text.toString());
            if (args.length >= 2) {
                Object value = args[1];
                option.setValue(value == null ? "" : value.toString());
            }
        }
        return option;
    }
    
    /**
     * Builds the style sheet from the PageData tied to the given storm.
     */
    public static DStyleSheet getUserStyleSheet(StormBase storm) {
        return UserAgentSheets.getDomStyleSheet(PageData.instanceFor(storm));
    }
    
    public static void addColorDefinition(String name, Color color) {
        LineDrawer.addColor(name, color);
    }
    
    /**
     * Runs handler obj for this node unless shouldDispatch rejects it. The event is pushed so
     * script reading window.event sees it, and is restored in finally even if the handler throws.
     * For type ids 5 and 7 the handler's result is inverted, and a false result cancels the
     * default action. A handler returning true for type 7 thus ends as false and calls
     * preventDefault.
     */
    protected void dispatchScriptEvent(DNode pass, DOMEvent event, Object obj) {
        if (obj != null && shouldDispatch(event, pass)) {
            DynamicObject target = eventTargetFor(pass, event);
            DOMEvent old = (DOMEvent) currentEvent.push(event);
            boolean retval;
            try {
                retval = evalEventHandler("ECMAScript", obj, event, target);
            } finally {
                currentEvent.restore(old);
            }
            if (event.typeId == 5 || event.typeId == 7) {
                retval = !retval;
            }
            if (!retval) {
                event.preventDefault();
            }
        }
    }

    /**
     * Body and frameset nodes get no target for type ids 13 and 14, the ids onLoadingDone and
     * resetForContentType fire on the body; every other node is its own target.
     */
    protected DynamicObject eventTargetFor(DNode pass, DOMEvent event) {
        DynamicObject target = pass;
        if ((pass.nameId == HTML.TAG_BODY || pass.nameId == HTML.TAG_FRAMESET)
                && (event.typeId == 13 || event.typeId == 14)) {
            target = null;
        }
        return target;
    }

    /**
     * A type 19 event reaching a form element runs only when the form itself is the target, not
     * when it bubbled up from inside. Otherwise case 19 falls through to the default, which
     * returns true.
     */
    protected boolean shouldDispatch(DOMEvent event, DNode pass) {
        switch (event.getTypeId()) {
            case 19: 
                if (pass instanceof DFormElement) {
                    if (event.getTarget() != pass) {
                        return false;
                    }
                }
            default: return true;    
        }
    }
    
    /**
     * Fires type 13 on each recorded frameset in the order renderFramesets collected them.
     */
    void fireOnLoadEvents(Vector v) {
        for(int i = 0; i < v.size(); i++) {
            DElement frameset = (DElement)v.elementAt(i);
            document.processEvent(13, frameset);
        }
    }

    /**
     * Walks the subtree of the first frameset depth first, building a Viewport tree. Each frameset
     * opens a grid, each frame becomes a child viewport with a divider, and leaving a frameset
     * closes its grid. If configureViewport accepts the tree, each frame is cleared and its URL
     * loaded. Nothing happens when the document has no frameset.
     */
    protected void renderFramesets() {
        NodeList frames = document.getElementsByTagName("frameset");
        if (frames.getLength() == 0) {
            return;
        }
        Viewport DrawSurface = new Viewport();
        Vector urls = new Vector();
        Vector ids = new Vector();
        Vector nodes =  new Vector();
        DNode fset, next;
        int[] rows;
        int[] cols;
        int[] rowUnits;
        int[] colUnits;
        String name;
        String urlname;
        String body;
        // count marks the outermost frameset, which creates framesetElements and gets no divider.
        int count = 1;

        next = fset = (DNode) frames.item(0);

// --------------------------------------------------------------------
//  parse frameset tree
// --------------------------------------------------------------------

        do {
            DElement el = (DElement) next;

            if (((DNode) el).nameId == HTML.TAG_FRAMESET) {
                String att;
                if ((att = el.getAttribute(HTML.ATTR_ONRESIZE)) != null) {
                    getViewportContainer().addComponentListener(new ResizeListener(el, document));
                }
                nodes.addElement(el);
                // The cols attribute fills rowUnits and rows, and the rows attribute fills
                // colUnits and cols. updateFrameset uses the same mapping, so the two must change
                // together.
                String rowLength = el.getAttribute(HTML.ATTR_COLS);
                String colLength = el.getAttribute(HTML.ATTR_ROWS);
				if (rowLength != null) {
					LengthList l = new LengthList(rowLength);
					rowUnits = l.getUnits();
					rows = l.getValues();
				} else {
					// A missing attribute becomes a single entry with unit 100 and value 1.
					rowUnits = new int[1];
					rows = new int[1];
					rowUnits[0] = 100;
					rows[0] = 1;
				}
				if (colLength != null) {
					LengthList l = new LengthList(colLength);
					colUnits = l.getUnits();
					cols = l.getValues();
				} else {
					colUnits = new int[1];
					cols = new int[1];
					colUnits[0] = 100;
					cols[0] = 1;
				}
                FramesDivider divider = null;
				if (count == 1) {
                   framesetElements = new Vector();
                   count = 0;
				} else {
                    // Nested framesets get a divider on the pane's divider component. It listens
                    // for mouse drags unless noresize is present with a value other than "false",
                    // and it takes frameborder and border from the parent frameset.
                    DocPane guestPane = view.pane;
                    Component divide = guestPane.getDividerComponent();
                    divider = new FramesDivider(divide);

                    att = el.getAttribute(HTML.ATTR_NORESIZE);
                    if (divide != null && (att == null || att.equalsIgnoreCase("false"))) {
                        divide.addMouseListener(divider);
                        divide.addMouseMotionListener(divider);
                    }
                    DElement parent = (DElement) el.getParentLink();
                    att = parent.getAttribute(HTML.ATTR_FRAMEBORDER);
                    if (att != null) {
                        divider.setProperty("frameborder", att);
                    }
                    att = parent.getAttribute(HTML.ATTR_BORDER);
                    if (att != null) {
                        divider.setProperty("border", att);
                    }
				}
                // The layout flag is 1 when the rows attribute lists more than one length and 2
                // otherwise; the element's index in framesetElements becomes its frameset id.
                if (colUnits.length > 1) {
                    framesetElements.addElement(el);
                    DrawSurface.beginFrameset(rowUnits, rows, colUnits, cols, 1, divider, framesetElements.indexOf(el));
                } else {
                    framesetElements.addElement(el);
                    DrawSurface.beginFrameset(rowUnits, rows, colUnits, cols, 2, divider, framesetElements.indexOf(el));
                }
            } else if (((DNode) el).nameId == HTML.TAG_FRAME) {
                // A missing src becomes an empty URL, which is later skipped rather than loaded; a
                // non-empty src is resolved against the document.
                urlname = el.getAttribute(HTML.ATTR_SRC);
                name = el.getAttribute(HTML.ATTR_NAME);
                if(urlname == null) {
                    urlname = "";
                }
                if(urlname.length() > 0){
                    urlname = document.resolveUrl(urlname);
                }

                // An empty name counts as no name when the child viewport is created.
                if (name != null && name.length() == 0){
                  name = null;
                }
                Viewport container = new Viewport(name);
                container.setFrameArrayMember();

                DocPane guestPane = view.pane;

                Component divide = guestPane.getDividerComponent();
                FramesDivider divider = new FramesDivider(divide);

                // A frame that addFramesetChild rejects is not recorded, so it gets no id, no URL
                // and no properties.
                if (DrawSurface.addFramesetChild(container, divider)) {
                    ids.addElement(container.getId());
                    urls.addElement(urlname);

                    String att;
                    att = el.getAttribute(HTML.ATTR_SCROLLING);
                    if (att != null) {
                        container.setProperty("scrolling", att);
                    }
                    att = el.getAttribute(HTML.ATTR_MARGINWIDTH);
                    if (att != null) {
                        container.setProperty("marginwidth", att);
                    }
                    att = el.getAttribute(HTML.ATTR_MARGINHEIGHT);
                    if (att != null) {
                        container.setProperty("marginheight", att);
                    }
                    DElement parent = (DElement) el.getParentLink();
                    att = parent.getAttribute(HTML.ATTR_FRAMEBORDER);
                    if (att != null) {
                        divider.setProperty("frameborder", att);
                    }
                    att = parent.getAttribute(HTML.ATTR_BORDER);
                    if (att != null) {
                        divider.setProperty("border", att);
                    }
                    att = el.getAttribute(HTML.ATTR_NORESIZE);
                    if (divide != null && (att == null || att.equalsIgnoreCase("false"))) {
                        divide.addMouseListener(divider);
                        divide.addMouseMotionListener(divider);
                    }
                }
            }
            // Only framesets are entered; a frame or any other child is passed over together with
            // its children. Otherwise the walk climbs parents until one has a next sibling and
            // closes each frameset it leaves, the outermost included when the walk climbs back to
            // it.
            if (((DNode) el).nameId == HTML.TAG_FRAMESET && next.getFirst() != null) {
                next = next.getFirst();
            } else {
                while (next != fset && next.next == null) {
                    next = next.parent;
                    if (next.getNameId() == HTML.TAG_FRAMESET) {
                        DrawSurface.endFrameset();
                    }
                }
                if (next != fset) {
                    next = next.next;
                }
            }
        } while (next != fset);

// --------------------------------------------------------------------
//  render frames
// --------------------------------------------------------------------

        if (configureViewport(DrawSurface)) {
            // ids and urls were filled in step, so index i pairs a frame's viewport with its URL.
            // Each frame is cleared to empty HTML first, and the load is skipped for an empty URL
            // or a history restore.
            for (int i = 0; i < ids.size(); i++) {
                body = (String) urls.elementAt(i);
                String targetFrameId = (String) ids.elementAt(i);

                this.clearContent("text/html", targetFrameId);
                if (body.length() != 0 && !fromHistory) {
                    ContentLoader loader = getUrlMaster().createLoader(body);
                    // The parent document's base URL is sent as the referer.
                    loader.setReferer(document.getDocumentBaseUrl());
                    if (renderFully) {
                        renderContentFully(loader, targetFrameId);
                    } else {
                        renderContent(loader, targetFrameId);
                    }
                }
            }
            if(fromHistory){
              firePropertyChange("viewport", null, "childrenReady");
            }
        }
        // Recorded even when configureViewport refused the layout, so onLoadingDone can still fire
        // events on the framesets.
        pendingFramesets = nodes;
    }
    /**
     * Recomputes only the unit arrays of one frameset, using the same cols-to-first mapping as
     * renderFramesets, and sends them under the element's index in framesetElements. An element
     * renderFramesets never saw gives index -1.
     */
    public void updateFrameset(DElement el) {
        if (el != null) {
            Viewport DrawSurface = getPilotViewport();
    
            int[] rowUnits, colUnits;
            
            String att = el.getAttribute(HTML.ATTR_COLS);
            if (att != null){
              LengthList l = new LengthList(att);
              rowUnits = l.getUnits();
            }else {
              rowUnits = new int[1];
              rowUnits[0] = 100;
            }
            att = el.getAttribute(HTML.ATTR_ROWS);
            if (att != null){
              LengthList l = new LengthList(att);
              colUnits = l.getUnits();
            }else{
              colUnits = new int[1];
              colUnits[0] = 100;
            }
    
            int frameset_id = framesetElements.indexOf(el);
    
            DrawSurface.updateFramesetInfo(frameset_id, rowUnits,colUnits);
        }
    }

    /**
     * True from construction and after each content reset, until stopLoading clears it.
     */
    private boolean loading;
    boolean isLoading() {
        return loading;
    }
    /**
     * Announces that rendering is finished and calls updateOutstanding on the painter factory,
     * then fires type 13 on the body. A frameset document without a body fires it on the framesets
     * renderFramesets recorded instead, and clears them, so a second call fires nothing.
     */
    public void onLoadingDone() {
        firePropertyChange("contentRendering", null, "finished");
        layoutState.updateOutstanding();
        DElement body = document.getDBody();
        if (body != null) {
            DOMEvent onLoadEvent = document.createDOMEvent(13, body);
            document.fireEvent(onLoadEvent);
        } else {
            Vector v  = pendingFramesets;
            pendingFramesets = null;
            if (v != null) {
                fireOnLoadEvents(v);
            }
        }
    }

    /**
     * Scrollbars are updated only when no lexer is active and both a body and a pane exist; the
     * document's right-to-left flag is passed along.
     */
    void finishContentRender() {
        firePropertyChange("contentRendering", null, "end");
        if (lexer == null) {
            if (document == null) {
                return;
            }
            if (document.getDBody() != null && view.pane != null) {
                view.pane.updateScrollbars(document.isRTL());
            }
        }
    }

    /**
     * Runs after a parse completes. A document flagged loaded is laid out as framesets unless
     * viewNoframes or loadSingleOnly is set. Otherwise the URL fragment becomes a pending anchor
     * and the viewport's margin properties are copied onto the body. In both cases meta refresh
     * tags are then honoured.
     */
    private void finalizeParsing(String location) {
        if (Debug.trace && document == null) {
            Debug.trace("finalize_parsing: Document is null");
        } 
        if (document == null) {
            return;
        }

        if( (document.loaded == true && (viewNoframes != true) && !(this.loadSingleOnly) )){
            
            renderFramesets();
        } else {
            if (location != null) {
                // For "page.html#sec", '#' at 9 gives 10, which is below the length 13, so "sec"
                // is used. "page.html#" gives 10, equal to the length, so there is no anchor; a
                // URL without '#' gives 0 and is skipped.
                int hashIndex = location.indexOf('#') + 1;
                if (hashIndex > 0 && hashIndex < location.length()) {
                    String anchor = location.substring(hashIndex);
                    view.setPendingAnchor(anchor);
                }
            }
            
            String s1 = (String) getViewportProperty("marginwidth");
            String s2 = (String) getViewportProperty("marginheight");

            if ( s1 != null || s2 != null ){
    
              DElement body = document.getDBody();
    
              if (body != null){
                if (s1 != null){
                    body.setAttributeById(HTML.ATTR_MARGINWIDTH, s1);
                }

                if (s2 != null){
                    body.setAttributeById(HTML.ATTR_MARGINHEIGHT, s2);
                }
                document.mutate();
              }
            }
        }
        // honour <meta http-equiv="refresh">
        DNode head = document.getHead();
        if (head != null) {
            DNode meta;
            DElement el;
            // Only direct children of head are checked, and each refresh meta schedules its own
            // redirect, so several tags post several actions.
            for(meta = head.getFirst(); meta != null; meta = meta.next) {
                if (meta.getNameId() != HTML.TAG_META) {
                    continue;
                } 
                el = (DElement) meta;
                String att = el.getAttribute(HTML.ATTR_HTTP_EQUIV);
                if (att != null && att.equalsIgnoreCase("refresh")) {
                    att = el.getAttribute(HTML.ATTR_CONTENT);
                    if (att != null) {
                        scheduleRefresh(att);
                    }
                }
            }
        }
    }

    /**
     * A loaded document reports rendering end and zero outstanding images at once; any other
     * document asks the renderer to schedule a refresh. Without a document nothing happens.
     */
    public void parsingDone() {
        if (document != null && document.loaded) {
            firePropertyChange("contentRendering", null, "end");
            firePropertyChange("outstandingImages", null, "0");
        } else if (document != null) {
            view.scheduleRefresh(true);
        }
    }

    /**
     * Reads headers and body from the loader and parses them into document. The lexer stays in the
     * field for the whole call and is cleared in the outer finally, even on failure. The stream is
     * marked so the body can be parsed a second time for the Japanese fallback.
     */
    private void parseLoaderContent(ContentLoader loader) throws IOException {
        DOMBuilder builder = new DOMBuilder(document, this);
        Lex2 lexer0 = new Lex2(builder);
        lexer = lexer0;
        // Cookies come from the loader, falling back to the shared PageData set when the loader
        // has none.
        document.cookies = loader.getCookieSet();

        if (document.cookies == null) {
            document.cookies = settings.getCookieSet();
        }
        try {
            // Header indices start at 1, and the loop stops at the first missing key or value.
            // Set-Cookie headers go to the document; all other headers except Content-Type are
            // stored as "_http_" plus the lowercased key, which getPageInfo reads.
            for(int i = 1;;i++){
               String key;
               String value;
               key = loader.getHeaderFieldKey(i);
               value = loader.getHeaderField(i);

               if(key == null || value == null){
                  break;
               }

               if(key.equalsIgnoreCase("set-cookie")){
                  document.setCookie(value);
               }else if (key.equalsIgnoreCase("content-type")){
                 // For "text/html; charset=UTF-8", "charset" is at 11 and '=' at 18, so encoding
                 // becomes "UTF-8" and is then forced. A charset at index 0 is not honoured.
                 int charsetIndex = value.indexOf("charset");
                 if (!forcedEncoding && charsetIndex > 0) {
                    int eq = value.indexOf('=', charsetIndex);
                    if (eq > 0) {
                       encoding = value.substring(eq+1).trim();
                       forcedEncoding = true;
                    }
                 }
               } else {
                  document.putDocData(
                           "_http_".concat(key.toLowerCase()),
                           value);
               }
            }

            // The request-side Cookie and referer are copied too; any failure here is ignored so
            // the body is still read.
            try {
                String cookie;
                if ((cookie = loader.getRequestProperty("Cookie")) != null) {
                    document.setCookie(cookie);
                }
                if ((cookie = loader.getRequestProperty("referer")) != null) {
                    document.putDocData(
                           "_http_referer", 
                           cookie);
                }
            } catch (Throwable t) {
                // ignore
            }

            InputStream data = loader.getInputStream();
            if (data == null) {
                throw new IOException("Could not connect to: " + loader.getLocation());
            }
            // ready becomes true only after setup succeeds. If setup throws, the stream is closed
            // here; otherwise the parse's finally closes it.
            boolean ready = false;
            try {
                // Streams without mark support are wrapped so reset can rewind to the start, and
                // the mark limit of Integer.MAX_VALUE keeps the whole body replayable.
                if (!data.markSupported()) {
                    data = new BufferedInputStream(data);
                }
                data.mark(Integer.MAX_VALUE);

                String location = loader.getLocation();
                if (location != null) {
                    firePropertyChange("location", null, location);
                }

                document.setCharsetLocale(encoding);

                lexer0.initFromStream(data, encoding);
                if (forcedEncoding) {
                    builder.setEncodingChanged(true);
                }
                ready = true;
            } finally {
                if (!ready) {
                    data.close();
                }
            }

            try {
                lexer0.parse();
                if (Debug.trace && document == null) {
                    Debug.trace("do_parse: Document is null");
                }
                if (document != null) {
                    document.setCharsetLocale(lexer0.getEncoding2());
                } 
                // When the default locale is Japanese and the first pass leaves needsRender false
                // with no forced or changed encoding, the document is reset and the same bytes are
                // parsed again with JISAutoDetect.
                if (japaneseLocale && !document.needsRender && !forcedEncoding && !builder.isEncodingChanged()) {
                  builder.setEncodingChanged(true);
                  document.reset();
                  document.setCharsetLocale("JISAutoDetect");
                  lexer0.resetByteRead();
                  data.reset();
                  lexer0.initFromStream(data, "JISAutoDetect");
                  lexer0.resetForSource("JISAutoDetect");
                  lexer0.parse();
                }
                // After either pass, the lexer's reported encoding replaces encoding, the parsed
                // text is kept for getLastParsedSource, and listeners receive the encoding.
                encoding = lexer0.getEncoding2();
                parsedSource = lexer0.getParsedString();
                firePropertyChange("encoding", null, encoding);
            } catch (OutOfMemoryError e) {
               // Running out of memory becomes an ICEException, and runtime errors from the lexer
               // are reported as a plain IOException, so callers see one failure type.
               throw new ICEException(1, 3, 2);
            } catch (RuntimeException e) {
                if (Debug.ex) {
                    Debug.ex(e);
                }
                if (Debug.trace) {
                    Debug.trace("Do not be scared - this exception is caught!");
                }
                throw new IOException("Parsing problem");
            } catch (IOException e) {
                throw e;
            } finally {
                data.close();
            }
        } finally {
            lexer = null;
        }
    }

    /**
     * fromHistory is set before parsing so renderFramesets sees it. The active parse count covers
     * only the parse itself; finalizeParsing runs afterwards and is skipped when parsing throws.
     */
    public void parse(ContentLoader loader) throws IOException {
        fromHistory = loader.isFromHistory();
        synchronized(this) {
            activeParseCount += 1;
        }
        try {
            parseLoaderContent(loader);
        } finally {
            synchronized(this) {
                activeParseCount -= 1;
            }
        }
        finalizeParsing(loader.getLocation());
    }

    /**
     * A null handler is rejected here, although dispose sets the field to null.
     */
    public void setDefaultEventHandler(DefaultEventHandler handler) {
        if (handler == null) {
            throw new IllegalArgumentException();
        }
        this.defaultEventHandler = handler;
    }

    public DefaultEventHandler getDefaultEventHandler() {
        return defaultEventHandler;
    }

    /**
     * Both listener methods replace the array while holding the instance lock, the same lock that
     * guards activeParseCount.
     */
    public void removePersistentDOMEventListener(String type, EventListener listener, boolean capture) {
        synchronized(this) {
            persistentListeners = ListenerList.removeListener(persistentListeners, type, capture, listener);
        }
    }

    public void addPersistentDOMEventListener(String type, EventListener listener, boolean capture) {
        synchronized(this) {
            persistentListeners = ListenerList.addListener(persistentListeners, type, capture, listener);
        }
    }

    /**
     * Low memory is handled the same way as a stop request.
     */
    public void onLowMemory() {
        stopLoading();
    }

    public void stopLoading() {
        loading = false;
        layoutState.stopImages();
    }

    public void stopImageAnimation() {
        view.autoRepaint = false;
    }

    /**
     * Prepares for new content of the given type. Type 14 is fired on the old body before the view
     * and document are reset, so handlers still see the old page; the painter factory is released
     * and replaced. HTML mode is on when "html" appears after the first character or "unknown"
     * appears anywhere, so "text/html" turns it on and a bare "html" does not.
     */
    private void resetForContentType(String oldContentType) {
        loading = true;
        framesetElements = null;
        document.processEvent(14, document.getDBody());
        view.reset();
        layoutState.releaseAll();
        layoutState = new ElementPainterFactory(this);
        if (document == null) {
            System.out.println("null doc 1");
        } else {
            document.reset();
        }
        view.initEventListener();
        if (LayoutContext.forceGcEnabled) {
            System.gc();
        }
        String tmp = oldContentType.toLowerCase();
        if (Debug.trace) Debug.trace("contentType ==" + oldContentType + " tmp == " + tmp);
        if ((tmp.indexOf("html")> 0) || (tmp.indexOf("unknown") >= 0)){
           document.setHtmlMode(true);
        }else{
           document.setHtmlMode(false);
        }
        // Encoding falls back to configuredEncoding, then a charset in the type wins:
        // "text/html;charset=Shift_JIS" gives "Shift_JIS". The indices come from the lowercased
        // copy but are applied to the original string.
        encoding = configuredEncoding;
        int charsetIndex = tmp.indexOf("charset");
        if (charsetIndex > 0) {
            int eq = oldContentType.indexOf('=', charsetIndex);
            if (eq > 0) {
                encoding = oldContentType.substring(eq+1).trim();
            }
        }
        // Font settings are reread and the title is cleared for the new page.
        applyFontSettings();
        firePropertyChange("title", null, "");
    }

    /**
     * Counted as an active parse, the same as parse, while the reset runs.
     */
    public void clear(String oldContentType) {
        synchronized(this) {
            activeParseCount += 1;
        }
        try {
            resetForContentType(oldContentType);
        } finally {
            synchronized(this) {
                activeParseCount -= 1;
            }
        }
    }

    /**
     * Resuming reapplies settings and relayouts through refresh, while suspend only resets the
     * view.
     */
    public void resume() {
        refresh();
    }

    public void suspend() {
        if (view != null) {
            view.reset();
        }
    }

    public void setZoom(int value) {
        view.setBaseFontSize(value);
    }

    /**
     * Rereads the font properties, marks the document changed and asks the view to repaint or
     * relayout.
     */
    public void refresh() {
        applyFontSettings();
        document.mutate();
        view.repaintOrRelayout();
    }

    /**
     * Evaluated once when the class loads, so a later change of the default locale does not affect
     * the Japanese re-parse in parseLoaderContent.
     */
    private static boolean japaneseLocale = "ja".equals(Locale.getDefault().getLanguage());

    /**
     * System properties override animation and font settings on each call. Sizes below 4 are
     * ignored. A NumberFormatException from either size skips the properties after it, so a bad
     * minFontSize leaves baseFontSize and the family unapplied.
     */
    private void applyFontSettings() {
        view.autoRepaint = Defs.sysPropertyBoolean("ice.pilots.html4.imageAnimation", true);
        try {
            String spec = Defs.sysProperty("ice.pilots.html4.minFontSize");
            if (spec != null) {
                int dim = LineDrawer.parseInt(spec);
                if (dim >= 4) {
                    settings.resources.setMinSize(dim);
                }
            }
            spec = Defs.sysProperty("ice.pilots.html4.baseFontSize");
            if (spec != null) {
                int dim = LineDrawer.parseInt(spec);
                if (dim >= 4) {
                    settings.resources.setBaseSize(dim);
                }
            }
            spec = Defs.sysProperty("ice.pilots.html4.baseFontFamily");
            if (spec != null) {
                settings.resources.setFontFamily(spec);
            }
        } catch (NumberFormatException nfe) {
        }
    }

    /**
     * Finishes a parse that appendContent started, then drops the lexer and finalizes with no
     * location, so no anchor is set. An IOException is only traced, and finalization still runs.
     */
    void resumeParsing() {
        if (lexer != null && appendPending) {
            appendPending = false;
            try {
                lexer.parse(false, true);
            } catch (IOException ioe) {
                if (Debug.ex) {
                    Debug.ex(ioe);
                }
            }
            lexer = null;
            finalizeParsing(null);
        }
    }

    /**
     * The first call with no lexer clears the viewport to empty HTML and starts a new lexer with
     * newpage true; later calls append to the same lexer until resumeParsing ends it. During a
     * loader parse the field holds the lexer parseLoaderContent set, so content goes into that
     * parse.
     */
    void appendContent(String contents) {
        boolean newpage = false;
        if (lexer == null) {
            clearContent("text/html", getViewportId());
            DOMBuilder builder = new DOMBuilder(document, this);
            lexer = new Lex2(builder);
            appendPending = true;
            newpage = true;
        }
        lexer.appendGeneratedContent(contents);
        try {
            lexer.parse(newpage, false);
        } catch (IOException ioe) {
            if (Debug.ex) {
                Debug.ex(ioe);
            }
        }
    }
    /**
     * No engine for the language counts as true, so the default action is not cancelled, except
     * for type ids 5 and 7, where dispatchScriptEvent inverts the result.
     */
    private boolean evalEventHandler(String engineName, Object impl, DynamicObject event, DynamicObject target) {
        Scripter engine = getStorm().getScripter(engineName);
        if (engine == null) {
            return true;
        } else {
            return engine.evalEventHandler(getPilotViewport(), target, impl, event);
        }
    }
    
    /**
     * Null or empty code and unknown languages yield null without evaluating anything.
     */
    Object evalScript(String language, String code, String url, int startingLine) {
        if (code == null || code.length() == 0) {
            return null;
        }
        Scripter engine = getStorm().getScripter(language);
        if (engine == null) {
            return null;
        } else {
            return engine.eval(getPilotViewport(), code, url, startingLine);
        }
    }

    /**
     * Each call builds a new Search over the current document and view.
     */
    public Search getSearch() {
        return new Search(document, view);
    }
    public String getSelectedText() {
        return view.selection.toString();
    }

    /**
     * After dispose view is null, so this prints a message and returns null.
     */
    public DocPane getDocPane() {
        if (view == null) {
            System.out.println("csslayout is null");
            return null;
        } else {
            return view.pane;
        }
    }

    public TheView getView() {
        return view.view;
    }

    final LayoutContext getRenderer() {
        return view;
    }

    public DDocument getDDocument() {
        return document;
    }

    public final Document getDocument() {
        return getDDocument();
    }
    /**
     * A null href scrolls to the top, and a known anchor scrolls to its y position. An unknown
     * "top", in any case, also scrolls to the top; other unknown names do nothing. The horizontal
     * position is always reset to 0.
     */
    public void gotoRef(String href) {
        DocPane pane = view.pane;
        if (pane == null) {
            return;
        }
        if (href == null) {
            pane.setScrollPosition(0, 0);
        } else {
            int location = view.getAnchorY(href);
            if (location >= 0) {
                pane.setScrollPosition(0, location);
            } else if ("top".equalsIgnoreCase(href)) {
                pane.setScrollPosition(0, 0);
            }
        }
    }

    public boolean refExists(String ref) {
        return view.hasAnchor(ref);
    }

    void runCode(String code) {
        sendToViewport(code);
    }

    /**
     * Returns null when document.loaded is true, because createRenderer builds a print renderer
     * only for documents not flagged loaded.
     */
    public StormPrinter createPrinter() {
        return (StormPrinter) createRenderer("print", document);
    }

    /**
     * A viewport encoding property overrides configuredEncoding before the component is built.
     * Returns null when init found no factory or the factory has no pane.
     */
    public Component createComponent() {
        String myEncoding = (String) getViewportProperty("encoding");
        if (myEncoding != null) {
            configuredEncoding = myEncoding;
        }
        if (componentFactory != null) {
            DocPaneXml pane = componentFactory.getDocPane();
            if (pane != null) {
                // 0: automatic, 1: scrolling "yes", 2: scrolling "no"
                int scrollable = 0;
                String value = (String) getViewportProperty("scrolling");
                if (value != null) {
                    if (value.equalsIgnoreCase("yes")) {
                        scrollable = 1;
                    } else if (value.equalsIgnoreCase("no")) {
                       scrollable = 2;
                    }
                }
                pane.onCursorChanged(scrollable);
                pane.initialize(this, view);
                return pane.createFrameComponent();
            }
        }
        return null;
    }

    /**
     * parseLoaderContent stored the keys lowercased, so hdr must be lowercase, e.g.
     * "last-modified"; "referer" comes from the request.
     */
    public String getPageInfo(String hdr) {
        return document.getDocData("_http_".concat(hdr));
    }

    /**
     * Returns the configured encoding, not the detected one held in encoding.
     */
    public String getEncoding() {
        return configuredEncoding;
    }

    public void setEncoding(String encoding) {
        configuredEncoding = encoding;
    }

    /**
     * Fills in and returns the passed dimension, leaving it unchanged when there is no pane.
     */
    public Dimension getViewDimension(Dimension dim) {
        if (view.pane != null) {
            dim.width = view.pane.getPaneWidth();
            dim.height = view.pane.getPaneHeight();
        }
        return dim;
    }

    public Dimension getDocumentDimension(Dimension dim) {
        dim.width = view.getContentWidth();
        dim.height = view.getContentHeight();
        return dim;
    }

    /**
     * Builds a CSS cascade for the kind and a renderer over it. "screen" and "none" give a
     * LayoutContext, and "print" gives a PagePrinter only for documents not flagged loaded, null
     * otherwise. Any other kind throws, so init depends on the factory's pane name being one of
     * these.
     */
    protected LayoutContext createRenderer(String kind, DDocument document) {
        CssCascade engine = new CssCascade(kind, settings, document);
        LayoutContext result = null;
        if (kind.equals("screen") || kind.equals("none")) {
            result = new LayoutContext(settings, document, engine);
        } else if (kind.equals("print")) {
            if (!document.loaded) {
                result = new PagePrinter(settings, document, engine);
            }
        } else {
            throw new IllegalArgumentException();
        }
        return result;
    }

    /** Whether the pilot still shows a document; false once disposed. */
    boolean isActive() {
        return document != null && view != null;
    }

    /**
     * The factory, view, painters and document are reset before their fields are nulled, after
     * which isActive returns false; super.dispose runs last.
     */
    public void dispose() {
        persistentListeners = null;
        defaultEventHandler = null;
        if (componentFactory != null) {
            componentFactory.initialize();
        }
        view.reset();
        layoutState.releaseAll();
        document.reset();
        componentFactory = null;
        view = null;
        layoutState = null;
        document = null;
        windowProperties = null;
        super.dispose();
    }

    /**
     * Must run before the other methods. It takes the PageData for the storm and loads the factory
     * class "ice.pilots.html4." + threadName + ".TheFactory". A missing class is only traced, and
     * it leaves a "none" renderer and no component.
     */
    public void init(String threadName) {
        super.init(threadName);
        settings = PageData.instanceFor(getStorm());
        loadSingleOnly = settings.getLoadSingleOnly(); 
        String name = new StringBuffer("ice.pilots.html4.").append(threadName).append(".TheFactory").toString();
        try {
            Class cls = ClassLookupFallback.loadClass(name);
            componentFactory = (ComponentFactory) cls.newInstance();
        } catch (Exception e) {
           if (Debug.ex) {
              Debug.ex(e);
           }
        }

// --------------------------------------------------------------------
//  force defaults
// --------------------------------------------------------------------
        configuredEncoding = Defs.sysProperty("ice.pilots.html4.defaultEncoding");
        // The document is created before the painter factory and the renderer, because
        // createRenderer takes it.
        document = DOM.getOrCreateInstance(settings).createDDocument(this, true);
        layoutState = new ElementPainterFactory(this);

        String rendererKind;
        if (componentFactory == null) {
            rendererKind = "none";
        } else {
            rendererKind = componentFactory.getPaneName();
        }

        view = createRenderer(rendererKind, document);
        defaultEventHandler = new KeyNavigationHandler(this);
    }
    /**
     * Starts in the loading state with no encodings and no frameset list; init sets up everything
     * else.
     */
    public ThePilot() {
        renderFully = false;
        framesetElements = null;
        loadSingleOnly = false;
        configuredEncoding = null;
        encoding = null;
        loading = true;
    }
}
