/*
 * Builds the box tree for an HTML document, lays it out, paints it, and turns DOM and UI events
 * into box updates. As a capture listener, handleEvent either patches boxes in place or calls
 * document.mutate(), after which repaintOrRelayout sees the mutation count differ from
 * layoutMutation and posts a delayed RemoveOnloadBlockerAction. relayout rebuilds the tree through
 * rebuildLayout and layoutChildren when the counts differ, then lays out topBox and the float,
 * positioned and overlay lists. findBoxAt hit-tests those layers for hover, press, selection and
 * heading lookups, and box state is guarded by the getLock object.
 */
package ice.pilots.html4;

import ice.debug.Debug;
import ice.util.Defs;
import ice.util.ICEException;
import ice.util.memory.MemoryManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import ice.dombase.HTML;

class LayoutContext implements EventListener {
    /**
     * Set by the first type-13 event and cleared by a type-14 event; while it is set, further
     * type-13 events neither mutate the document nor relayout.
     */
    private boolean inMutationBatch=false;
    /**
     * Static, so it is shared by every instance: restoreScroll clears it the first time it scrolls
     * to an anchor, and only that first scroll goes through EventQueue.invokeLater.
     */
    private static boolean canDeferScroll=true;
    /**
     * Upper bound in milliseconds, from ice.pilots.html4.maxRefreshDelay (default 500), after
     * which scheduleRefresh posts another refresh even though one is already scheduled.
     */
    final long maxRefreshDelay;
    /**
     * Delay in milliseconds, from ice.pilots.html4.refreshDelay (default 50), given to each posted
     * RemoveOnloadBlockerAction.
     */
    final long refreshDelay;
    private long lastRefreshTime;
    /**
     * Anchor for a drag whose start point hits no text box; updateSelection takes it from the end
     * box once and clearSelectionState resets it.
     */
    private int selectionStartOffset;
    private DNode selectionStartNode;
    /**
     * Both set by loadFocusOutline; a null colour or zero width makes paintContent draw no frame
     * outline.
     */
    private int focusOutlineWidth;
    private Color focusOutlineColor;
    /**
     * Written by getVisibleHeadings with the pane scroll offsets and by updateSelection with the
     * absolute y of the two drag points; isNodeVisible reads them as a vertical band.
     */
    private int scrollY;
    private int scrollX;
    private Rectangle tempRect;
    /**
     * Position and scroll of the last hover hit test; lastPosX of -1 means no position is known,
     * which stops relayoutView from restoring hover.
     */
    private int lastScrollY;
    private int lastScrollX;
    private int lastPosY;
    private int lastPosX;
    /**
     * Counts presses that each follow the previous one within 400 ms; reset to 0 when the hover
     * target changes or the mouse leaves.
     */
    private int clickCount;
    private long lastClickTime;
    /**
     * Box and node under the mouse at the last press, compared with the hover target on release to
     * decide whether a click event is synthesized.
     */
    private DNode pressTarget;
    private DNode hoverTarget;
    private Box pressedBox;
    private Box hoverBox;
    /**
     * Receives the point written by findBoxAt during hover tests and is then used as the position
     * of dispatched mouse events.
     */
    private Point mousePoint;
    private boolean layoutEnabled;
    /**
     * While positive, layoutChildren sets it to 200 and skips the low-memory check.
     */
    private int lowMemoryCounter;
    int layoutPass;
    /**
     * True after resetState and until rebuildLayout finishes; relayoutView skips its own
     * resetState call while it is true.
     */
    private boolean treeDirty;
    /**
     * Set whenever this class changes the selection, so clearSelectionState empties and repaints
     * only when needed.
     */
    boolean selectionChanged;
    DRange selection;
    /**
     * Set when a laid-out box has a style image with FLAG_4 in imageFlags; reported through
     * hasPendingFloats.
     */
    private boolean hasFloatingBoxes;
    private FocusManager focusManager;
    Box focusedBox;
    /**
     * Consumed by restoreScroll after layout; a pending anchor takes precedence and only a value
     * above 0 is applied.
     */
    private int pendingScrollY;
    private String pendingAnchor;
    /**
     * Maps the lower-cased name attribute of each laid-out A element to that element, for
     * getAnchorY and hasAnchor.
     */
    private Hashtable elementIdMap;
    /**
     * These three lists hold boxes outside topBox's tree; findBoxAt tests floatBoxes in unscrolled
     * coordinates and the other two in scrolled ones.
     */
    ContentSize overlayBoxes;
    private TableLayout floatBoxes;
    private BoxPainter positionedBoxes;
    /**
     * Maps a box to a replacement box; layoutChildren swaps in the replacement for a parentless
     * box before laying out its children, and rebuildLayout clears the map afterwards.
     */
    Hashtable pendingBoxes;
    /**
     * One-shot boxes that layoutChildren resolves against the next child box it builds, the first
     * before and the other after that child's subtree, clearing each once used.
     */
    Box pendingAfterBox;
    Box pendingFirstBox;
    /**
     * Parent that new boxes are attached under during rebuildLayout; createTextBox replaces it
     * with the result of resolveBox, so layoutChildren reads it back after each child.
     */
    private Box currentBox;
    /**
     * Counter vector set by setPendingBoxes while a child is built; layoutChildren takes it and
     * pops its counters once that child's subtree is done.
     */
    private Vector pendingVector;
    private CounterStore painterRegistry;
    /**
     * Maps a node to an array of alternative BoxStyle2 objects indexed by change type, read by
     * getStyleFor and updated by applyStyleRules.
     */
    Hashtable styleTables;
    boolean autoRepaint;
    /**
     * Accepted range in setBaseFontSize is 1 to 4096; the constructor starts it at 256.
     */
    int baseFontSize;
    boolean needsLayout;
    boolean refreshScheduled;
    /**
     * Mutation count of the document that the current box tree was built for; any difference from
     * document.getMutation() marks the layout stale.
     */
    int layoutMutation;
    OutlineLayer layers;
    protected boolean inPrintMode;
    TheView view;
    DocPaneXml pane;
    protected CssCascade matcher;
    DDocument document;
    protected Box topBox;
    PageData styleContext;

    static {
        canDeferScroll=true;
    }

    /**
     * Guards topBox, the box lists, the style tables and the hover and press fields during
     * rebuild, layout, paint and anchor lookups.
     */
    private Object lock;
    static final byte FLAG_16=(byte)16;
    static final byte FLAG_8=(byte)8;
    static final byte FLAG_4=(byte)4;
    static final byte FLAG_2=(byte)2;
    static final byte FLAG_1=(byte)1;
    static final byte FLAG_0=(byte)0;
    int[] scratchInts;
    /**
     * From ice.browser.forcegc; when true, rebuildLayout calls System.gc() twice before laying out
     * the children.
     */
    static final boolean forceGcEnabled;

    /**
     * Setting listeners to null first drops whatever listeners the document node held, and the
     * true argument registers in the capture phase so events on any descendant reach handleEvent.
     */
    public void initEventListener() {
        ((DNode)document).listeners=null;
        document.addEventListener("load",this,true);
        document.addEventListener("unload",this,true);
        document.addEventListener("focus",this,true);
        document.addEventListener("blur",this,true);
        document.addEventListener("CSSModified",this,true);

        document.addEventListener("DOMAttrModified",this,true);
        document.addEventListener("DOMNodeInserted",this,true);
        document.addEventListener("DOMNodeRemoved",this,true);
        document.addEventListener("DOMSubtreeModified",this,true);
    }

    /**
     * The point is mapped to a box and its node; a text node at either end of the selection is
     * also checked by character offset, so with startOffset 5 a hit at offset 3 of the start node
     * returns false.
     */
    public boolean isInSelection(int x,int y,int scrollX,int scrollY) {
        Point point;
        Box box;
        DNode node;
        point=new Point();
        box=findBoxAt(x,y,scrollX,scrollY,point);

        if(box==null) {
            return false;
        }
        node=box.getNode();

        if(selection.isSelected(node)) {
            if(node instanceof DTextNode) {
                if(node==selection.startNode) {
                    if(((TextNodeBox)box).offsetAtX(point.x,true)<selection.startOffset) {
                        return false;
                    }
                } else if(node==selection.endNode&&((TextNodeBox)box).offsetAtX(point.x,true)>selection.endOffset) {
                    return false;
                }

            }
            return true;
        }
        return false;
    }

