/*
 * Frame element whose content-document property is bridged to script: package-level value methods
 * convert through DynEnv and forward to the public accessors.
 */
package ice.dom.html;

import ice.pilots.html4.DDocument;
import ice.storm.DynEnv;

import org.w3c.dom.Document;
import org.w3c.dom.html.HTMLFrameElement;

public class FrameElement extends DefaultHTMLElement implements HTMLFrameElement
{
  /**
   * env.toNative's result is cast to Document, so any other native type throws ClassCastException.
   * Returns 1 after the call.
   */
  int setContentDocumentValue(Object v, DynEnv env)
  {
    setContentDocument((Document)env.toNative(v));
    return 1;
  }

  Object getContentDocumentValue()
  {
    return getContentDocument();
  }

  public FrameElement(DDocument el, int el_index)
  {
    super(el, el_index);
  }

  public void setContentDocument(Document contentDocument)
  {
  }

  public Document getContentDocument()
  {
    return null;
  }
}
