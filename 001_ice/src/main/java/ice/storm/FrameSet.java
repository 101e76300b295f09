/*
 * Sizes a grid of frames, each a Viewport or a nested FrameSet, inside a rectangle and places a
 * FramesDivider component after each one. Child i pairs with divider i, because addViewport and
 * addFrameset append to both vectors together. setBounds2 stores the rectangle, allocates
 * positions on its first call and runs layout, which recurses into nested sets; layout reads
 * positions, so setBounds2 must run before dividerMoved or upDateSizes.
 */
package ice.storm;

import java.awt.Component;
import java.awt.Container;
import java.util.Vector;

class FrameSet {
    /**
     * Returns the first direct Viewport child, else descends only into the first child when it is
     * a FrameSet, else null; it reads element 0, so the set must hold a child.
     */
    public Viewport getViewPort() {
	for (int indx = 0; indx < children.size(); indx++) {
	    if (children.elementAt(indx) instanceof Viewport) {
		return (Viewport) children.elementAt(indx);
	    }
	}
	if (children.elementAt(0) instanceof FrameSet) {
	    FrameSet frameset = (FrameSet) children.elementAt(0);
	    return frameset.getViewPort();
	}
	return null;
    }

    /**
     * Columns and rows are sized alike: type 1 is a percentage of the width (right) or height
     * (bottom), type 2 a weight sharing the leftover, any other type fixed pixels taken off first.
     */
    void layout() {
	int cols[] = new int[columnSizes.length];
	int rows[] = new int[rowSizes.length];
	int fixedPX = right;
	int fixedRelTotal = 0;
	int percentTotal = 0;
	for (int indx = 0; indx < columnSizes.length; indx++) {
	    if (columnTypes[indx] == 1) {
		percentTotal += columnSizes[indx];
		cols[indx] = 0;
	    } else if (columnTypes[indx] == 2) {
		fixedRelTotal += columnSizes[indx];
		cols[indx] = 0;
	    } else {
		fixedPX -= columnSizes[indx];
		cols[indx] += columnSizes[indx];
	    }
	}
	// Percentages too large for the pixels left are scaled to fit: width 500, a fixed 100 and two
	// 50% columns want 500 > 400, so each gets 400*50/100 = 200.
	if (fixedPX > 0 && percentTotal > 0) {
	    if ((percentTotal * right) / 100 > fixedPX) {
		int pxLeft = fixedPX;
		for (int indx = 0; indx < columnSizes.length; indx++) {
		    if (columnTypes[indx] == 1) {
			cols[indx] = (pxLeft * columnSizes[indx]) / percentTotal;
			fixedPX -= cols[indx];
		    }
		}
	    } else {
		for (int indx = 0; indx < columnSizes.length; indx++) {
		    if (columnTypes[indx] == 1) {
			cols[indx] = (right * columnSizes[indx]) / 100;
			fixedPX -= cols[indx];
		    }
		}
	    }
	}
	if (fixedPX > 0 && fixedRelTotal > 0) {
	    for (int indx = 0; indx < columnSizes.length; indx++) {
		if (columnTypes[indx] == 2) {
		    cols[indx] = (fixedPX * columnSizes[indx]) / fixedRelTotal;
		}
	    }
	} else {
	    // With no weighted entry, sizes are stretched or shrunk to fill the width: width 1000, 30%
	    // (300) and fixed 200 leave 500, giving 600 and 400; the guard avoids dividing by zero.
	    if (fixedPX != 0 && fixedPX != right) {
		for (int indx = 0; indx < columnSizes.length; indx++) {
		    cols[indx] += (fixedPX * cols[indx]) / (right - fixedPX);
		}
	    }
	}
	fixedPX = bottom;
	fixedRelTotal = 0;
	percentTotal = 0;
	for (int indx = 0; indx < rowSizes.length; indx++) {
	    if (rowTypes[indx] == 1) {
		percentTotal += rowSizes[indx];
		rows[indx] = 0;
	    } else if (rowTypes[indx] == 2) {
		fixedRelTotal += rowSizes[indx];
		rows[indx] = 0;
	    } else {
		fixedPX -= rowSizes[indx];
		rows[indx] = rowSizes[indx];
	    }
	}
	if (fixedPX > 0 && percentTotal > 0) {
	    if ((percentTotal * bottom) / 100 > fixedPX) {
		int pxLeft = fixedPX;
		for (int indx = 0; indx < rowSizes.length; indx++) {
		    if (rowTypes[indx] == 1) {
			rows[indx] = (pxLeft * rowSizes[indx]) / percentTotal;
			fixedPX -= rows[indx];
		    }
		}
	    } else {
		for (int indx = 0; indx < rowSizes.length; indx++) {
		    if (rowTypes[indx] == 1) {
			rows[indx] = (bottom * rowSizes[indx]) / 100;
			fixedPX -= rows[indx];
		    }
		}
	    }
	}
	if (fixedPX > 0 && fixedRelTotal > 0) {
	    for (int indx = 0; indx < rowSizes.length; indx++) {
		if (rowTypes[indx] == 2) {
		    rows[indx] = (fixedPX * rowSizes[indx]) / fixedRelTotal;
		}
	    }
	} else {
	    if (fixedPX != 0 && fixedPX != bottom) {
		for (int indx = 0; indx < rowSizes.length; indx++) {
		    rows[indx] += (fixedPX * rows[indx]) / (bottom - fixedPX);
		}
	    }
	}
	// Children fill cells in row-major order, with left_i and top_i tracking the cell corner.
	int last = children.size();
	int rowIndx = 0;
	int colIndx = 0;
	int top_i = top;
	int left_i = left;
	FramesDivider div0 = null;
	FramesDivider div1 = null;
	int pIndx = 0;
	for (int indx = 0; indx < last; indx++) {
	    Object child = children.elementAt(indx);
	    if (indx > 0)
		div0 = (FramesDivider) dividers.elementAt(indx - 1);
	    else {
		div0 = new FramesDivider(null);
		div0.setFramesetInfo(this);
	    }
	    div1 = (FramesDivider) dividers.elementAt(indx);
	    // positions holds a width/height pair per child; a divider moved by d adds d to the child
	    // before it and takes d from the one after.
	    positions[pIndx] = cols[colIndx] - div0.moved_X + div1.moved_X;
	    positions[pIndx + 1] = rows[rowIndx] - div0.moved_Y + div1.moved_Y;
	    pIndx += 2;
	    if (child instanceof Viewport) {
		Viewport vw = (Viewport) child;
		vw.viewportLayout(left_i + div0.moved_X, top_i + div0.moved_Y,
				  cols[colIndx] - div0.moved_X + div1.moved_X,
				  rows[rowIndx] - div0.moved_Y + div1.moved_Y);
		// Orientation 1 puts a horizontal bar of thickness y_width under the cell, otherwise a
		// vertical bar of thickness x_width to its right.
		if (orientation == 1) {
		    div1.getComponent().setBounds(left_i, top_i + rows[rowIndx] + div1.moved_Y,
						  cols[colIndx], div1.y_width);
		    top_i += div1.y_width;
		} else {
		    div1.getComponent().setBounds(left_i + cols[colIndx] + div1.moved_X, top_i,
						  div1.x_width, rows[rowIndx]);
		    left_i += div1.x_width;
		}
		// The divider is added to the outermost viewport's container, found via getParent, unless
		// already inside it.
		while (vw.getParent() != null)
		    vw = vw.getParent();
		Container cnt = vw.getContainer();
		if (cnt != null && cnt.isAncestorOf(div1.getComponent()) == false)
		    cnt.add(div1.getComponent());
	    } else if (child instanceof FrameSet) {
		FrameSet set = (FrameSet) child;
		set.setBounds2(left_i + div0.moved_X, top_i + div0.moved_Y,
			       cols[colIndx] - div0.moved_X + div1.moved_X,
			       rows[rowIndx] - div0.moved_Y + div1.moved_Y);
		if (orientation == 1) {
		    div1.getComponent().setBounds(left_i, top_i + rows[rowIndx] + div1.moved_Y,
						  cols[colIndx], div1.y_width);
		    top_i += div1.y_width;
		} else {
		    div1.getComponent().setBounds(left_i + cols[colIndx] + div1.moved_X, top_i,
						  div1.x_width, rows[rowIndx]);
		    left_i += div1.x_width;
		}
		if (children.size() > 0) {
		    Viewport vwp = getViewPort();
		    if (vwp != null) {
			while (vwp.getParent() != null)
			    vwp = vwp.getParent();
			Container cnt = vwp.getContainer();
			if (cnt != null && !cnt.isAncestorOf(div1.getComponent()))
			    cnt.add(div1.getComponent());
		    }
		}
	    }
	    left_i += cols[colIndx];
	    colIndx ++;
	    if (colIndx >= cols.length) {
		colIndx = 0;
		left_i = left;
		top_i += rows[rowIndx];
		rowIndx ++;
	    }
	}
    }