    /**
     * Assumes the body holds at least one text node; the range runs from offset 0 of the first to
     * the full length of the last.
     */
    public void setSelectionAll() {
        DTextNode textnodeLast;
        DTextNode textnodeFirst;
        textnodeFirst=firstTextNode(document.getDBody());
        textnodeLast=lastTextNode(document.getDBody());
        selection.setRange(textnodeFirst,0,textnodeLast,textnodeLast.getLength());
        selectionChanged=true;
        pane.reqRepaint();
    }

    /**
     * Searches the last child subtree of node, then those of each earlier sibling of node, and
     * returns the first text node met from the end; a null node yields null, which ends the
     * recursion on leaves.
     */
    private DTextNode lastTextNode(DNode node) {
        DTextNode textnode;
        DNode node0;
        if(node instanceof DTextNode) {
            return (DTextNode)node;
        }

        for(node0=node;node0!=null;node0=node0.getPrevious()) {
            textnode=lastTextNode(node0.getLast());

            if(textnode!=null) {
                return textnode;
            }

        }

        return null;
    }

    /**
     * Mirror of lastTextNode: searches the first child subtree of node and then those of each
     * later sibling.
     */
    private DTextNode firstTextNode(DNode node) {
        DTextNode textnode;
        DNode node0;
        if(node instanceof DTextNode) {
            return (DTextNode)node;
        }

        for(node0=node;node0!=null;node0=node0.getNext()) {
            textnode=firstTextNode(node0.getFirst());

            if(textnode!=null) {
                return textnode;
            }

        }

        return null;
    }

    /**
     * Uses a new selection from createSelection, so the user's selection is untouched, and writes
     * the pane scroll into the scrollX and scrollY fields.
     */
    public String[] getVisibleHeadings() {
        int startOffset;
        DRange selection;
        Box box1;
        Box box2;
        Dimension size;
        Point point2;
        TheView view;
        int i;
        int j;
        DNode dnode;
        DNode dnode2;
        int endOffset;
        selection=document.createSelection();
        view=(TheView)document.getDefaultView();
        point2=new Point(pane.getScrollX(),pane.getScrollY());
        size=new Dimension(pane.getPaneWidth(),pane.getPaneHeight());
        scrollX=point2.x;
        scrollY=point2.y;
        dnode=null;
        dnode2=null;
        endOffset=0;
        startOffset=0;
        Point pos=new Point();
        box1=findBoxAt(0,0,point2.x,point2.y,pos);

        i=0;

        // Scans rows from the top on a 10-pixel grid until a text box is hit; for an 800x600 pane
        // rows 0 to 590 and columns 0 to 790 are tried.
        while(i<size.height&&!(box1 instanceof TextNodeBox)) {
            for(j=0;j<size.width&&!(box1 instanceof TextNodeBox);j+=10) {
                box1=findBoxAt(j,i,point2.x,point2.y,pos);
            }
            i+=10;
        }

        if(box1!=null&&box1 instanceof TextNodeBox) {
            dnode=box1.getNode();
            endOffset=((TextNodeBox)box1).offsetAtX(pos.x,true);
        }
        pos.y=0;
        pos.x=0;
        // The second scan runs backwards from the bottom-right corner, with columns stopping above
        // 0, to find the last visible text box.
        box2=findBoxAt(size.width,size.height,point2.x,point2.y,pos);
        i=size.height-10;

        while(i>0&&!(box2 instanceof TextNodeBox)) {
            for(j=size.width-10;j>0&&!(box2 instanceof TextNodeBox);j-=10) {
                box2=findBoxAt(j,i,point2.x,point2.y,pos);
            }
            i-=10;
        }

        if(box2!=null&&box2 instanceof TextNodeBox) {
            dnode2=box2.getNode();
            startOffset=((TextNodeBox)box2).offsetAtX(pos.x,false);
        }

        // Returns null when either scan found no text box; otherwise the headings of the range
        // from the first hit to the last.
        if(dnode!=null&&dnode2!=null) {
            selection.setRange(dnode,endOffset,dnode2,startOffset);
            return selection.getHeadings();
        } else {
            return null;
        }

    }

    /**
     * Clearing refreshScheduled lets the next scheduleRefresh post a new action at once.
     */
    void revalidatePane() {
        if(pane!=null) {
            pane.revalidate();
        }
        refreshScheduled=false;
    }

    /**
     * Does nothing while the layout is current; a blocking call also adds this object as an onload
     * blocker before posting the action.
     */
    void scheduleRefresh(boolean blocker) {
        if(!isLayoutCurrent()) {
            if(!refreshScheduled||blocker) {
                refreshScheduled=true;
                lastRefreshTime=System.currentTimeMillis();
                needsLayout=false;
                if(blocker) {
                    document.pilot.getPilotViewport().addOnloadBlocker(this);
                }
                new RemoveOnloadBlockerAction(this,blocker).postToEventThread(refreshDelay);
            } else if(System.currentTimeMillis()-lastRefreshTime>maxRefreshDelay) {
                needsLayout=false;
                new RemoveOnloadBlockerAction(this,false).postToEventThread(refreshDelay);
                lastRefreshTime=System.currentTimeMillis();
            }
        }
    }

    void requestRefresh() {
        scheduleRefresh(false);
    }

    /**
     * Returns true when every rule was applied in place and a repaint was requested; false tells
     * the caller to mutate the document and relayout, as for a missing box.
     */
    private boolean applyStyleRules(Element element,LengthValue lengthvalue) {
        BoxStyle2[] aboxstyle2;
        BoxStyle2 boxstyle2;
        Box box;
        int i;
        BoxStyle2 boxstyle2_;
        int j;
        int k;
        boolean flag;
        flag=true;
        try {
            box=getBoxFor((DNode)(DElement)element);

            if(box==null) {
                return false;
            }
            boxstyle2=null;

            if(box.getParent()!=null) {
                boxstyle2=box.getParent().style;
            }

            for(;lengthvalue!=null;lengthvalue=lengthvalue.next) {
                // Old top and left are kept so moves can be applied as deltas; -123456 is replaced
                // by 0 first.
                k=box.style.top;

                if(k==-123456) {
                    k=0;
                }
                j=box.style.left;

                if(j==-123456) {
                    j=0;
                }

                // A kind-97 rule of type 120 is skipped when bit 1 of the style flags is already
                // set.
                if((lengthvalue.kind==97)&&((box.style.flags&(byte)1)!=0)&&(lengthvalue.type==120)) {
                    continue;
                }

                // Alternative styles in styleTables get the rule too, so later state changes keep
                // it; each call passes the parent box's style.
                if(box.styleRefCount>0) {
                    aboxstyle2=(BoxStyle2[])styleTables.get(box.getNode());

                    if(aboxstyle2!=null) {
                        for(i=0;i<aboxstyle2.length;i++) {
                            boxstyle2_=aboxstyle2[i];

                            if(boxstyle2_!=null) {
                                UnitNames.applyRule(boxstyle2_,lengthvalue,getBaseFontSize(),boxstyle2);
                            }
                        }

                    }
                }
                UnitNames.applyRule(box.style,lengthvalue,getBaseFontSize(),boxstyle2);

                switch(lengthvalue.kind) {
                    case 51:
                    case 74:
                    case 102:
                    case 39:
                    case 46:
                    case 100:
                        // These kinds change sizes or flow, so the box cannot be patched and flag
                        // becomes false.
                        flag=false;
                        break;

                    case 52: {

                        // A left change from 10 to 25 shifts the box, or a container and its
                        // contents, by 15.
                        int k2=box.style.left-j;

                        if(box instanceof ContainerBox) {
                            ((ContainerBox)box).shiftBy(k2,0);
                        } else {
                            box.x+=k2;
                        }
                        break;
                    }

                    case 94: {

                        // Same delta rule for top, shifting vertically.
                        int k2=box.style.top-k;

                        if(box instanceof ContainerBox) {
                            ((ContainerBox)box).shiftBy(0,k2);
                        } else {
                            box.y+=k2;
                        }
                        break;
                    }

                    case 97:
                        box.updateVisibility(box.style.flags,false);
                        break;
                }
            }

            if(flag&&pane!=null) {
                pane.reqRepaint();
            }
        } catch(Exception e0) {
            if(Debug.ex) {
                Debug.ex(e0);
            }
            if(Debug.trace) {
                Debug.trace("Style not changed: "+String.valueOf((Object)e0));
            }
        }
        return flag;
    }

