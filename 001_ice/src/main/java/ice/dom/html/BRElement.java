/*
 * Line-break element: a DefaultHTMLElement typed as HTMLBRElement, adding only a forwarding
 * constructor.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;

import org.w3c.dom.html.HTMLBRElement;

public class BRElement extends DefaultHTMLElement implements HTMLBRElement
{
  public BRElement(DDocument el, int el_index)
  {
    super(el, el_index);
  }
}
