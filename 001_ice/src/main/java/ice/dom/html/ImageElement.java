/*
 * Image element: DImageElement typed as HTMLImageElement, adding only a constructor that forwards
 * document and index.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;
import ice.pilots.html4.DImageElement;

import org.w3c.dom.html.HTMLImageElement;

public class ImageElement extends DImageElement implements HTMLImageElement
{
  public ImageElement(DDocument el, int el_index)
  {
    super(el, el_index);
  }
}
