package ice.pilots.html4;

import ice.debug.Debug;
import ice.storm.DocPane;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import org.w3c.dom.views.AbstractView;
import org.w3c.dom.views.DocumentView;
import ice.dombase.HTML;

/**
 * Provides access to the internal representation of an HTML document.
 */
public class TheView implements AbstractView 
{
    /**
     * Nodes whose event is being fired right now on the event thread, innermost last. It stops a
     * node's dispatch from re-entering itself.
     */
    private final Vector dispatchStack = new Vector(5);

    LayoutContext layout;
    private DDocument doc;

    /** 
     * Dispatch event in the event thread safely.
     */
    void dispatchEventSafely(DNode node) {
       DOMEvent event = doc.createDOMEvent(1, node);

        // Off the event thread the event is queued with zero delay instead of being fired
        // directly.
        if (!doc.pilot.getStorm().isEventThread()) {
            doc.postEvent(event, 0L);
        }
        else if (!dispatchStack.contains(node)) {
            // A node already on the stack is skipped, so a handler that dispatches the same node
            // again does nothing instead of recursing.
            dispatchStack.addElement(node);
            try {
                doc.fireEvent(event);
            } finally {
                // Nested dispatches push and pop in order, so the last entry is the node pushed
                // above. The finally keeps the stack balanced when fireEvent throws.
                dispatchStack.removeElementAt(dispatchStack.size() - 1);
            }
        }
    }
    
    /**
     * Invalidates the given node in the document pane.
     */
    void invalidateNode(DNode node)
    {
       layout.pane.invalidateNode(node);
    }
    
    /**
     * Clears the focus.
     */
    void clearFocus(DNode node) {
        FocusManager focusManager = getFocusManager();
        if(focusManager != null) {
            focusManager.setFocusedNode((DNode)null);
        }
    }

    /**
     * Focuses the element, but only if it is displayed.
     */
    void focusElementIfFocusable(DElement element) {
        // An element that is not displayed never gets focus. Without a focus manager nothing
        // happens.
        if(element.isDisplayed()) {
            FocusManager focusManager = getFocusManager();
            if(focusManager != null) {
                focusManager.setFocusedNode(element);
            }
        }
    }
    
    /**
     * Selects the text of the element's text field or area.
     */
    void selectElement(DElement element) {
        Object c = getToolkitComponent(element);
        if (c instanceof java.awt.TextComponent) {
            ((java.awt.TextComponent) c).selectAll();
        } else if (c instanceof javax.swing.text.JTextComponent) {
            ((javax.swing.text.JTextComponent) c).selectAll();
        }
    }
    /**
     * Gets the absolute position from an element.
     */   
    public void findPosition(DNode node, Point point)
    {
         Box box = layout.getBoxFor(node);

         // With no layout box, point is left unchanged.
         if (box != null) {
            box.findAbsolutePosition(point);         
         }
    }

    /**
     * Gets the bounding rectangle of an element.
     */
    void getNodeBounds(DNode node, Rectangle rect)
    {
        // Nodes with name id 6 are cast to DAreaElement and compute their own bounds instead of
        // using a layout box.
        if (node.getNameId() == HTML.TAG_AREA) 
            ((DAreaElement)node).computeBounds(rect);
        else {

            Box box = layout.getBoxFor(node);
            if (box != null) {
                box.computeBounds(rect);
            } else {
                // With no box only width and height are set, and x and y keep whatever the
                // caller's rectangle held.
                if(node.nameId == HTML.TAG_BODY) {
                    rect.width = getDocPaneWidth();
                    rect.height = getDocPaneHeight();
                } else {
                    // fallback size when the node has no box
                    rect.width = 108;
                    rect.height = 24;
                }
            }
        }
    }

    /**
     * Gets the offset of a node relative to its container element.
     */
    private int getNodeEdge(DNode node, boolean x)
    {
        int value = 0;
        
        // calculate position
        Rectangle r = new Rectangle();
        getNodeBounds(node, r);
        if (x) value = r.x;
        else value = r.y;
        
        // correct position based on containing element
        DNode n = getContainerElement(node);
        // The result is made relative to the container's bounds. For example, a node at y=150 in a
        // container at y=100 gives 50. With no container, or a container with name id 13, the
        // absolute value is returned.
        if (n != null && n.nameId != HTML.TAG_BODY) {
            getNodeBounds(n, r);
            if (x) value -= r.x;
            else value -= r.y;
        }
        return value;
    }

    /**
     * Gets the top offset of an element.
     */
    int getNodeTop(DNode node)
    {
        return getNodeEdge(node, false);
    }
    
    /** 
     * Gets the left offset of an element.
     */
    int getNodeLeft(DNode node)
    {
        return getNodeEdge(node, true);
    }
    