    /**
     * Joins name and value into one array and passes their spans to parseRule: for name "color"
     * and value "red" the array is "colorred", name at 0 length 5, value at 5 length 3.
     */
    private boolean applyInlineStyle(Element element,String s,String s0) {
        int j;
        LengthValue lengthvalue;
        j=s.length();
        char[] ac=new char[j+s0.length()];
        s.getChars(0,j,ac,0);
        s0.getChars(0,s0.length(),ac,j);
        lengthvalue=UnitNames.parseRule(styleContext,ac,0,j,j,ac.length-j);
        return applyStyleRules(element,lengthvalue);
    }

    /**
     * True means the element's painter took the attribute change and no relayout is needed; a
     * target that is not a DElement, or a node that is not a DAttr, is logged and yields false.
     */
    private boolean handleAttrChange(DMutationEvent domhtmlevent) {
        DElement dhtmlelement;
        ObjectPainter paneobject;
        try {
            dhtmlelement=(DElement)domhtmlevent.getTarget();
            paneobject=document.pilot.layoutState.findPainter(dhtmlelement);
            if(paneobject==null) {
                return false;
            }
            paneobject.onElementAttrChange(dhtmlelement,(DAttr)dhtmlelement.getAttributeNode(domhtmlevent.getAttrName()));
            return true;
        } catch(ClassCastException classcastexception) {
            if(Debug.ex) {
                Debug.ex(classcastexception);
            }
            if(Debug.trace) {
                Debug.trace("BAD: "+String.valueOf(domhtmlevent.toString()));
            }
        }
        return false;
    }

    /**
     * OPTION nodes only notify the parent select's painter and never mark the document mutated; a
     * missing parent or painter ends the call. Any other node except SELECT triggers a mutation
     * and relayout.
     */
    private void handleNodeMutation(DMutationEvent domhtmlevent,DNode dhtmlnode) {
        switch(dhtmlnode.getNameId()) {
            case HTML.TAG_OPTION: {
                try {
                    DSelectElement dSelect;
                    DSelectElement.SelectPainter paneobject;
                    DOptionElement domhtmledoptionelement;
                    domhtmledoptionelement = (DOptionElement)dhtmlnode;
                    dSelect = (DSelectElement)domhtmledoptionelement.getParentNode();
                    if (dSelect == null)
                        return;
                    paneobject = dSelect.getPainter();
                    if (paneobject == null)
                        return;
                    paneobject.onOptionStructChange();
                    break;
                } catch (ClassCastException classcastexception) {
                    if (Debug.ex)
                        Debug.ex((Throwable) classcastexception);
                    if (Debug.trace)
                        Debug.trace((new StringBuffer()).append("HTML.TAG_OPTION - classcast exp").toString());
                    break;
                }
            }
            case HTML.TAG_SELECT: {
                if (((DSelectElement) dhtmlnode).getPainter() == null) ;
                break;
            }
            default: {
                document.mutate();
                repaintOrRelayout();
            }
        }
    }

//===========================================================================
// Reacts to the load, unload, focus, style and DOM mutation events registered in
// initEventListener() by updating the boxes or scheduling a relayout.
//===========================================================================
    public void handleEvent(Event event) {
        // Nothing is handled while the pilot is parsing (activeParseCount non-zero).
        DOMEvent domhtmlevent;
        if (document.pilot.activeParseCount != 0)
            return;
        domhtmlevent = (DOMEvent) event;
        // Type ids come from the DOMEvent; only the ids below are expected, anything else reaches
        // Defs.badArg.
        switch(domhtmlevent.getTypeId())

        {
            case 13:
                if(!inMutationBatch) {
                    inMutationBatch=true;
                    document.mutate();
                    repaintOrRelayout();
                }
                break;

            case 14:
                if(inMutationBatch) {
                    inMutationBatch=false;
                }
                break;

            // Records the target's box as focusedBox and propagates state 21; for an area element
            // the box one pixel inside the event position, unscrolled, is told about the area
            // change.
            case 21:
            {
                DOMUIEvent domuievent = (DOMUIEvent)domhtmlevent;
                DNode dnode = (DNode)domhtmlevent.getTarget();
                Box box = getBoxFor(dnode);
                focusedBox = box;
                dispatchBoxState(box,21);
                if(dnode instanceof DAreaElement) {
                    Point point = new Point();
                    box = findBoxAt(domuievent.getPosX()+1,domuievent.getPosY()+1,0,0,point);
                    if(box instanceof ObjectBox)
                        ((ObjectBox)box).onAreaChanged(dnode,21);
                }
            }
            break;

            case 22:
            {
                DOMUIEvent domuievent = (DOMUIEvent)domhtmlevent;
                DNode dnode = (DNode)domhtmlevent.getTarget();
                Box box = getBoxFor(dnode);
                dispatchBoxState(box,22);
                if(dnode instanceof DAreaElement) {
                    Point point = new Point();
                    box = findBoxAt(domuievent.getPosX()+1,domuievent.getPosY()+1,0,0,point);
                    if(box instanceof ObjectBox)
                        ((ObjectBox)box).onAreaChanged(dnode,22);
                }
                // Cleared only after dispatchBoxState, which reads focusedBox when handling change
                // type 22.
                focusedBox=null;
            }
            break;

            case 25:
                document.mutate();
                repaintOrRelayout();
                break;

            case 26: {
                DMutationEvent domhtmlmutationevent1 = (DMutationEvent)domhtmlevent;
                DNode dhtmlnode = (DNode)domhtmlmutationevent1.getTarget();
                // A mutation with no target is ignored.
                if(dhtmlnode == null)
                    return;
                handleNodeMutation(domhtmlmutationevent1, dhtmlnode);
            }
            break;

            case 27:
                document.mutate();
                repaintOrRelayout();
                break;

            case 28: {
                DMutationEvent domhtmlmutationevent = (DMutationEvent)domhtmlevent;
                EventTarget dhtmlelement = domhtmlmutationevent.getTarget();
                // A FRAMESET element is passed to the pilot and nothing else is done.
                if (dhtmlelement instanceof DElement && ((DNode)(DElement)dhtmlelement).nameId == HTML.TAG_FRAMESET) {
                    document.pilot.updateFrameset((DElement)dhtmlelement);
                    break;
                }
                // An input's type attribute is re-read before the painter sees the change.
                if(dhtmlelement instanceof DInputElement
                        && "type".equals(domhtmlmutationevent.getAttrName()))
                    ((DInputElement)dhtmlelement).initType();
                if (handleAttrChange(domhtmlmutationevent))
                    return;
                // A bgcolor change on an element without a painter only needs a repaint.
                if ("bgcolor".equals(domhtmlmutationevent.getAttrName())) {
                    pane.reqRepaint();
                    return;
                }
                document.mutate();
                repaintOrRelayout();
            }
            break;

            case 29: {
                DMutationEvent domhtmlmutationevent = (DMutationEvent)domhtmlevent;
                Element dhtmlelement = (Element)domhtmlmutationevent.getTarget();
                String s0 = domhtmlmutationevent.getAttrName();
                String s = domhtmlmutationevent.getNewValue();
                // A null new value cannot be patched, so the whole layout is marked stale.
                if(s == null) {
                    document.mutate();
                    repaintOrRelayout();
                } else {
                    // When the rule was patched in place the mutation count is unchanged, so
                    // repaintOrRelayout only repaints.
                    if(!applyInlineStyle(dhtmlelement,s0,s))
                        document.mutate();
                    repaintOrRelayout();
                }
            }
            break;

            default:
                Defs.badArg();
                break;
        }
    }

