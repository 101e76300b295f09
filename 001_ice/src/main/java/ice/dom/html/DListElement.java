/*
 * Definition-list element: a DefaultHTMLElement typed as HTMLDListElement, adding only a
 * forwarding constructor.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;

import org.w3c.dom.html.HTMLDListElement;

public class DListElement extends DefaultHTMLElement implements HTMLDListElement
{
  public DListElement(DDocument el, int el_index)
  {
    super(el, el_index);
  }
}
