/*
 * Inline frame element: DIFrameElement with only a forwarding constructor added.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;
import ice.pilots.html4.DIFrameElement;

public class IFrameElement extends DIFrameElement
{
  public IFrameElement(DDocument el, int el_index)
  {
    super(el, el_index);
  }
}
