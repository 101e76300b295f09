/*
 * Base element: a DefaultHTMLElement typed as HTMLBaseElement, adding only a forwarding
 * constructor.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;

import org.w3c.dom.html.HTMLBaseElement;

public class BaseElement extends DefaultHTMLElement implements HTMLBaseElement
{
  public BaseElement(DDocument el, int el_index)
  {
    super(el, el_index);
  }
}
