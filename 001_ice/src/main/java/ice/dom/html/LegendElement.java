/*
 * Legend element: a DefaultHTMLElement typed as HTMLLegendElement, adding only a forwarding
 * constructor.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;

import org.w3c.dom.html.HTMLLegendElement;

public class LegendElement extends DefaultHTMLElement implements HTMLLegendElement
{
  public LegendElement(DDocument el, int el_index)
  {
    super(el, el_index);
  }
}
