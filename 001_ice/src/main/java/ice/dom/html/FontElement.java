/*
 * Font element: a DefaultHTMLElement typed as HTMLFontElement, adding only a forwarding
 * constructor.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;

import org.w3c.dom.html.HTMLFontElement;

public class FontElement extends DefaultHTMLElement implements HTMLFontElement
{
  public FontElement(DDocument el, int el_index)
  {
    super(el, el_index);
  }
}
