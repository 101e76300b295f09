/*
 * Fieldset element: a DefaultHTMLElement typed as HTMLFieldSetElement, adding only a forwarding
 * constructor.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;

import org.w3c.dom.html.HTMLFieldSetElement;

public class FieldSetElement extends DefaultHTMLElement implements HTMLFieldSetElement
{
  public FieldSetElement(DDocument el, int el_index)
  {
    super(el, el_index);
  }
}
