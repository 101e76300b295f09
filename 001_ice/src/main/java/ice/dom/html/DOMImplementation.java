/*
 * HTML DOM implementation on top of the html4 DOM class, adding HTMLDocument creation.
 */
package ice.dom.html;

import ice.pilots.html4.DOM;

import org.w3c.dom.html.HTMLDOMImplementation;
import org.w3c.dom.html.HTMLDocument;

public class DOMImplementation extends DOM implements HTMLDOMImplementation
{
  protected DOMImplementation()
  {
    // Do nothing
  }

  /**
   * Builds a fresh DDocument for the pilot of the current document by calling createDDocument with
   * true.
   */
  public HTMLDocument createHTMLDocument(String title)
  {
    return createDDocument(getDocument().getPilot(), true);
  }
}
