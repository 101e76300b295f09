/*
 * Image-map element: DMapElement typed as HTMLMapElement, adding only a forwarding constructor.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;
import ice.pilots.html4.DMapElement;

import org.w3c.dom.html.HTMLMapElement;

public class MapElement extends DMapElement implements HTMLMapElement
{
  public MapElement(DDocument el, int el_index)
  {
    super(el, el_index);
  }
}
