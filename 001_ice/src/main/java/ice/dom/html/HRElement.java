/*
 * Horizontal-rule element: a DefaultHTMLElement typed as HTMLHRElement, adding only a forwarding
 * constructor.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;

import org.w3c.dom.html.HTMLHRElement;

public class HRElement extends DefaultHTMLElement implements HTMLHRElement
{
  public HRElement(DDocument el, int el_index)
  {
    super(el, el_index);
  }
}
