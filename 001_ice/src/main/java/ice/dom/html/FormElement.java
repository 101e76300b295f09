/*
 * Form element: DFormElement typed as HTMLFormElement, adding only a constructor that forwards
 * document and index.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;
import ice.pilots.html4.DFormElement;

import org.w3c.dom.html.HTMLFormElement;

public class FormElement extends DFormElement implements HTMLFormElement
{
  public FormElement(DDocument el, int el_index)
  {
    super(el, el_index);
  }
}
