/*
 * Replaced box that hands its painting, width and layout to one inner BlockBox built on the
 * parent's style object. It reports zero for its own content and span heights.
 */
package ice.pilots.html4;

import java.awt.Graphics;

class ReplacedBox extends AbsoluteBox {
  
  private int priority = 0;

  void paintContent(Graphics g, int i, int j, int k, int l) {
	if(!isVisible()) return;
    content.paint(g);
  }

  int computeWidth(int i, int j) {
    return content.width;
  }

  int getSpanHeight(int[] spans, int i) {
    return 0;
  }

  /**
   * Lays the child out at its max width, then shifts it left and up by its own padding plus
   * border, so that the child's content edge sits at this box's origin.
   */
  int getContentHeight() {
    content.onReset();
    minWidth = content.minWidth;
    maxWidth = content.maxWidth;
    inlineWidth = content.maxWidth;
    FlowContext range = new FlowContext(0, inlineWidth);
    content.layout(content.maxWidth, -1, range);
    content.x = -content.style.paddingLeft - content.style.borderLeftWidth;
    content.y = -content.style.paddingTop - content.style.borderTopWidth;
    return 0;
  }

  Box resolveBox(Box box) {
    content = (BlockBox)content.resolveBox(box);
    return this;
  }

  BlockBox getLayout() {
    return content;
  }

  void detach() {
    content.detach();
    content = null;
    super.detach();
  }

  private BlockBox content;

  ReplacedBox(DElement element, BoxStyle2 parentStyle, LayoutContext context, byte mode) {
    super(element, new BoxStyle2(context.styleContext, parentStyle), context, mode);
    // parentStyle is not copied. Setting display to 41 changes it for the caller too, and so
    // changes its equals and hashCode results.
    BoxStyle2 style = parentStyle;
    style.display = 41;
    content = new BlockBox(element, style, context, mode);
    content.setParentBox(this);
    first = last = content;
  }

}
