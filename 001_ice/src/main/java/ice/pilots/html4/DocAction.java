package ice.pilots.html4;

import ice.debug.Debug;
import ice.storm.Viewport;

/* Runs an action on a document on the event thread. The viewport's document
 * id is recorded at construction; run() gives up if it has changed since,
 * otherwise execute(DDocument) is called.
 */
public abstract class DocAction implements Runnable {
  private int documentId;
  private Viewport pilotViewport;
  private DDocument document;
  protected abstract void execute(DDocument doc);

  /**
   * Does nothing if there was no viewport when this action was built.
   */
  public final void postToEventThread(long delay) {
    if (pilotViewport==null) return;
    document.getPilot().getStorm().runOnEventThreadLater(this, delay);
  }
  
  public final void run() {
    if (documentId!=pilotViewport.getDocumentId()) {
      if (Debug.trace) Debug.trace("Old id");
      return;
    }
    execute(document);
  }
  
  public DocAction(DDocument doc) {
    document = doc;
    // Without a viewport, documentId stays 0 and the action is never posted.
    pilotViewport = document.getPilot().getPilotViewport();
    if (pilotViewport != null) {
      documentId = pilotViewport.getDocumentId();
    }
  }
}
