/*
 * Button element built on DInputElement, so it shares the input element's implementation, typed as
 * HTMLButtonElement.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;
import ice.pilots.html4.DInputElement;

import org.w3c.dom.html.HTMLButtonElement;

public class ButtonElement extends DInputElement implements HTMLButtonElement
{
  public ButtonElement(DDocument el, int el_index)
  {
    super(el, el_index);
  }
}
