/*
 * Isindex element on DIsIndexElement that narrows the inherited form field to the HTMLFormElement
 * interface.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;
import ice.pilots.html4.DIsIndexElement;

import org.w3c.dom.html.HTMLFormElement;
import org.w3c.dom.html.HTMLIsIndexElement;

public class IsIndexElement extends DIsIndexElement implements HTMLIsIndexElement
{
  /**
   * Returns the inherited form only when it implements HTMLFormElement. A null form also gives
   * null, since instanceof is false for null.
   */
  public HTMLFormElement getForm()
  {
    return (form instanceof HTMLFormElement) ? form : null;
  }

  public IsIndexElement(DDocument el, int el_index)
  {
    super(el, el_index);
  }
}
