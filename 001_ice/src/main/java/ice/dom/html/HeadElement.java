/*
 * Head element: a DefaultHTMLElement typed as HTMLHeadElement, adding only a forwarding
 * constructor.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;

import org.w3c.dom.html.HTMLHeadElement;

public class HeadElement extends DefaultHTMLElement implements HTMLHeadElement
{
  public HeadElement(DDocument el, int el_index)
  {
    super(el, el_index);
  }
}
