package ice.pilots.html4.swing;

import ice.pilots.html4.EmbeddedObject;
import ice.pilots.html4.ObjectBox;

import javax.swing.JPanel;

/**
 * A Swing panel made from an embedded object.
 */
class EmbeddedObjectPanel extends JPanel implements DomSyncable {
    /**
     * No box of its own; getBox reads it from the embedded object on each call.
     */
    EmbeddedObject embedded;
    /**
     * Moves the panel to the given offset and sets its visibility.
     *
     * @param offX offset X of the panel
     * @param offY offset Y of the panel
     * @param visible whether the box occupied by the panel is in view
     */
    public void syncDom(int offX, int offY, boolean visible) {
        setLocation(offX, offY);
        setVisible(visible);
    }

    public ObjectBox getBox() {
        return embedded.getBox();
    }

    EmbeddedObjectPanel(EmbeddedObject embedded) {
        this.embedded = embedded;
    }

}
