/*
 * Image-map area element: DAreaElement typed as HTMLAreaElement, with only a forwarding
 * constructor.
 */
package ice.dom.html;

import ice.pilots.html4.DAreaElement;
import ice.pilots.html4.DDocument;

import org.w3c.dom.html.HTMLAreaElement;

public class AreaElement extends DAreaElement implements HTMLAreaElement
{
  public AreaElement(DDocument el, int el_index)
  {
    super(el, el_index);
  }
}