    /**
     * The property value is prefixed with "outline: " and parsed, with the name taken from the
     * first 7 characters and the value from index 9. The colour comes from outlineColor and the
     * width from outlineWidth, defaulting to black and 1. Without the property the colour is null
     * and the width 0, so paintContent draws no outline.
     */
    final void loadFocusOutline() {
        Color color;
        int i;
        color=null;
        i=0;
        String s=Defs.sysProperty("ice.pilots.html4.documentFocusOutline");

        if(s!=null) {
            String s0="outline: "+s;
            char[] ac=s0.toCharArray();
            LengthValue lengthvalue=UnitNames.parseRule(styleContext,ac,0,7,9,s0.length()-9);
            // A fresh BoxStyle2 collects the parsed outline, so no document style is touched; null
            // is passed as the parent style.
            BoxStyle2 boxstyle2=new BoxStyle2(styleContext,getBaseFontSize());
            for(;lengthvalue!=null;lengthvalue=lengthvalue.next) {
                UnitNames.applyRule(boxstyle2,lengthvalue,getBaseFontSize(),null);
            }
            color=boxstyle2.outlineColor;
            i=boxstyle2.outlineWidth;

            if(color==null) {
                color=Color.black;
            }

            if(i<=0) {
                i=1;
            }

        }
        focusOutlineColor=color;
        focusOutlineWidth=i;
    }

    /**
     * Text boxes are replaced by their parent box; other boxes are returned as given.
     */
    private Box unwrapBox(Box box) {
        if(box instanceof TextNodeBox)
            box=box.parentBox;
        return box;
    }

    void paintCallback(Graphics graphics,ObjectPainter paneobject) {
        paneobject.draw(graphics);
    }

    /**
     * Treats the scrollX and scrollY fields as top and bottom of a band: with 100 and 400, a box
     * at y 350 with height 80 counts as visible.
     */
    private final boolean isNodeVisible(DNode dnode,boolean flag) {
        Box box=getBoxFor(dnode);
        if(box==null)
            return false;
        tempRect.x=tempRect.y=tempRect.width=tempRect.height=0;
        box.computeBounds(tempRect);
        if((tempRect.y+tempRect.height)>scrollX&&tempRect.y<(scrollY))
            return true;
        return false;
    }

    /**
     * Depth-first, forwards or backwards over children; a text node is returned as is, so a result
     * is a text node or null, and a childless element yields null.
     */
    private final DNode findVisibleNode(DNode dnode,boolean flag) {
        DNode dnode_,dnode2;
        if((dnode==null)||(dnode instanceof DTextNode))
            return dnode;
        if(flag) // forward
            for(dnode_=dnode.first;dnode_!=null;dnode_=dnode_.next) {
                dnode2=findVisibleNode(dnode_,flag);
                if(dnode2!=null&&isNodeVisible(dnode2,flag))
                    return dnode2;
            }
        else
            for(dnode_=dnode.last;dnode_!=null;dnode_=dnode_.prev) {
                dnode2=findVisibleNode(dnode_,flag);
                if(dnode2!=null&&isNodeVisible(dnode2,flag))
                    return dnode2;
            }
        return null;
    }

    void updateSelection(int x1,int y1,int x2,int y2,int scrollX,int scrollY) {
        DNode dnode,dnode0;
        int startOffset,endOffset;
        Box box,box0;
        Point point3,point2,point1,point0;
        int startLine,endLine;
        boolean sameLine;
        // The fields hold the absolute y of both drag points for isNodeVisible.
        this.scrollX=y1+scrollY;
        this.scrollY=y2+scrollY;

        dnode=null;
        dnode0=null;
        endOffset=0;
        startOffset=0;
        point3=new Point();
        point2=new Point();
        point1=new Point();
        point0=new Point();

        startLine=0;
        endLine=0;


        box=findBoxAt(x1,y1,scrollX,scrollY,point3);

        if(box!=null && box instanceof TextNodeBox) {
            dnode=box.getNode();
            box.findAbsolutePosition(point1);
            startLine=((TextNodeBox)box).getRenderedLineNumber(y1+scrollY-point1.y);
        }

        box0=findBoxAt(x2,y2,scrollX,scrollY,point2);

        if(box0!=null && box0 instanceof TextNodeBox) {
            dnode0=box0.getNode();
            box0.findAbsolutePosition(point0);
            endLine=((TextNodeBox)box0).getRenderedLineNumber(y2+scrollY-point0.y);
        }

        // On one line the x order, otherwise the y order, decides which point is the start:
        // dragging from x 50 to x 10 on one line gives the start offset flag false and the end
        // offset flag true.
        sameLine = endLine == startLine;
                if( box!=null && box instanceof TextNodeBox)
                    startOffset = ((TextNodeBox)box).offsetAtX(point3.x,(!sameLine&&(y1<=y2))||(sameLine&&(x1<=x2)) );
                if(box0!=null && box0 instanceof TextNodeBox)
                    endOffset = ((TextNodeBox)box0).offsetAtX(point2.x,(!sameLine&&(y1>y2))||(sameLine&&(x1>x2)) );
        if(dnode!=null && dnode0!=null) {
            selection.setRange(dnode, startOffset, dnode0, endOffset);
            selectionChanged=true;
            pane.reqRepaint();
        }else
        if(dnode==null && dnode0!=null) {
            if(selectionStartNode==null) {
                selectionStartNode=box0.getNode();
                selectionStartOffset=((TextNodeBox)box0).offsetAtX(point2.x,y2>y1);
            }
            selection.setRange(selectionStartNode,selectionStartOffset,dnode0,endOffset);
            selectionChanged=true;
            pane.reqRepaint();
        }
    }

    void clearSelectionState() {
        selectionStartNode=null;
        selectionStartOffset=0;
        if(selectionChanged) {
            selection.empty();
            selectionChanged=false;
            pane.reqRepaint();
        }
    }

    /**
     * Preorder depth-first search of the box subtree for the box whose node is dnode.
     */
    private Box findBoxForNode(Box box,DNode dnode) {
        Box box_;
        if(box==null)
            return null;
        if(box.getNode()==dnode)
            return box;
        box_=null;
        Box box1 =box.getFirstChild();
        while((box1!=null) && (box_==null)) {
            box_=findBoxForNode(box1,dnode);
            box1=box1.next;
        }
        return box_;
    }

    private Box findBoxInList(BoxPainter paneobject,DNode dnode) {
        Box box;
        Box box_;
        box=null;
        for (box_=paneobject.getFirst();(box_!=null)&&(box==null);box_=box_.next) {
            box=findBoxForNode(box_,dnode);
        }
        return box;
    }

    /**
     * Elements use the box cached by layoutElement; otherwise the main tree, then the float,
     * positioned and overlay lists are searched in that order.
     */
    Box getBoxFor(DNode dnode) {
        Box box=null;
        if(dnode instanceof DElement)
            box=((DElement)dnode).box;
        if(box==null) {
            box=findBoxForNode(topBox,dnode);
            if(box==null)
                box=findBoxInList(floatBoxes,dnode);
            if(box==null)
                box=findBoxInList(positionedBoxes,dnode);
            if(box==null)
                box=overlayBoxes.getBoxFor(dnode);

        }
        return box;
    }

