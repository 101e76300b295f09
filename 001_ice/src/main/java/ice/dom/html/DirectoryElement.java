/*
 * Directory element: a DefaultHTMLElement typed as HTMLDirectoryElement, adding only a forwarding
 * constructor.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;

import org.w3c.dom.html.HTMLDirectoryElement;

public class DirectoryElement extends DefaultHTMLElement implements HTMLDirectoryElement
{
  public DirectoryElement(DDocument el, int el_index)
  {
    super(el, el_index);
  }
}
