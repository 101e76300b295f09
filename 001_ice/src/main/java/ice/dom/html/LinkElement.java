/*
 * Link element: a DefaultHTMLElement typed as HTMLLinkElement, adding only a forwarding
 * constructor.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;

import org.w3c.dom.html.HTMLLinkElement;

public class LinkElement extends DefaultHTMLElement implements HTMLLinkElement
{
  public LinkElement(DDocument el, int el_index)
  {
    super(el, el_index);
  }
}
