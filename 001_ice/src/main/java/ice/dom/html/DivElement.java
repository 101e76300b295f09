/*
 * Div element: a DefaultHTMLElement typed as HTMLDivElement, adding only a forwarding constructor.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;

import org.w3c.dom.html.HTMLDivElement;

public class DivElement extends DefaultHTMLElement implements HTMLDivElement
{
  public DivElement(DDocument el, int el_index)
  {
    super(el, el_index);
  }
}
