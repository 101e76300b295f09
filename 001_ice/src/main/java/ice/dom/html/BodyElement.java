/*
 * Body element: a DefaultHTMLElement typed as HTMLBodyElement, adding only a forwarding
 * constructor.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;

import org.w3c.dom.html.HTMLBodyElement;

public class BodyElement extends DefaultHTMLElement implements HTMLBodyElement
{
  public BodyElement(DDocument el, int el_index)
  {
    super(el, el_index);
  }
}
