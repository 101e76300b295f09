/*
 * Forwards every resize of the listened component to the document as event 11 for the stored
 * element.
 */
package ice.pilots.html4;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class ResizeListener extends ComponentAdapter {

    private DElement element;
    private DDocument document;

    public void componentResized(ComponentEvent event) {
        document.processEvent(11, element);
    }

    ResizeListener(DElement element, DDocument document) {
        this.element = element;
        this.document = document;
    }
}