    /**
     * Change type 4 reads the same slot as 3; a missing node or array, or an index outside it,
     * yields null, so type 4 with an array of length 4 returns element 3.
     */
    BoxStyle2 getStyleFor(Box box,int changeType)
    {
    DNode dnode;
    BoxStyle2[] aboxstyle2;
    dnode=box.getNode();
    if(dnode==null) return null;
    aboxstyle2=(BoxStyle2[])styleTables.get(dnode);
    if(changeType==4) changeType=3;
    if((aboxstyle2==null)||(changeType<0)||(changeType>=aboxstyle2.length)) return null;
    return aboxstyle2[changeType];
    }


//===========================================================================
// Propagates a UI state change to the given box and to the boxes it affects.
//===========================================================================
    private void dispatchBoxState(Box box,int changeType)
    {
        if (box == null)
            return;
        // A replaced box forwards state to its layout box.
        if (box instanceof ReplacedBox)
            box = ((ReplacedBox)box).getLayout();
        box.propagateChange(changeType);
        // After a change of type 7 the focused box gets 21 again, so its focused state is
        // reapplied.
        if(changeType == 7) {
            Box box_ = focusedBox;
            if (box_ != null) {
                box_.propagateChange(21);
            }
        }
        // For type 22, if the focused box has a slot-1 style that differs from its current one,
        // the hover box is re-sent state 5.
        if(changeType == 22) {
            Box box_ = focusedBox;
            if( box_!=null ) {
                BoxStyle2 boxstyle2 = getStyleFor(box_,1);
                if((boxstyle2!=null)&&(box_.style!=boxstyle2)&&(hoverBox!=null)) {
                    hoverBox.propagateChange(5);
                }
            }
        }
    }

    /**
     * Handles motion: finds the box now under the mouse, fires leave and enter events when the box
     * or node changed, and otherwise forwards the event to the current node.
     */
    private final void updateHover(DOMUIEvent domuievent,int x,int y,int scrollX, int scrollY)
    {
    Box oldHoverBox;
    DNode oldHoverTarget,newHoverTarget;
    oldHoverBox = findBoxAt(x,y,scrollX,scrollY,mousePoint);
    // A hit on a box whose element has no parent means the tree is stale, so the layout is reset,
    // a refresh requested and the test repeated.
    if((oldHoverBox!=null) && 
       (oldHoverBox.element!=null) && 
       (oldHoverBox.element.getParentDNode()==null)) {
        document.mutate();
        reset();
        requestRefresh();
        oldHoverBox = findBoxAt(x,y,scrollX,scrollY,mousePoint);
        }
    newHoverTarget = null;
    if(oldHoverBox!=null) {
        // An object box maps the point to an area element; the event then records the object box's
        // node as its origin.
        if(oldHoverBox instanceof ObjectBox) {
            newHoverTarget = ((ObjectBox)oldHoverBox).findAreaAt(mousePoint.x,mousePoint.y);
            if(newHoverTarget!=oldHoverBox.getNode())
                ((DOMEvent)domuievent).originNode = oldHoverBox.getNode();
        } else {
            newHoverTarget = oldHoverBox.getNode();
        }
    }
    // save state...
    Box box1 = hoverBox;
    oldHoverTarget = hoverTarget;
    hoverBox = oldHoverBox;
    hoverTarget = newHoverTarget;
    lastPosX = x;
    lastPosY = y;
    lastScrollX = scrollX;
    lastScrollY = scrollY;
    // A change of box or node resets clickCount, sends a type-7 event to the previous node with
    // relatedNode set to the new one, then a type-5 event to the new node with relatedNode set to
    // the previous one.
    if((oldHoverBox!=box1)||(newHoverTarget!=oldHoverTarget)) {
        clickCount=0;
        if(oldHoverTarget!=null) {
            DOMUIEvent newdomuievent = (DOMUIEvent)document.createDOMEvent(7);
            newdomuievent.copyFrom(domuievent);
            if(((oldHoverTarget instanceof DAreaElement) && (box1!=null))) {
                ((DOMEvent)newdomuievent).originNode=box1.getNode();
                pane.setCursor(0);
            }
            ((DOMEvent)newdomuievent).relatedNode = newHoverTarget;
            oldHoverTarget.dispatchEvent(newdomuievent);
        }
        //switch the cursor back...
        if (box1!=null && box1.style.cursor>=0) {
            pane.setCursor(0);
        }
        dispatchBoxState(box1,7);
        if(newHoverTarget!=null) {
            DOMUIEvent newdomuievent = (DOMUIEvent)document.createDOMEvent(5);
            newdomuievent.copyFrom(domuievent);
            if((newHoverTarget instanceof DAreaElement) && (oldHoverBox!=null)) {
                ((DOMEvent)newdomuievent).originNode=oldHoverBox.getNode();
                pane.setCursor(12);
            }
            newdomuievent.setPosX(mousePoint.x);
            newdomuievent.setPosY(mousePoint.y);
            ((DOMEvent)newdomuievent).relatedNode=oldHoverTarget;
            newHoverTarget.dispatchEvent(newdomuievent);
        }
        dispatchBoxState(oldHoverBox,5);
        // A cursor of zero or more is passed to setCursor as the cursor id; a negative value
        // leaves the cursor alone.
        if((oldHoverBox!=null)&&(oldHoverBox.style.cursor>=0)) {
            pane.setCursor(oldHoverBox.style.cursor);
        }

    } else if(newHoverTarget!=null) {
        // Same target: the original event is forwarded with the position inside the box.
        domuievent.setPosX(mousePoint.x);
        domuievent.setPosY(mousePoint.y);
        newHoverTarget.dispatchEvent(domuievent);
    }

    return;
    }


