/*
 * Hosts an embedded object's view at a position the document supplies. syncDom moves it and shows
 * or hides it, and each resize revalidates so the layout refits the child.
 */
package ice.pilots.html4.awt;

import ice.pilots.html4.EmbeddedObject;
import ice.pilots.html4.ObjectBox;

import java.awt.Panel;

class EmbeddedPanel extends Panel implements PainterHost {
    public void syncDom(int x, int y, boolean display) {
        setLocation(x, y);
        setVisible(display);
    }

    public ObjectBox getBox() {
        return embeddedObject.getBox();
    }

    public void setSize(int w, int h) {
        super.setSize(w, h);
        validate();
    }

    EmbeddedObject embeddedObject;

    EmbeddedPanel(EmbeddedObject object) {
        embeddedObject = object;
    }
}
