/*
 * Heading element: a DefaultHTMLElement typed as HTMLHeadingElement, adding only a forwarding
 * constructor.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;

import org.w3c.dom.html.HTMLHeadingElement;

public class HeadingElement extends DefaultHTMLElement implements HTMLHeadingElement
{
  public HeadingElement(DDocument el, int el_index)
  {
    super(el, el_index);
  }
}
