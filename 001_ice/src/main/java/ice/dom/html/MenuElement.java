/*
 * Menu element: a DefaultHTMLElement typed as HTMLMenuElement, adding only a forwarding
 * constructor.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;

import org.w3c.dom.html.HTMLMenuElement;

public class MenuElement extends DefaultHTMLElement implements HTMLMenuElement
{
  public MenuElement(DDocument el, int el_index)
  {
    super(el, el_index);
  }
}
