/*
 * Input element: DInputElement typed as HTMLInputElement, adding only a constructor that forwards
 * document and index.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;
import ice.pilots.html4.DInputElement;

import org.w3c.dom.html.HTMLInputElement;

public class InputElement extends DInputElement implements HTMLInputElement
{
  public InputElement(DDocument el, int el_index)
  {
    super(el, el_index);
  }
}