    /**
     * Setting lastPosX to -1 stops relayoutView from restoring hover; the incoming event goes to
     * the previous node and its own type id is used as the box state change.
     */
    private final void clearHover(DOMUIEvent domuievent)
    {
    Box box;
    DNode dnode;
    box=hoverBox;
    dnode=hoverTarget;
    hoverBox=null;
    hoverTarget=null;
    lastPosX=-1;
    if(dnode!=null) {
        dnode.dispatchEvent(domuievent);
    }
    if(box!=null && box.style.cursor>=0) {
        pane.setCursor(0);
    }
    dispatchBoxState(box,((DOMEvent)domuievent).typeId);
    }

//===========================================================================
// Sets the hover box and node at the given position and, if the flag is set,
// dispatches the event to the node found there.
//===========================================================================
    private final void setHoverTarget(DOMUIEvent domuievent,int x,int y,int scrollX,int scrollY,boolean flag)
    {
    Box oldHoverBox;
    DNode newHoverTarget;
    oldHoverBox = findBoxAt(x,y,scrollX,scrollY,mousePoint);
    newHoverTarget=null;
    if(oldHoverBox!=null) {
        if(oldHoverBox instanceof ObjectBox) {
            newHoverTarget = ((ObjectBox)oldHoverBox).findAreaAt(mousePoint.x,mousePoint.y);
            // The null check lets relayoutView call this with no event when it only restores hover
            // state.
            if((newHoverTarget!=oldHoverBox.getNode())&&(domuievent!=null))
                ((DOMEvent)domuievent).originNode = oldHoverBox.getNode();
        } else {
            newHoverTarget = oldHoverBox.getNode();
        }
    }
    hoverBox=oldHoverBox;
    hoverTarget=newHoverTarget;
    lastPosX = x;
    lastPosY = y;
    lastScrollX = scrollX;
    lastScrollY = scrollY;
    if((newHoverTarget!=null)&&(flag)) {
        domuievent.setPosX(mousePoint.x);
        domuievent.setPosY(mousePoint.y);
        newHoverTarget.dispatchEvent(domuievent);
    }
    // The new box gets state 5 and its cursor even when no event is dispatched.
    dispatchBoxState(oldHoverBox,5);
    if(oldHoverBox!=null && oldHoverBox.style.cursor>=0) {
        pane.setCursor(oldHoverBox.style.cursor);
    }
    }

//===========================================================================
// Routes a UI event sent to this viewport to the node under the mouse, or to
// the focused node, and tracks press, click and hover state.
//===========================================================================
    private void dispatchMouseEvent(DOMUIEvent domuievent)
    {
    DNode dnode;
    long l;
    // Events arriving before any layout are ignored.
    if(topBox==null)
        return;
    int posX = domuievent.getPosX();
    int posY = domuievent.getPosY();
    int scrollX = domuievent.getScrollX();
    int scrollY = domuievent.getScrollY();

    switch(((DOMEvent)domuievent).typeId) {
        case 3:
            // Presses within 400 ms of the previous one count up: at 0, 300 and 650 ms they give
            // 1, 2 and 3; a press at 1100 ms gives 1.
            l=System.currentTimeMillis();
            if(l-lastClickTime<400)
                clickCount++;
            else
                clickCount=1;
            lastClickTime=l;
            domuievent.detail=clickCount;
            // The press target is whatever the last hover test found; no hit test is done here.
            pressedBox=hoverBox;
            pressTarget=hoverTarget;
            if(pressTarget!=null) {
                domuievent.setPosX(mousePoint.x);
                domuievent.setPosY(mousePoint.y);
                pressTarget.dispatchEvent(domuievent);
            }
            if(pressedBox!=null)
                pressedBox.propagateChange(((DOMEvent)domuievent).typeId);
            break;

        case 4:
            if(hoverTarget!=null) {
                domuievent.detail=clickCount;
                domuievent.setPosX(mousePoint.x);
                domuievent.setPosY(mousePoint.y);
                hoverTarget.dispatchEvent(domuievent);
                if(pressedBox!=null)
                    pressedBox.propagateChange(((DOMEvent)domuievent).typeId);
                // Releasing over the pressed node synthesizes event type 1 for an odd clickCount
                // and type 2 for an even one, so a second quick click yields type 2.
                if(hoverTarget==pressTarget)
                {
                    int k1 = 1;
                    if((clickCount&1)==0)
                        k1 = 2;
                    DOMUIEvent newdomuievent = (DOMUIEvent)document.createDOMEvent(k1);
                    newdomuievent.copyFrom(domuievent);
                    newdomuievent.detail=clickCount;
                    hoverTarget.dispatchEvent(newdomuievent);
                }
            }
            // Press state is cleared on every release, whether or not a node was hit.
            pressedBox=null;
            pressTarget=null;
            break;

        case 5:
            setHoverTarget(domuievent,posX,posY,scrollX,scrollY,true);
            break;

        case 6:
            updateHover(domuievent,posX,posY,scrollX,scrollY);
            break;

        case 7:
            clickCount=0;
            clearHover(domuievent);
            break;

        case 8:
        case 9:
        case 10:
        case 23:
        case 24:
            {
            // These events go to the focused box's node, or to the body when nothing is focused.
            dnode=null;
            if(focusedBox!=null)
                dnode=focusedBox.getNode();
            if(dnode==null)
                dnode=(DNode)document.getBody();
            if(dnode!=null)
                dnode.dispatchEvent(domuievent);
            }
            break;

        default:
            break;
        }
    }

    void dispatchUiEvent(DOMUIEvent domuievent) {
        dispatchMouseEvent(domuievent);
    }
    
    /**
     * Layers are tested top-down; floatBoxes get viewport coordinates and the rest add the scroll,
     * so at scroll y 300 a hit at y 20 is tested at 20 and then at 320. A box that is found but
     * not visible yields null.
     */
    Box findBoxAt(int x,int y,int scrollX,int scrollY,Point point) {
        Box box=floatBoxes.hitTest(x,y,point);
        if(box==null)
            box=overlayBoxes.findBoxAt(x+scrollX,y+scrollY,point);
        if(box==null)
            box=positionedBoxes.hitTest(x+scrollX,y+scrollY,point);
        if(box==null && topBox!=null)
            box=topBox.mapPoint(x+scrollX,y+scrollY,point);
        if(box!=null && !box.isVisible())
            box=null;
        return box;
    }

    private final Box createTextBox(DTextNode dtextnode) {
        TextNodeBox textnodebox=new TextNodeBox(dtextnode,this);
        // The resolved box becomes currentBox so later siblings attach to it; the null return
        // keeps layoutChildren from recursing into a text node.
        currentBox=currentBox.resolveBox(textnodebox);
        return null;
    }

    /**
     * Records the element's box in the vector for painter lookup and, when usemap is longer than
     * one character, drops its first character to find the map, so "#nav" names map "nav"; each
     * area becomes focusable under the box.
     */
    final Box addImageMapBoxes(DElement element,Vector vector) {
        Box box=layoutElement(element);
        if(box==null)
            return null;
        vector.addElement(box);
        String s=element.getAttribute(HTML.ATTR_USEMAP);
        if(s==null||focusManager==null||s.length()<=1)
            return null;
        Node node=document.getMaps().namedItem(s.substring(1));
        if(!(node instanceof DMapElement))
            return null;
        DMapElement dhtmlmapelement=(DMapElement)node;
        for(int i=0;i<dhtmlmapelement.getAreas().getLength();i++) {
            focusManager.addFocusable(box,(DElement)dhtmlmapelement.getAreas().item(i));
        }
        return null;
    }

    boolean isLayoutEnabled() {
        return layoutEnabled;
    }

    void setLayoutEnabled(boolean flag) {
        layoutEnabled=flag;
    }

//===========================================================================
// Makes a box for an element and associates it with the current box.
//===========================================================================
    private final Box layoutElement(DElement element) {
        Box box=matcher.buildBox(element,currentBox,this);
        if(box==null)
            return null;
        // While printing, the element keeps the box stored earlier in element.box.
        if(!inPrintMode) {
            element.box=box;
        }
        if(element.isDisplayed()) {
            if(focusManager!=null)
                focusManager.addFocusable(box,element);
        }
        // Anchors are keyed by lower-cased name so getAnchorY and hasAnchor are case-insensitive.
        if (((DNode)element).nameId == HTML.TAG_A) {
            String s=element.getAttribute(HTML.ATTR_NAME);
            if(s!=null)
                elementIdMap.put(s.toLowerCase(),element);
        }
        if(box.style.image!=null) {
            if((box.style.imageFlags&FLAG_4)!=0)
                hasFloatingBoxes=true;
            // Images are only loaded while layout is enabled.
            if(layoutEnabled)
                box.loadImage(document);
        }
        return box;
    }

    /**
     * The counters pushed here are popped by layoutChildren after the current child's subtree.
     */
    void setPendingBoxes(Vector vector) {
        pendingVector=vector;
        painterRegistry.pushCounters(vector);
    }

    void unregisterBoxes(Vector vector) {
        painterRegistry.setCounters(vector);
    }

    void registerBoxes(Vector vector) {
        painterRegistry.incrementCounters(vector);
    }

    String resolveAttribute(String s,boolean flag,String s0,int i) {
        return painterRegistry.counterText(s,flag,s0,i);
    }

