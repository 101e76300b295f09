/*
 * Label element: a DefaultHTMLElement typed as HTMLLabelElement, adding only a forwarding
 * constructor.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;

import org.w3c.dom.html.HTMLLabelElement;

public class LabelElement extends DefaultHTMLElement implements HTMLLabelElement
{
  public LabelElement(DDocument el, int el_index)
  {
    super(el, el_index);
  }
}