    public int getId() {
	return id;
    }
    /**
     * The last two arguments are width and height; the last divider gets zero thickness since no
     * child follows it.
     */
    void setBounds2(int left_,int top_,int right_,int bottom_) {
	if (dividers.size()>0) {
	    FramesDivider div=(FramesDivider)dividers.elementAt(dividers.size()-1);
	    div.x_width=0;
	    div.y_width=0;
	}
	int d_width=0;
	int d_height=0;
	for (int n=0;n<dividers.size();n++) {
	    FramesDivider div=(FramesDivider)dividers.elementAt(n);
	    d_width+=div.x_width;
	    d_height+=div.y_width;
	}
	if (positions==null) 
	    positions=new int[children.size()*2];
	else {
	    // rescale divider offsets to the new size, in thousandths
	    int perS_X=1000;
	    int perS_Y=1000;
	    // An old width of 800 and a new usable 1000 give 1250, so a divider moved 40 ends up moved
	    // 50.
	    if (right!=0)
		perS_X=(1000*(right_-d_width))/right;
	    if (bottom!=0)
		perS_Y=(1000*(bottom_-d_height))/bottom;
	    for (int n=0;n<dividers.size();n++) {
		FramesDivider div=(FramesDivider)dividers.elementAt(n);
		div.moved_X=(div.moved_X*perS_X)/1000;
		div.moved_Y=(div.moved_Y*perS_Y)/1000;
	    }
	}
	left=left_;
	top=top_;
	right=right_;
	bottom=bottom_;
	if (orientation==1) 
	    bottom-=d_height;
	else 
	    right-=d_width;
	layout();
	for (int n=0;n<dividers.size();n++) {
	    FramesDivider div=(FramesDivider)dividers.elementAt(n);
	    Component comp=div.getComponent();
	    comp.repaint();
	}       
    }

