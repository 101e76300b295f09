/*
 * Base-font element: a DefaultHTMLElement typed as HTMLBaseFontElement, adding only a forwarding
 * constructor.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;

import org.w3c.dom.html.HTMLBaseFontElement;

public class BaseFontElement extends DefaultHTMLElement implements HTMLBaseFontElement
{
  public BaseFontElement(DDocument el, int el_index)
  {
    super(el, el_index);
  }
}