    /**
     * Find the "parent" of a given DNode, for positioning purposes.
     * Not necessarily the same as the parent node in the DOM.
     */
    DElement getContainerElement(DNode node)
    {
        DElement returnNode = null;
        // The search starts at the parent of the node's own box. The first ContainerBox, or box
        // whose element has name id 13, 79 or 81, wins. A box with no element ends the search with
        // null.
        Box n = layout.getBoxFor(node);
        if (n !=  null) {
            n = n.parentBox;
            while (n != null) {
                DElement e = n.element;
                if (e == null) return null;
                if (n instanceof ContainerBox || e.nameId == HTML.TAG_BODY) {
                    returnNode = e;
                    break;             
                } 
                else {
                    if (e.nameId == HTML.TAG_TABLE || e.nameId == HTML.TAG_TD) {
                        returnNode = e;
                        break;             
                    } 
                }
                n = n.parentBox;
            }
        }

        return returnNode;       
    }
    
    /**
     * Return the object/scrollbar that holds the target node visible.  If
     * the target is directly visible then return null.
     */
    public ObjectPainter getNodeScroller(DNode target)
    {
        // The search starts at the target's own box, so a target that is itself a ScrollBox yields
        // its own painter.
        Box n = layout.getBoxFor(target);
        while (n != null) {
            if (n instanceof ScrollBox) 
                return ((ScrollBox)n).getObjectBox().getObjectPainter(); 
            n = n.parentBox;
        }
        return null;
    }
    
    /**
    * Return the AWT component that paints the node, or null.
    */
    public static Object getToolkitComponent(DNode node) {
        // This is static and goes through the view of the node's document pilot, not this
        // instance.
        ThePilot pilot = node.doc.getPilot();

        if(pilot != null) {
            ObjectPainter painter = pilot.getView().getNodePainter(node);

            if(painter instanceof Component)
                return painter;
            else
                return null;
        } else {
            return null;
        }
    }

    /**
     * Gets the AWT object specified by the input DOM node.
     */
    public ObjectPainter getNodePainter(DNode target)
    {
        Box n = layout.getBoxFor(target);
        if (n != null) {
            if (n instanceof AbsoluteBox) {
                // Only children of an AbsoluteBox are searched, and the first ObjectBox child
                // wins.
                for (n = ((AbsoluteBox)n).first; n != null; n = n.next) {
                    if (n instanceof ObjectBox) return ((ObjectBox)n).getObjectPainter();
                }
            }
            // The loop above leaves n null, so this only sees a box that was not an AbsoluteBox.
            if (n instanceof ObjectBox) {
                // This would mean that I am not an absolute node
                Debug.bug();
            }
        }
        return null;
    }

    /**
    * Gets the absolute dimension and location from a node
    * in a rectangle object.
    */
    public void findBoundingBox(DNode node, Rectangle r)
    {
        // This matches getNodeBounds, except that r is left untouched when there is no box.
        if (node.getNameId() == HTML.TAG_AREA) {
           ((DAreaElement)node).computeBounds(r);
        }
        else {
            Box n = layout.getBoxFor(node);
            if (n !=  null) {
                n.computeBounds(r);
            }
        }
    }

    /**
     * Gets the pane height.
     */
    int getDocPaneHeight()
    {
        return getDocPane().getPaneHeight();
    }
    
    /**
     * Gets the pane width.
     */
    int getDocPaneWidth()
    {
        return getDocPane().getPaneWidth();
    }
    
    /**
     * Gets the size (in "points") of the base font used in this rendering
     * of the page.
     */
    public int getZoom()
    {
        // Zoom is expressed as the layout's base font size.
        return layout.getBaseFontSize();
    }
    
    /**
     * Sets the size (in "points") of the base font used in this rendering
     * of the page.
     */
    public void setZoom(int val)
    {
        layout.setBaseFontSize(val);
    }
    
    /**
     * Gets the content height.
     */
    public int getHeight()
    {
        return layout.getContentHeight();
    }
    
    /**
     * Gets the content width.
     */
    public int getWidth()
    {
        return layout.getContentWidth();
    }

    public FocusManager getFocusManager()
    {
        return layout.getFocusManager();
    }

    /**
     * Provides access to the DocPane to which this model is associated.
     */
    public DocPane getDocPane() 
    {
        return layout.pane;
    }

    /**
     * Provides access to the DOM document associated with this Model.
     */
    public DocumentView getDocument()
    {
        return doc;
    }

    /**
     * Requests a reflow of the content.
     */
    public void reqReflow() {
        layout.requestRefresh();
    }

    // Constructor ==========================================
    TheView(DDocument doc, LayoutContext layout)
    {
        this.doc = doc;
        this.layout = layout;
    }
}