    protected void setBoxPainter(ObjectBox boxobject, ObjectPainter paneobject) {
        paneobject.setBox(boxobject);
    }

//===========================================================================
// This method recurses through all the child DNodes and creates boxes.
//===========================================================================
    private void layoutChildren(DNode dnode,Box box,Vector vector) {
        DNode dnode_;
        Vector vector_;
        Box box1,box2;
        vector_=null;
        for(dnode_=dnode.getFirst();dnode_!=null;dnode_=dnode_.next) {
            // On low memory the pilot's text/html content is cleared, a contentLoading error
            // fired, and a RuntimeException unwinds the rebuild.
            if(lowMemoryCounter>0)
                lowMemoryCounter=200;
            else if(MemoryManager.getInstance().isLowMemory()) {
                document.pilot.clear("text/html");
                ICEException iceexception=new ICEException(1,4,2);
                document.pilot.firePropertyChange("contentLoading",iceexception,"error");
                throw new RuntimeException("low mem in layout");
            }

            // Only a parentless box is looked up in pendingBoxes, and its entry is removed once
            // used.
            if((box.parentBox==null)&&(!pendingBoxes.isEmpty())) {
                box1=(Box)pendingBoxes.get(box);
                if(box1!=null) {
                    pendingBoxes.remove(box);
                    box=box1;
                }
            }
            currentBox=box;
            box1 = null;

            if(dnode_ instanceof DElement) {
                DElement dhtmlelement=(DElement)dnode_;
                if(dhtmlelement.isBlockLevel())
                    box1=addImageMapBoxes(dhtmlelement,vector);
                else
                    box1=layoutElement(dhtmlelement);
            } else if(dnode_ instanceof DTextNode) {
                // Other node kinds get no box and no recursion.
                box1=createTextBox((DTextNode)dnode_);
            }
            box=currentBox;

            // Counters pushed while this child was built stay in scope for its subtree and are
            // popped after it.
            if(pendingVector!=null) {
                vector_=pendingVector;
                pendingVector=null;
            }

            if(box1!=null) {
                // Scroll boxes are collected so rebuildLayout can attach painters to them.
                if(box1 instanceof ScrollBox) {
                    vector.addElement(box1);
                }
                if(pendingFirstBox!=null) {
                    box2=pendingFirstBox;
                    pendingFirstBox=null;
                    box1=box1.resolveBox(box2);
                }
                // The after-box is resolved only once the children are laid out; the first-box is
                // resolved before them.
                if (pendingAfterBox!=null) {
                    Box box3=box1;
                    box2=pendingAfterBox;
                    pendingAfterBox=null;
                    layoutChildren(dnode_,box1,vector);
                    box3.resolveBox(box2);
                } else {
                    layoutChildren(dnode_,box1,vector);
                }
                box1.onDetach();
            }

            if(vector_!=null) {
                painterRegistry.popCounters(vector_);
                vector_=null;
            }
        }
    }

    /**
     * Rebuilds the box tree under the lock, then attaches painters to the collected boxes outside
     * it and records the mutation count the tree matches.
     */
    private void rebuildLayout()
    {
    Vector vector;
    int i;

    i=0;
    vector=new Vector();
    synchronized(getLock())
    {
    pressedBox=hoverBox=null;
    pressTarget=hoverTarget=null;

    // The count is read before building, so a mutation made during the build leaves layoutMutation
    // stale and another refresh follows.
    i=document.getMutation();
    focusedBox=null;

    styleTables.clear();
    elementIdMap.clear();
    painterRegistry.clear();

    positionedBoxes.clearBoxes();
    floatBoxes.clearBoxes();

    overlayBoxes.relayout();
    layoutPass=0;
    matcher.build();

    DElement dhtmlelement;
    dhtmlelement=(DElement)document.getDocumentElement();

    // Without a document element the method ends here, leaving layoutMutation unchanged and
    // finishLoad uncalled.
    if (dhtmlelement==null)
        return;
    
    currentBox=null;
    topBox=layoutElement(dhtmlelement);
    if(forceGcEnabled) {
        System.gc();
        System.gc();
    }
    layoutChildren(dhtmlelement,topBox,vector);
    currentBox=null;

    pendingBoxes.clear();
    treeDirty=false;
    }

    ElementPainterFactory p1;
    p1 = getPainterFactory();

    p1.advancePainters();

    // Each iframe's painter is detached from any box; a return to a page from history also fires
    // childrenReady.
    DNodeList iframes = (DNodeList)document.getIframes();
    int length = iframes.getLength();
    if (length>0) {
        for (int index=0; index<length; index++) {
            DElement frame = (DElement)iframes.item(index);
            ObjectPainter p0;
            p0 = p1.getPainter(frame, null);
            if (p0 != null)
                p0.setBox(null);
        }
        if (document.pilot.fromHistory) {
            document.pilot.firePropertyChange("viewport", null, "childrenReady");
        }
    }
    int all = vector.size();
    // Each collected box whose node has a painter is wrapped in an ObjectBox linked to that
    // painter.
    for(int k=0;k!=all;k++)
    {
    Box box = (Box)vector.elementAt(k);
    DElement element = (DElement)box.getNode();
    if(element!=null)
    {
    ObjectPainter painter;
    if((painter = p1.getPainter(element,box))!=null)
    {
    ObjectBox objectbox = new ObjectBox(painter,this);
    box.resolveBox(objectbox);
    setBoxPainter(objectbox,painter);
    }}
    }
    p1.disposePainters();

    vector.removeAllElements();
    layoutMutation=i;
    document.finishLoad();
    }
    
    void setFocusManager(FocusManager focusmanager) {
        focusManager=focusmanager;
    }

    FocusManager getFocusManager() {
        return focusManager;
    }

    void addOverlay(Box box,Box box_) {
        overlayBoxes.placeBox(box,box_);
    }

    void removeOverlay(Box box,Box box_) {
        overlayBoxes.placeBox(box,box_);
    }

    /**
     * A position:fixed box is laid out and painted against the view, with the other boxes of
     * floatBoxes.
     */
    void addFixed(Box box) {
        floatBoxes.appendBox(box);
    }

    /**
     * False while printing without backgrounds (ice.pilots.html4.printBackgrounds), when text and
     * background colours are not used.
     */
    boolean useColors() {
        return !inPrintMode || layoutEnabled;
    }

    void removeFloatBox(Box box) {
        floatBoxes.removeBox(box);
    }

    /**
     * Tries a pending anchor first, then pendingScrollY, then the first highlighted search hit.
     */
    void restoreScroll() {
        int k;
        if(pendingAnchor!=null) {
            k=getAnchorY(pendingAnchor);
            // An anchor not found yet (-1) stays pending for the next call.
            if(k>=0) {
                pendingAnchor=null;
                if(pane != null) {
                    if(canDeferScroll) {
                        canDeferScroll=false;
                        EventQueue.invokeLater(new Runnable() {
                                private final int position;
                                private final LayoutContext context;
                                {
                                    this.context = LayoutContext.this;
                                    this.position = k;
                                }
                                
                                public void run() {
                                    context.pane.setScrollPosition(0,position);
                                }
                            });
                    }
                    else {
                        pane.setScrollPosition(0,k);
                    }
                }
            }
        } else if(pendingScrollY>0) {
            pane.setScrollPosition(0,pendingScrollY);
            pendingScrollY=0;
        } else if(topBox!=null && document.getSearchWords() != null) {
          // Assumes the first highlighted box is a TextNodeBox.
          TextNodeBox teb = (TextNodeBox)topBox.getFirstHighlighedBox();
          if(teb != null) {
            Point pt = new Point();
            teb.findAbsolutePosition(pt);
            pane.setScrollPosition(0, pt.y);
          }
        }
    }

//===========================================================================
// Resolves the boxes and styles for all the document layout elements, optionally rebuilding
// them if the DOM has changed.
//===========================================================================
    private void relayoutView(int i,int j) {
        DNode focusedNode;
        // The outline property is reread on every layout.
        loadFocusOutline();

        if(pane!=null)
            pane.setCursor(0);
        document.beginRendering();
        focusedNode=null;
        // The tree is rebuilt only when the mutation count changed; the focused element is saved
        // so focus can be restored afterwards.
        if(layoutMutation!=document.getMutation()) {

            if(focusManager!=null)
                focusedNode=focusManager.getFocusedElement();
            // false keeps the pane's document; the reset is skipped when resetState already ran.
            if(!treeDirty)
                resetState(false);
            rebuildLayout();
        }

        synchronized(getLock()) {

            // Positioned boxes are collected anew on every layout, starting with the float head.
            positionedBoxes.clearBoxes();
            // With no tree the document is refreshed and focus and hover are not restored.
            if(topBox==null) {
                document.refresh();
                return;
            }
            topBox.onReset();

            topBox.x = 0;
            topBox.y = 0;
            topBox.width = i;

            FlowContext flowcontext = new FlowContext(0,i);
            topBox.layout(i,j,flowcontext);
            // The content height is kept in topBox.height; getContentHeight reads it from there,
            // with the float clearance added.
            topBox.height+=flowcontext.advanceTo(i);
            Box box_=flowcontext.getFloatHead();
            if(box_!=null)
                positionedBoxes.appendBox(box_);

            floatBoxes.layoutCells(i,j);
            overlayBoxes.measureBox(topBox);

            // The width is widened to minWidth only when both the requested width and the
            // laid-out width fall short of it.
            if(i<topBox.minWidth&&topBox.width<topBox.minWidth)
                topBox.width=topBox.minWidth;

        }

        if(focusManager!=null) {
            focusManager.updateViewDimension();
            if(focusedNode!=null)
                focusManager.setFocusedNode(focusedNode);
        }
        document.refresh();

        // Hover is restored from the last mouse position when the rebuild cleared it, without
        // dispatching events.
        if((lastPosX!=-1)&&(hoverBox==null)) {
            setHoverTarget(null,lastPosX,lastPosY,lastScrollX,lastScrollY,false);
        }
    }

