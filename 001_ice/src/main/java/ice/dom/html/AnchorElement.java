/*
 * Anchor element type that adds nothing to DAnchorElement beyond its document-and-index
 * constructor.
 */
package ice.dom.html;

import ice.pilots.html4.DAnchorElement;
import ice.pilots.html4.DDocument;

public class AnchorElement extends DAnchorElement
{
  public AnchorElement(DDocument el, int el_index)
  {
    super(el, el_index);
  }
}