    /**
     * Clamps d so both neighbours keep at least v_size pixels, using sizes from the last layout:
     * with heights 100 and 50 in orientation 1, d = 60 becomes 43. Unknown dividers change
     * nothing; the result is always 1.
     */
    public int dividerMoved(int d,FramesDivider divider) {
	int v_size=7;
	int dindx=dividers.indexOf(divider);
	if (dindx>=0) {
	    dindx*=2;
	    if (orientation==1) {
		if ((d)>(positions[(dindx+3)]-v_size))
		    d=positions[(dindx+3)]-v_size;
		if (-(d)>(positions[(dindx+1)]-v_size))
		    d=-positions[(dindx+1)]+v_size;
		divider.moved_Y+=d;
	    } else {
		if ((d)>(positions[(dindx+2)]-v_size))
		    d=positions[(dindx+2)]-v_size;
		if (-(d)>(positions[dindx]-v_size))
		    d=-positions[dindx]+v_size;
		divider.moved_X+=d;
	    }
	    layout();
	}
	return 1;
    }

    void addFrameset(FrameSet set,FramesDivider div) {
	set.parent=this;
	children.addElement(set);
	dividers.addElement(div);
    }

    void addViewport(Viewport viewport,FramesDivider div) {
	children.addElement(viewport);
	dividers.addElement(div);
    }

    FrameSet getParentFrameset() {
	return parent;
    }

    boolean hasRoom() {
	return children.size()<(columnSizes.length*rowSizes.length);
    }

    public void setOrientation(int orientation) {
	this.orientation=orientation;
    }

    public int getOrientation() {
	return orientation;
    }

    /**
     * Sizes are replaced only when old and new arrays exist with matching counts; types stay, and
     * a mismatch is ignored.
     */
    public void upDateSizes(int[] columnSizes,int[] rowSizes) {
	if ((this.columnSizes!=null)&&(columnSizes!=null)) {    
	    if ((this.rowSizes!=null)&&(rowSizes!=null)) {
		if ((this.columnSizes.length==columnSizes.length)&&(this.rowSizes.length==rowSizes.length)) {
		    this.columnSizes=columnSizes;
		    this.rowSizes=rowSizes;
		    layout();
		}
	    }
	}
    }
    /**
     * Disposes nested sets first; children is null afterwards, so layout can no longer run.
     */
    void dispose() {
	parent=null;
	for (int n=0;n<children.size();n++) {
	    Object o=children.elementAt(n);
	    if (o instanceof FrameSet) {
		FrameSet fs=(FrameSet)o;
		fs.dispose();
	    }
	}
	children.removeAllElements();
	children=null;
	for (int n=0;n<dividers.size();n++) {
	    Object o=dividers.elementAt(n);
	    if (o instanceof FramesDivider) {
		FramesDivider divider=(FramesDivider)o;
		divider.detach();
	    }
	}
    }

        
    /**
     * Width and height after divider thickness is removed.
     */
    private int right;
    private int bottom;
    private int left;
    private int top;
    private int id;
    Vector dividers;
    int columnTypes[];
    int columnSizes[];
    int rowSizes[];
    int rowTypes[];
    int positions[];
    Vector children;
    FrameSet parent;
    int orientation;
    {
	// Replaced by the constructor's arrays, since initializers run first.
	columnTypes=new int[] { 1 };
	columnSizes=new int[] { 100 };
	rowSizes=new int[] { 100 };
	rowTypes=new int[] { 1 };
    }
    {
	id=-1;
	positions=null;
    }
    FrameSet(int columnSizes[],int columnTypes[],int rowSizes[],int rowTypes[],int orientation,int id) {
	children=new Vector();
	dividers=new Vector();
	this.columnSizes=columnSizes;
	this.columnTypes=columnTypes;
	this.rowSizes=rowSizes;
	this.rowTypes=rowTypes;
	this.orientation=orientation;
	this.id=id;
    }
}