    void relayout(int width,int height) {
        relayoutView(width,height);
    }

    void paintFloats(Graphics graphics) {
        if(floatBoxes==null) return;
        floatBoxes.paintNegative(graphics);
        floatBoxes.paintInFlow(graphics);
    }

    void paintContent(Graphics graphics) {
        // Paint order is background, negative positioned boxes, flow content, other positioned
        // boxes, overlays, then outlines.
        layers.reset();
        synchronized(getLock()) {
            if(topBox!=null) {
                topBox.paintBackground(graphics,graphics.getClipBounds(),0,0,getContentWidth(),getContentHeight(),FLAG_0);
                positionedBoxes.paintNegative(graphics);
                topBox.paint(graphics);
                positionedBoxes.paintInFlow(graphics);

                overlayBoxes.paint(graphics);
                layers.paintOutlines(graphics);
            }
        }
        // Assumes a focus manager whenever the outline colour is set; the frame is drawn outside
        // the lock.
        if((focusOutlineColor!=null)&&getFocusManager().isFrameFocused()) {

            graphics.setColor(focusOutlineColor);
            // Each pass draws one rectangle one pixel further in: width 2 on 800x600 draws
            // (0,0,799,599) and (1,1,797,597).
            for(int i=0;i<focusOutlineWidth;i++)
                graphics.drawRect(i,i,getContentWidth()-1-(i*2),getContentHeight()-1-(i*2));
        }
    }

    /**
     * Non-null when search words are highlighted wherever they occur, not only as whole words.
     */
    String getSubstringMatch() {
        return Defs.sysProperty("ice.pilots.html4.substringMatch");
    }

    /**
     * Also true when an image with FLAG_4 was seen during layout, even if floatBoxes is empty.
     */
    boolean hasPendingFloats() {
        if(floatBoxes!=null)
            return !floatBoxes.isEmpty()||hasFloatingBoxes;
        return false;
    }

    /**
     * The content size is 0 when no tree has been built.
     */
    int getContentHeight() {
        if(topBox!=null)
            return topBox.height;
        return 0;
    }

    int getContentWidth() {
        if(topBox!=null)
            return topBox.width;
        return 0;
    }

    /**
     * Without a pane nothing happens; a stale layout schedules a refresh, otherwise only a repaint
     * is requested.
     */
    void repaintOrRelayout() {
        if(pane==null)
            return;
        if(document.getMutation()!=layoutMutation)
            requestRefresh();
        else
            pane.reqRepaint();
    }

    /**
     * Without a pane the layout always counts as current. A minWidth of 0 on topBox makes it
     * stale.
     */
    boolean isLayoutCurrent() {
        if(pane==null)
            return true;
        if((topBox!=null)&&(topBox.minWidth==0))
            return false;
        return document.getMutation()==layoutMutation;
    }

    /**
     * Drops the whole box tree and all hover, press, focus and selection state; layoutMutation 0
     * forces a rebuild unless the document's count is also 0. true also resets the pane's
     * document.
     */
    private void resetState(boolean flag) {
        layoutMutation=0;
        needsLayout=true;
        refreshScheduled=false;
        if(pane!=null&&flag)
            pane.resetDocument();

        view = new TheView(document,this);

        synchronized(getLock()) {
            pressedBox=hoverBox=null;
            pressTarget=hoverTarget=null;

            DRange l_selection = selection;
            l_selection.empty();

            styleTables=new Hashtable();
            elementIdMap=new Hashtable();
            painterRegistry.clear();
            if(topBox!=null) {
                topBox.detach();
                topBox=null;
            }

            currentBox=null;
            focusedBox = null;
            positionedBoxes.clearBoxes();
            floatBoxes.clearBoxes();

            overlayBoxes.relayout();

            if(focusManager!=null)
                focusManager.reset();
            hasFloatingBoxes=false;
            layers.reset();

            // Marks the tree dirty so relayoutView does not reset again before rebuilding.
            treeDirty=true;
        }
    }

    void reset() {
        resetState(true);
    }

    int getBaseFontSize() {
        return baseFontSize;
    }

    /**
     * Values outside 1 to 4096 are ignored; others mark the document mutated so the new size is
     * laid out.
     */
    void setBaseFontSize(int i) {
        if((i<1)||(i>4096))
            return;
        baseFontSize=i;
        document.mutate();
        repaintOrRelayout();
    }

//===========================================================================
// Sets a vertical scroll position to restore after layout.
//===========================================================================
    void setPendingScrollY(int i) {
        pendingScrollY=i;
    }

    /**
     * Consumed by restoreScroll once the anchor has a laid-out box.
     */
    void setPendingAnchor(String s) {
        pendingAnchor=s;
    }

    /**
     * Returns the absolute y of the named anchor's box, or -1 when the name or its box is unknown.
     */
    int getAnchorY(String s) {
        synchronized(getLock()) {
            DNode dnode=(DNode)elementIdMap.get(s.toLowerCase());
            if(dnode!=null) {
                Box box=getBoxFor(dnode);
                if(box!=null) {
                    Point point=new Point();
                    box.findAbsolutePosition(point);
                    return point.y;
                }
            }
            return -1;
        }
    }

    boolean hasAnchor(String s) {
        synchronized(getLock()) {
            return elementIdMap.get(s.toLowerCase())!=null;
        }
    }

    Object getLock() {
        return lock;
    }

    final ElementPainterFactory getPainterFactory() {
        return document.pilot.layoutState;
    }

    /**
     * Sets every default before calling initEventListener, since handleEvent reads document and
     * the box lists.
     */
    LayoutContext(PageData devicecontext,DDocument dhtmldocument,CssCascade cssmatcher) {
        lock=new Object();
        topBox=null;
        inPrintMode=false;
        layers=new OutlineLayer();
        layoutMutation=0;
        refreshScheduled=false;
        needsLayout=false;
        baseFontSize=256;

        autoRepaint=true;
        scratchInts=new int[1000];
        styleTables=new Hashtable();
        painterRegistry=new CounterStore();
        pendingVector=null;
        pendingFirstBox=null;
        pendingAfterBox=null;
        pendingBoxes=new Hashtable();
        positionedBoxes=new BoxPainter();
        floatBoxes=new TableLayout();
        overlayBoxes=new ContentSize();
        elementIdMap=new Hashtable();
        pendingAnchor=null;
        focusedBox=null;
        focusManager=null;
        hasFloatingBoxes=false;
        treeDirty=true;
        layoutPass=0;
        lowMemoryCounter=0;
        layoutEnabled=true;
        mousePoint=new Point();
        lastPosX=-1;
        tempRect=new Rectangle();
        selectionStartNode=null;
        selectionStartOffset=0;
        lastRefreshTime=0L;
        refreshDelay=Defs.sysPropertyInt("ice.pilots.html4.refreshDelay",50);
        maxRefreshDelay=Defs.sysPropertyInt("ice.pilots.html4.maxRefreshDelay",500);
        inMutationBatch=false;

        styleContext=devicecontext;
        document=dhtmldocument;
        matcher=cssmatcher;
        view=new TheView(document,this);
        selection=dhtmldocument.getSelection();
        initEventListener();
    }

    static {
        // Read once when the class loads.
        forceGcEnabled=Defs.sysPropertyBoolean("ice.browser.forcegc");
    }
}
