/*
 * A column or column-group box with a span, referenced by TableCellBox as its column. A group
 * adopts the column boxes passed to resolveBox as its own children, and its span becomes the total
 * of its element children's spans.
 */
package ice.pilots.html4;

class TableRowBox extends Box {

	int span;

	boolean spansChildren = false;

	Box lastCell;
	Box firstCell;


	public String toString() {
		return "tablecol" + super.toString();
	}


	Box resolveBox(Box b) {

		// A group takes each non-group box of this type into its own child list, cuts that box's
		// old next link and reparents it; the method always returns this.
		if (b instanceof TableRowBox && spansChildren && !((TableRowBox) b).spansChildren) {

			if (firstCell == null) {
				lastCell = firstCell = b;
				b.next = null;
			} else {
				lastCell.next = b;
				b.next = null;
				lastCell = b;
			}

			b.setParentBox(this);
		}

		return this;
	}


	DNode getNode() {
		return element;
	}


	Box getFirstChild() {
		return firstCell;
	}


	void detach() {

		Box next;

		// next is read before each detach call, so the walk does not depend on what detach does to
		// the link.
		for (Box cell = firstCell; cell != null; cell = next) {
			next = cell.next;
			cell.detach();
		}

		lastCell = firstCell = null;

		super.detach();

		element = null;
	}


	/**
	 * span defaults to 1 when the attribute is not positive. For a group with element children, the
	 * sum of their spans replaces it.
	 */
	TableRowBox(DElement node, BoxStyle2 style, LayoutContext context, boolean isColGroup) {

		super(node, style, context);

		this.span = 1;

		this.spansChildren = isColGroup;

		int span = node.getAttributeAsInt("span");

		if (span <= 0) {
			this.span = 1;
		} else {
			this.span = span;
		}

		if (isColGroup) {

			// Each element child counts its span, or 1 if the span is not positive, so spans of 2,
			// none and 3 give 6; other nodes add nothing.
			int result = 0;
			int count = node.getChildNodes().getLength();

			for (int i = 0; i < count; i++) {
				Object child = node.getChildNodes().item(i);
				if (child instanceof DElement) {
					int childSpan = ((DElement) child).getAttributeAsInt("span");
					result += childSpan > 0 ? childSpan : 1;
				}
			}

			if (result > 0) {
				this.span = result;
			}
		}
	}
}
