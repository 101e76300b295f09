/*
 * Root html element: a DefaultHTMLElement typed as HTMLHtmlElement, adding only a forwarding
 * constructor.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;

import org.w3c.dom.html.HTMLHtmlElement;

public class HtmlElement extends DefaultHTMLElement implements HTMLHtmlElement
{
  public HtmlElement(DDocument el, int el_index)
  {
    super(el, el_index);
  }
}
