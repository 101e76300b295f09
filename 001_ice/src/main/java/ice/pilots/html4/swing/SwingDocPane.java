/*
 * Builds and drives the Swing view of an HTML document. onCursorChanged creates the view panel,
 * its BorderLayout container, optional scrollbars and an optional heavyweight JApplet host, and
 * must run before any method that uses panel. createElementPainter turns form elements into Swing
 * components added hidden to the panel, with radio inputs sharing one ButtonGroup per name. AWT
 * events from those components come back through handleEvent, which maps mouse positions into
 * panel coordinates and makes DOM UI events of them. Scroll offsets live in panel.scrollX and
 * scrollY, set from the scrollbars or clamped directly when there are none, and repaint requests
 * are clipped to the visible area.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.DElement;
import ice.pilots.html4.DNode;
import ice.pilots.html4.DOMUIEvent;
import ice.pilots.html4.DocPaneXml;
import ice.pilots.html4.EmbeddedObject;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;
import ice.pilots.html4.ScrollBox;
import ice.pilots.html4.ScrollHandler;
import ice.storm.ViewportLayoutManager;
import ice.util.Defs;
import ice.util.alg.HashArray;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

final class SwingDocPane extends DocPaneXml implements java.awt.event.AdjustmentListener
{

    int paneMode=1;

    /**
     *  Heavyweight JApplet hosting the view panel, when ice.pilots.html4.swing.heavy is set.
     */
    JApplet heavyApplet = null;

    /**
     *  Panel holding the element painters and embedded components.
     */
    DocViewport panel;

    /**
     * the scrollbars
     */
    JScrollBar horizontalScroller;
    JScrollBar verticalScroller;

    /**
     *  Pane container with BorderLayout: Center=view panel, East/West=vertical scrollbar, South=horizontal scrollbar.
     */
    BlankPanel paneContainer;

    /**
     * host TheFactory
     */
    TheFactory factory;

	// the CSS cursor (if AWT cursor can support...)
    boolean cssCursorEnabled=true;

    private boolean scrollbarOnWest = true;

    private ScrollHandler scrollHandler;

    /**
     *  HashArray for holding radio button HTML groups.
     */
    private final HashArray radioGroups = new HashArray();

    /**
     *  Hidden radio button per group name.
     */
    private final HashArray radioButtons = new HashArray();


    /**
     * Gives the keyboard focus to the component painting the node.
     */
 	protected void fireUIEvent(DOMUIEvent ev, DNode base) {

        ObjectPainter painter = getNodePainter(base);
        if (painter instanceof Component) {
            Component c=(Component)painter;
            // A painter that is a JScrollPane hands focus to its viewport's view, so keys reach
            // the inner component.
            if (c instanceof JScrollPane)
            	c = ((JScrollPane)c).getViewport().getView();
			c.requestFocus();
        }
     }

    /**
     * Moves the focus to the painter's parent when the event has no related target.
     */

 	protected void dispatchUIEvent(DOMUIEvent ev, DNode base)
    {

        ObjectPainter painter = getNodePainter(base);
        if (painter instanceof Component) {
            if (ev.getRelatedTarget()==null)
            	((Component)painter).getParent().requestFocus();
        }
        
    }

    /**
     * Selects the whole text of a text component painting the node.
     */
 	protected void clickNode(DNode target)
    {

        ObjectPainter painter = getNodePainter(target);
        if (painter instanceof Component) {
            Component c=(Component)painter;
            if (c instanceof JScrollPane)
            	c = ((JScrollPane)c).getViewport().getView();
            if (c instanceof javax.swing.text.JTextComponent) {
	            ((javax.swing.text.JTextComponent)c).selectAll();
	        }
        }
    }


	protected boolean dispatchMouseEvent(Component ObjectPainter,
 		java.awt.event.MouseEvent pev, org.w3c.dom.events.EventListener dispatch)
 	{
		// A null event means the AWT id has no DOM counterpart; such events pass on to Swing
		// unchanged.
		DOMUIEvent p = createMouseUIEvent(pev);
		if (p != null) {
			p.getTypeId();
			p.getPosX();
			p.getPosY();
 			return uiEvent(p, pev, dispatch);
		}
		return true;
    }

    /**
     * @return whether to continue dispatching
     */
	boolean dispatchEvent(Component ObjectPainter, AWTEvent pev,
		org.w3c.dom.events.EventListener dispatch)
    {
        // A failed document check blocks every event, so the component gets no native handling.
        if (!checkDocumentId())
            return false;

        int id = pev.getID();
		// Mouse and key events go to their dispatchers, which decide the result; focus changes
		// update frame focus, and everything else passes through to Swing.
		if (MouseEvent.MOUSE_FIRST<=id && id<=MouseEvent.MOUSE_LAST)
			return dispatchMouseEvent(ObjectPainter, (MouseEvent)pev, dispatch);
		else if (KeyEvent.KEY_FIRST<=id && id<=KeyEvent.KEY_LAST)
			return dispatchKeyEvent(ObjectPainter, (KeyEvent)pev, dispatch);
		else if (id==FocusEvent.FOCUS_GAINED) 
            focusFrame();
        else if (id==FocusEvent.FOCUS_LOST)
            unfocusFrame();

        return true;
    }

    /**
     * AWT event dispatch entry point.
     * @return if to pass on event to native component
     */
    final boolean handleEvent(Component ObjectPainter, AWTEvent pev) {
    	return dispatchEvent(ObjectPainter, pev, null);
    }

	// methods for coordinates translation
	
	private int computeMouseY(java.awt.event.MouseEvent ev) {
		Component source = ev.getComponent();
		int mapy=0;
		// Sums each ancestor's y offset until panel is reached, giving y in panel coordinates;
		// computeMouseX does the same for x.
		while (source!=null && source!=panel) {
			java.awt.Point c = source.getLocation();
			mapy+=c.y;
			source = source.getParent();
		}
		return mapy+ev.getY();
	}

	private int computeMouseX(java.awt.event.MouseEvent ev) {
		Component source = ev.getComponent();
		int mapx=0;
		// An event at x=5 in a field at x=20, inside a panel child at x=100, yields 125. If panel
		// is never reached, the sum runs up to the root.
		while (source!=null && source!=panel) {
			java.awt.Point c = source.getLocation();
			mapx+=c.x;
			source = source.getParent();
		}
		return mapx+ev.getX();
	}

	private DOMUIEvent createMouseUIEvent(java.awt.event.MouseEvent pev) {
		DOMUIEvent p = null;
		int mapx=computeMouseX(pev);
		int mapy=computeMouseY(pev);

		// DOM UI event type id, -1 when the AWT event is not forwarded
		int id=-1;

		// Moved and dragged share one id. Any other event, such as MOUSE_CLICKED, keeps -1, so no
		// DOM event is made.
		switch (pev.getID()) {
		case MouseEvent.MOUSE_PRESSED:
			id=3;
			break;
		case MouseEvent.MOUSE_RELEASED:
			id=4; break;
		case MouseEvent.MOUSE_ENTERED:
			id=5; break;
		case MouseEvent.MOUSE_EXITED:
			id=7; break;
		case MouseEvent.MOUSE_MOVED:
		case MouseEvent.MOUSE_DRAGGED:
			id=6; break;
		case MouseEvent.MOUSE_WHEEL:
			id=30; break;
		}
		if (id>=0) {
			p = createDomUIEvent(id);
			// Client coordinates are panel-relative and are passed with the current scroll
			// offsets.
			p.setClientCoords(mapx, mapy, panel.scrollX, panel.scrollY);
			try
			{
				Component source = pev.getComponent();
    			// getLocationOnScreen throws when the component is not showing, so that is checked
    			// first and any remaining exception is swallowed.
    			if (source.isShowing()) {
	    			Point pt = source.getLocationOnScreen();
    	   			p.setScreenCoords(pt.x + pev.getX(), pt.y + pev.getY() );	// screen coordinates
		        }
			}
			catch (Exception ex)
			{
				// screen coordinates are left unset
			}
		}
		return p;
    }


    protected void addBoxComponent(ObjectBox box, Component comp) {
        if (null == box)
            return;
        // Components inside a scrolling box go into that box's ScrollBoxPanel view so they scroll
        // with it; all others go straight into panel.
        ScrollBox scrlBox = box.getAncestorScrollBox();
        if (null == scrlBox) {
            Container scrollPanel = panel;
            // Skips re-adding a component panel already holds, which would move it to the end of
            // the child order.
            if (scrollPanel != comp.getParent())
                scrollPanel.add(comp);
        } else {
            ObjectPainter painter = scrlBox.getObjectBox().getObjectPainter();
            if (painter instanceof ScrollBoxPanel) {
                ((ScrollBoxPanel) painter).getView().add(comp);
            }
        }
    }
    
    protected Component getViewComponent() {
        // Returns a new light-gray JPanel on each call.
        JComponent promoter = new JPanel();
        promoter.setBackground(new Color(200, 200, 200));
        return promoter;
    }
    
    protected Container createEmbeddedContainer(EmbeddedObject eobj, Component promoter) {
        // Wraps the promoter in an EmbeddedObjectPanel sized to the object's preferred size and
        // laid out by a ViewportLayoutManager for that object, then adds it to panel. The
        // revalidate that follows acts on panel, its new parent.
        EmbeddedObjectPanel epanel = new EmbeddedObjectPanel(eobj);
        epanel.setLayout(new ViewportLayoutManager(eobj));
        epanel.setSize(eobj.getPrefWidth(), eobj.getPrefHeight());
        epanel.add(promoter);
        panel.add(epanel);
        ((JComponent)epanel.getParent()).revalidate();
        return epanel;
    }
    
    /**
     * Return a ScrollBoxPanel as a new exclusive container
     * for ScrollBox ObjectPainters.
     */
    protected ObjectPainter createPainter() {
        // Each call adds one more ScrollBoxPanel to panel; addBoxComponent later finds it through
        // the scroll box's painter.
        ScrollBoxPanel extra = new ScrollBoxPanel(this);
        panel.add(extra);
        return extra;
    }

    protected ObjectPainter createElementPainter(DElement elm) {

		Component comp=null;


        String name = elm.getTagName();
        // Tag and type names are matched ignoring case. Unknown tags and input types produce no
        // component, so null is returned.
        if (name.equalsIgnoreCase("input"))
        {
            String type = elm.getAttribute("type");

            // A missing type attribute counts as text.
            if (type == null || type.equalsIgnoreCase("text")) {
           		comp=new TextInputField(this, elm); 
   			} else if (type.equalsIgnoreCase("password")) {
                comp=new PasswordInputField(this, elm);
            } else if (type.equalsIgnoreCase("button")) {
                // The third argument is the label shown until the element's value replaces it.
                comp=new SwingButton(this, elm, "button");
            } else if (type.equalsIgnoreCase("submit")) {
                comp=new SwingButton(this, elm, "submit");
            } else if (type.equalsIgnoreCase("reset")) {
                comp=new SwingButton(this, elm, "reset");
            } else if (type.equalsIgnoreCase("checkbox")) {
                comp=new SwingCheckBox(this, elm);
            } else if (type.equalsIgnoreCase("file")) {
            	comp=new FileChooserField(this, elm);
            } else if (type.equalsIgnoreCase("radio")) {
                javax.swing.JRadioButton button = null;
                ButtonGroup radioGroup = null;
                String groupname= elm.getAttribute("name");
                // Each name gets one ButtonGroup and one extra JRadioButton, made on first use and
                // put only into the group, never into a panel here. Unnamed radios get null for
                // both.
                if (null != groupname) {
                    button = (javax.swing.JRadioButton) radioButtons.get(groupname);
                    radioGroup = (ButtonGroup) radioGroups.get(groupname);
                    if (null == radioGroup) {
                        radioGroup = new ButtonGroup();
                        button = new javax.swing.JRadioButton();
                        radioGroup.add(button);
                        radioGroups.put(groupname, radioGroup);
                        radioButtons.put(groupname, button);
                    }
                }
 	           	comp=new RadioButtonInput(this, elm, button, radioGroup);
            }
        } 
        else if (name.equalsIgnoreCase("textarea"))
        {
			comp=new TextAreaScrollPane(this, elm);
        } 
        else if (name.equalsIgnoreCase("select"))
        {
            // A size of 1 or less gives a drop-down combo box; a larger size goes to
            // ListScrollPane with that size.
            int size = elm.getAttributeAsInt("size");
			if (size<=1)
   	    	{
				comp=new SelectComboBox(this, elm);
   	    		// Lightweight popups would be drawn beneath the heavyweight JApplet host, so a
   	    		// heavyweight popup is used there.
   	    		if (heavyApplet!=null)
   	    			((JComboBox)comp).setLightWeightPopupEnabled(false);
			}
			else	
   	    	{
   	    		comp=new ListScrollPane(this, elm, size);
   	    	}
		}

		if (comp!=null)
		{
	        // Starts hidden; syncDom shows it once layout has placed it.
	        comp.setVisible(false);
            panel.add(comp);
        }
        return (ObjectPainter) comp;
    }

    protected Component createFrameComponent() {
        return paneContainer;
    }

    public Image createImage(int width, int height)
    {
    	return paneContainer.createImage(width, height);
    }


	public void setCursor(int typ)
	{
		if (cssCursorEnabled) {
			Cursor p=Cursor.getPredefinedCursor(typ);
			// The reference test avoids resetting an unchanged cursor; predefined cursors are
			// shared instances.
			if (p!=null && p!=panel.getCursor())
				panel.setCursor(p);
		}
	}

	//
	// manage graphics surfaces.
	//

    public boolean doesAutoRepaint() {
        return false;
    }
    public void setAutoRepaint(boolean bRepaint) {
    }

    public void reqClear() {
        // Drops every embedded component and returns both scroll offsets and the scrollbars to
        // zero.
        panel.removeAll();
		
		panel.scrollX=panel.scrollY=0;
		panel.lastScrollX=panel.lastScrollY=0;
		// The horizontal bar exists whenever the vertical one does, since both are created
		// together.
		if (verticalScroller!=null)
		{
			verticalScroller.setValue(0);
			horizontalScroller.setValue(0);
		}
    }

    /**
     *  Repaint the visible part of the given document area in the view panel.
     */
    public void reqRepaint(int x, int y, int width, int height) {
        // Converts from document to panel coordinates, then clips to the pane. With scroll (80,
        // 0), a 60-wide pane and an area at x=50 of width 100, x becomes -30, is then moved to 0
        // with width 70, and the width is finally cut to 60.
        x -= getScrollX();
        y -= getScrollY();

		if (x<0)
		{
			// Areas lying wholly left of or above the view need no repaint.
			if (x+width<=0)
				return;
			width+=x;
			x=0;
		}

		if (y<0)
		{
			if (y+height<=0)
				return;
			height+=y;
			y=0;
		}

		int paneWidth=getPaneWidth();
		int paneHeight=getPaneHeight();

		if (x>=paneWidth || y>=paneHeight)
			return;
		
		if (x+width>paneWidth)
			width=paneWidth-x;
		if (y+height>paneHeight)
			height=paneHeight-y;
	
		if (width<=0 || height<=0) {
			return;
		}
        panel.repaint(x, y, width, height);
    }

    public void reqRepaint() {
        panel.repaint();
    }

    /**
     *  Validate pane size and repaint pane.
     */
    public void revalidate() {
        // The heavyweight host is invalidated and repainted separately, since it is its own native
        // container.
        panel.invalidate();
        if (null != heavyApplet) heavyApplet.invalidate();
        paneContainer.revalidate();
        paneContainer.repaint();
        if (null != heavyApplet) heavyApplet.repaint();
    }

    public void setPaneBounds(int locWidth, int locHeight, int locWest, int locNorth) {
        // The arguments go unchanged, in order, to setBounds as x, y, width and height.
        paneContainer.setBounds(locWidth, locHeight, locWest, locNorth);
    }


    public void setScrollPosition(int scrollX, int scrollY) {
        if (verticalScroller != null) {
            // The scrollbar models clamp the values, and the panel scrolls to what they report
            // back.
            horizontalScroller.setValue(scrollX);
            verticalScroller.setValue(scrollY);
				panel.scrollTo(horizontalScroller.getValue(), verticalScroller.getValue() );
        } 
        else 
        {
            int maxScrollX=getScrollMaxX();
            int maxScrollY=getScrollMaxY();
            // Without scrollbars the offsets are clamped from 0 up to the maximum: -5 becomes 0,
            // and a value past getScrollMaxX becomes that maximum.
            if (scrollX<0)
            	scrollX=0;
            else if (scrollX>=maxScrollX)
            	scrollX=maxScrollX;
            if (scrollY<0)
            	scrollY=0;
            else if (scrollY>=maxScrollY)
            	scrollY=maxScrollY;
            
			panel.scrollTo(scrollX, scrollY);
		}
    }

    public int getPaneHeight() {
        return panel.getSize().height;
    }

    public int getPaneWidth() {
        return panel.getSize().width;
    }

    public int getScrollY() {
        return panel.scrollY;
    }

    public int getScrollX() {
        return panel.scrollX;
    }

    public void updateScrollbars(boolean bWestLeftDown) {
		if (verticalScroller==null) 
			return;

        // scrollbarOnWest starts true while the bar sits East. A true argument moves the bar West
        // and clears the flag; false moves it back East and sets it. Repeating the same argument
        // therefore changes nothing.
        if (bWestLeftDown) {
            if (scrollbarOnWest) {
                paneContainer.remove(verticalScroller);
                paneContainer.add(verticalScroller, "West");
                scrollbarOnWest = false;
            }
        } else {
            if (!scrollbarOnWest) {
                paneContainer.remove(verticalScroller);
                paneContainer.add(verticalScroller, "East");
                scrollbarOnWest = true;
            }
        }
	}


    public void adjustmentValueChanged(java.awt.event.AdjustmentEvent e) {
		// Moving either bar scrolls the panel to both bars' current values.
		panel.scrollTo(horizontalScroller.getValue(), verticalScroller.getValue() );
    }


    SwingDocPane(TheFactory factory)
    {
        // Only the factory is stored here; the panel, container and scrollbars are built later by
        // onCursorChanged.
        super();
        this.factory = factory;
    }

    /**
     *  Builds the view panel, its container and, unless disabled, the scrollbars.
     */
    protected void onCursorChanged(int cursorType) {
		panel=new DocViewport(this);

        paneContainer = new BlankPanel(this);
        paneContainer.setLayout(new BorderLayout());
        paneContainer.setOpaque(true);

        // Scrollbars default to on. They are left out when the property is false or cursorType is
        // 2, which leaves both scroller fields null.
        boolean bScrollPane = Defs.sysPropertyBoolean("ice.pilots.html4.scrollbars", true);
        if (bScrollPane && cursorType != 2)
        {
            verticalScroller = new JScrollBar(JScrollBar.VERTICAL);
            horizontalScroller = new JScrollBar(JScrollBar.HORIZONTAL);
		}

        if (Defs.sysPropertyBoolean("ice.pilots.html4.swing.heavy"))
        {
            // In heavy mode, panel sits in the JApplet's content pane, which fills the container's
            // center.
            heavyApplet = new JApplet();
            heavyApplet.getContentPane().setLayout(new BorderLayout());
            paneContainer.add(heavyApplet, "Center");
            heavyApplet.getContentPane().add(panel);
        } else {
            paneContainer.add(panel,"Center");
        }
        
        
        if (null != verticalScroller) {
            paneContainer.add(verticalScroller, "East");
            paneContainer.add(horizontalScroller, "South");
            
            // The pane listens to both bars so that adjustmentValueChanged keeps panel in step.
            verticalScroller.addAdjustmentListener(this);
            horizontalScroller.addAdjustmentListener(this);
        }

		// The property is read last, using the field's current value as its default.
		cssCursorEnabled=Defs.sysPropertyBoolean("ice.pilots.html4.cssCursor", cssCursorEnabled);

    }

}
